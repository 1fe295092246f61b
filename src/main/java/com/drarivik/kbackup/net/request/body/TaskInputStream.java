/*
 * Links stopping a read to a request's owner. isInterrupted finishes the owner when the thread's
 * flag is set. It also answers true once the owner has finished, so the stop holds even after
 * Thread.interrupted() has cleared the flag. onInterrupt aborts the request's HTTP request when
 * there is one.
 */
package com.drarivik.kbackup.net.request.body;

import com.drarivik.kbackup.net.request.Request;

import java.io.InputStream;

/**
 * 请求对应的输入流
 */
public final class TaskInputStream extends InterruptibleInputStream {

    private Request<?> task;

    public TaskInputStream(InputStream in, Request<?> task) {
        super(in);
        this.task = task;
    }

    /**
     * 终断时
     *
     * @return 返回是否允许继续执行以终断请求
     */
    @Override
    public boolean isInterrupted() {
        boolean ret = false;

        if(Thread.interrupted()){
            task.getOwner().finish();
            ret = true;
        } else if (task.getOwner().isFinished()) {
            ret = true;
        }

        return ret;
    }

    /**
     * 终断的回调
     */
    @Override
    public void onInterrupt() {

        if (task != null && task.getHttpRequest() != null) {
            task.getHttpRequest().abort();
        }
    }

}
