/*
 * Typed access to the app's settings keys and to the stored unit system. The unit system is saved
 * as 0 for metric or 1 for imperial. Any other stored value, including the default 2 returned
 * before anything is saved, is replaced by a locale-based choice, which is saved and returned.
 */
package info.dalsaza.android.skimate;

import android.content.Context;

import info.dalsaza.android.Locale;

public class Preferences extends info.dalsaza.android.Preferences {

	// Preferences
	static final String UNIT_SYSTEM = "unit-system";
	static final String ZOOM_BUTTONS = "zoom-buttons";
	static final String GPS_CHECKED = "gps-checked";

	// Values
	static final int IMPERIAL_UNITS = 1;
	static final int METRIC_UNITS = 0;

	public Preferences (Context context) {
		super(context);
	}

	public int getUnitSystem () {
		int unitSystem = getInteger(UNIT_SYSTEM, 2);

		if (unitSystem != IMPERIAL_UNITS && unitSystem != METRIC_UNITS) {
			unitSystem = setUnitSystem(2);
		}

		return unitSystem;
	}

	public int setUnitSystem (int value) {
		if (value != IMPERIAL_UNITS && value != METRIC_UNITS) {
			// For example, country "US" gives 1 (imperial) and "DE" gives 0 (metric), and the
			// value chosen here is what gets saved.
			value = new Locale(context).getCountry().equals("US") ? IMPERIAL_UNITS : METRIC_UNITS;
		}

		setInteger(UNIT_SYSTEM, value);

		return value;
	}

}
