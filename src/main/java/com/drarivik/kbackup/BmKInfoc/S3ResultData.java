/*
 * Carries the outcome of one S3 transfer: account, transfer and data type, size, three step
 * timings with return codes, an overall code and time, and URL info. The package-private fields
 * are read directly by S3ResultReporter, which also fills netType and turns negative codes
 * positive in place.
 */
package com.drarivik.kbackup.BmKInfoc;

/**
 * S3传输结果  
 */
public final class S3ResultData {
    String accountName = "";
    byte transType = 0;
    byte dataType = 0;
    long attachSize = 0;
    /**
     * Each numbered step has a time and a return code, reported as s3_1 to s3_3.
     */
    int s31Time = 0;
    int s31Retcode = 0;
    int s32Time = 0;
    int s32Retcode = 0;
    int s33Time = 0;
    int s33Retcode = 0;
    int retcode = 0;
    int totalTime = 0;
    String urlCreateInfo = "";
    /**
     * No setter; S3ResultReporter overwrites it with the current network type when sending.
     */
    byte netType = 0;

    /**
     * Constructor.
     */
    public S3ResultData() {
    }
    
    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final void setTransType(byte transType) {
        this.transType = transType;
    }

    public final void setDataType(byte dataType) {
        this.dataType = dataType;
    }

    public final void setAttachSize(long attachSize) {
        this.attachSize = attachSize;
    }

    public final void setS31Time(int s31Time) {
        this.s31Time = s31Time;
    }

    public final void setS31Retcode(int s31Retcode) {
        this.s31Retcode = s31Retcode;
    }

    public final void setS32Time(int s32Time) {
        this.s32Time = s32Time;
    }

    public final void setS32Retcode(int s32Retcode) {
        this.s32Retcode = s32Retcode;
    }

    public final void setS33Time(int s33Time) {
        this.s33Time = s33Time;
    }

    public final void setS33Retcode(int s33Retcode) {
        this.s33Retcode = s33Retcode;
    }

    public final void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public final void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public final void setUrlCreateInfo(String urlCreateInfo) {
        this.urlCreateInfo = urlCreateInfo;
    }
    
    
    
}
