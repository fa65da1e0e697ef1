/*
 * Keeps a chosen layout on screen for one second before handing over to the next activity.
 */
package info.dalsaza.android;

import android.os.Bundle;
import android.os.Handler;

/**
 * Shows layout for a moment, runs run() and opens nextActivity. Subclasses set both in init().
 */
public class Splash extends Activity {

	private static final int DURATION = 1000; // ms

	protected int layout;
	protected Class<?> nextActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// init must run before setContentView, since it sets layout.
		init();
		setContentView(layout);

		// The Handler posts to the looper of the thread that runs onCreate, the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				Splash.this.run();
				startActivity(nextActivity);
				// Finishing removes the splash, so back from the next activity doesn't lead to it.
				finish();
			}
		}, DURATION);
	}

	protected void init() {}

	protected void run() {}
}
