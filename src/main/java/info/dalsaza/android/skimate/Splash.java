/*
 * Splash screen setup: shows R.layout.splash, then moves on to ResortList, and resets the
 * GPS_CHECKED flag to false while running.
 */
package info.dalsaza.android.skimate;

public class Splash extends info.dalsaza.android.Splash {
	
	@Override
	protected void init() {
		
		layout = R.layout.splash;
		nextActivity = ResortList.class;
	}
	
	@Override
	protected void run() {
		
		getPreferences().setBoolean(Preferences.GPS_CHECKED, false);
	}
}
