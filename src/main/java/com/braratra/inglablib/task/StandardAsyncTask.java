/*
 * Wraps AsyncTask so subclasses can report to an optional OnSyncListener. Only onPreExecute
 * forwards to the listener by itself, calling onPrepare on the UI thread before doInBackground
 * runs. Completion and progress reach the listener only when a subclass calls onCompleteCallback
 * or onProgressUpdateCallback. Each callback path skips the listener when it is null.
 */
package com.braratra.inglablib.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.braratra.inglablib.listener.OnSyncListener;

public class StandardAsyncTask<A,B,C> extends AsyncTask<A, B, C> {

    protected Context context;
    protected OnSyncListener<C> onSyncListener;

    public StandardAsyncTask(Activity context, OnSyncListener onSyncListener) {
        this.context = context;
        this.onSyncListener = onSyncListener;
    }

    public StandardAsyncTask(Context context, OnSyncListener onSyncListener) {
        this.context = context;
        this.onSyncListener = onSyncListener;
    }

    /**
     * Returns null unless overridden, so the result handed to onPostExecute is null by default.
     */
    @Override
    protected C doInBackground(A... args) {
        return null;
    }

    public OnSyncListener<C> getOnSyncListener() {
        return onSyncListener;
    }

    protected void onCompleteCallback(C rawResponse) {
        if (onSyncListener != null) onSyncListener.onComplete(rawResponse);
    }

    @Override
    protected void onPostExecute(C rawResponse) {
        super.onPostExecute(rawResponse);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onSyncListener != null) onSyncListener.onPrepare();
    }

    protected void onPrepareCallback() {
        if (onSyncListener != null) onSyncListener.onPrepare();
    }

    @Override
    protected void onProgressUpdate(B... progresses) {
        super.onProgressUpdate(progresses);
    }

    /**
     * Takes an int rather than the B progress type, so a subclass converts its progress before
     * calling.
     */
    protected void onProgressUpdateCallback(int progress) {
        if (onSyncListener != null) onSyncListener.onProgressUpdate(progress);
    }

    public void setOnSyncListener(OnSyncListener<C> onSyncListener) {
        this.onSyncListener = onSyncListener;
    }
}
