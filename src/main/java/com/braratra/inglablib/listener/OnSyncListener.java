/*
 * Callback contract reporting a task's preparation, integer progress and completion with a typed
 * response.
 */
package com.braratra.inglablib.listener;

public interface OnSyncListener<T> {
    void onPrepare();
    void onProgressUpdate(int progress);
    void onComplete(T rawResponse);
}
