/*
 * Runs UpperTask, a StandardAsyncTask that upper-cases its argument, and checks that the listener
 * hears prepare, progress and completion in order around the background work. The background step
 * and the main-thread callbacks append to one shared list, which is a synchronized Vector because
 * two threads write to it.
 */
package com.braratra.inglablib.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.braratra.inglablib.listener.OnSyncListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandardAsyncTaskTest {

    static final List<String> events = new Vector<>();

    static class UpperTask extends StandardAsyncTask<String, Integer, String> {
        UpperTask(OnSyncListener<String> listener) {
            super(RuntimeEnvironment.getApplication(), listener);
        }

        @Override protected String doInBackground(String... args) {
            events.add("work " + args[0]);
            publishProgress(50);
            return args[0].toUpperCase();
        }

        @Override protected void onProgressUpdate(Integer... progresses) {
            // Forwards the first progress value to the base class callback, which the test shows
            // reaches the listener's onProgressUpdate.
            onProgressUpdateCallback(progresses[0]);
        }

        @Override protected void onPostExecute(String result) {
            onCompleteCallback(result);
        }
    }

    @Test
    public void listenerHearsPrepareProgressAndResult() throws Exception {
        UpperTask task = new UpperTask(new OnSyncListener<String>() {
            @Override public void onPrepare() { events.add("prepare"); }
            @Override public void onProgressUpdate(int progress) { events.add("progress " + progress); }
            @Override public void onComplete(String rawResponse) { events.add("complete " + rawResponse); }
        });
        // get blocks until the background work ends; the progress and completion callbacks are
        // posted to the main looper, which the idle call then runs, so the asserted order holds.
        task.execute("job").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepare, work job, progress 50, complete JOB]", events.toString());
    }
}
