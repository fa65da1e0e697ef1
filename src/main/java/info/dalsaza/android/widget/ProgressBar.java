/*
 * Declares a progress field, a Context constructor and a synchronized setProgress, both with empty
 * bodies.
 */
package info.dalsaza.android.widget;

import android.content.Context;

public class ProgressBar {
	
	private float progress;
	
	public ProgressBar(Context context) {
		
	}
	
	public synchronized void setProgress(int progress) {
		
	}
}
