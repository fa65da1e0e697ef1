/*
 * Loads a subclass's preference XML into the platform's preference screen.
 */
package info.dalsaza.android;

import android.os.Bundle;

/**
 * Shows the preferences of the XML resource that a subclass sets before super.onCreate.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

	protected int preferencesResource;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The field starts at 0, which names no resource, so a subclass that never sets it fails
		// here.
		addPreferencesFromResource(preferencesResource);
	}
}
