/*
 * Base class for the app's screens. It adds the shared action menu with Settings and About, keeps
 * one lazily created Preferences per activity and fills the action bar from a Resort. It also
 * declares the empty onError and onReady hooks that JavaScriptInterface calls into.
 */
package info.dalsaza.android.skimate;

import android.view.Menu;
import android.view.MenuItem;

import info.dalsaza.android.MenuInflater;
import info.dalsaza.android.widget.actionbar.ActionBar;

class Activity extends info.dalsaza.android.Activity {

	private Preferences preferences;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater.inflate(this, menu, R.menu.actions);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItem_SettingsSelected (MenuItem item) {
		startActivity(Settings.class);

		return true;
	}

	public boolean onMenuItem_AboutSelected (MenuItem item) {
		startActivity(About.class);

		return true;
	}

	@Override
	public Preferences getPreferences () {
		// Created on first use and reused afterwards, so every caller in this activity shares the
		// same instance.
		if (preferences == null) {
			preferences = new Preferences(this);
		}

		return preferences;
	}

	// These will be overridden by classes which represent HTML views.
	public void onError (String message) {}
	public void onReady () {}

	void setupActionBar (Resort resort) {
		ActionBar actionBar = ActionBar.getInstance(this);
		actionBar.setIcon(resort.getFlagIcon(this));
		actionBar.setTitle(resort.getName());
		actionBar.setSubtitle(getRegionAndCountry(resort));
	}

	protected String getRegionAndCountry (Resort resort) {
		String country = resort.getCountryCode();
		String region = resort.getRegionCode();
		String description;

		// With country "CH" and region "", only __("CH") is used. With region "VS" the result is
		// __("CH-VS") + ", " + __("CH").
		if (region.equals("")) {
			description = __(country);
		}
		else {
			description = __(country + "-" + region) + ", " + __(country);
		}

		return description;
	}
}
