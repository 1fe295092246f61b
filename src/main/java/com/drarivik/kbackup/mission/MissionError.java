/*
 * Carries the outcome of a mission transfer call: errorType 0 means normal, any other value means
 * failure with a code and description, and toString prints those three fields.
 */
package com.drarivik.kbackup.mission;

public final class MissionError {
    final MissionTransfer transfer;

    public int errorType =0;       // 0:正常
    public int errorCode = 0;      // 错误代码
    public String errorDesc = null;   // 错误描述

    public MissionError(MissionTransfer handler) {
        transfer = handler;
     }

    @Override
    public final String toString() {

        return "{ errorType = " + errorType
                + ", errorCode = " + errorCode
                + ", errorDesc = " + errorDesc
                + " }";

    }
}
