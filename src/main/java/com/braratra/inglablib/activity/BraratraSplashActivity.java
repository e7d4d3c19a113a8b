/*
 * Shows a title-less splash layout supplied by the subclass, runs its loading hook, then after a
 * delay calls its finish hook on the thread that ran onCreate.
 */
package com.braratra.inglablib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public abstract class BraratraSplashActivity extends Activity {

	public static final String EXTRA_DURATION = "extra duration";

	private int duration = 1000;

	protected abstract int getSplashContentView();
	protected abstract void onLoading();
	protected abstract void onFinish(Handler handler);
	protected abstract int getDuration();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(getSplashContentView());

		onLoading();

		int requestedDuration = getDuration();
		// A negative value keeps the 1000 ms default, so -1 gives 1000, while 0 posts the finish
		// step with no delay.
		duration = requestedDuration < 0 ? duration : requestedDuration;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An intent extra, when present, overrides both the default and the subclass value.
			duration = extras.getInt(EXTRA_DURATION, duration);
		}

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onFinish(handler);
			}
		}, duration);
	}
}
