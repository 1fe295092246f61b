/*
 * Callback for a response, with a start notice, data items of type T and an end notice.
 */
package com.drarivik.kbackup.net.request;

public interface ResponseCallback<T> {
    void onStart();
    void onData(T t);
    void onEnd();
}
