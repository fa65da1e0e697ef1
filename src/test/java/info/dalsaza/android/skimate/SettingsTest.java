/*
 * Checks the settings screen against Preferences. The unit system list shows its chosen entry as
 * its summary, a change goes through the preference's listener and is stored, and a second
 * Settings activity reads the stored values back. Locale qualifiers choose the default unit
 * system.
 */
package info.dalsaza.android.skimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@SuppressWarnings("deprecation")
	static ListPreference unitSystem(Settings settings) {

		return (ListPreference) settings.findPreference("unit-system");
	}

	// Metric by default outside the US.
	@SuppressWarnings("deprecation")
	@Test
	@Config(qualifiers = "de-rDE")
	public void choosingImperialShowsAndKeepsIt() {

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListPreference preference = unitSystem(settings);
		assertEquals("Metric", preference.getSummary());

		// What the list's dialog does when imperial is chosen.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, "1");
		// "1" is the list value that these asserts tie to Imperial. The listener both updates the
		// summary and writes the unit system.
		assertEquals("Imperial", preference.getSummary());
		assertEquals(Preferences.IMPERIAL_UNITS, new Preferences(RuntimeEnvironment.getApplication()).getUnitSystem());

		CheckBoxPreference zoomButtons = (CheckBoxPreference) settings.findPreference("zoom-buttons");
		// Clicking the checkbox toggles it and stores the value under Preferences.ZOOM_BUTTONS,
		// read here with a false default.
		zoomButtons.performClick(settings.getPreferenceScreen());
		assertTrue(new Preferences(RuntimeEnvironment.getApplication()).getBoolean(Preferences.ZOOM_BUTTONS, false));

		Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
		// A new activity reads the same shared preferences, so it starts from the stored choice.
		assertEquals("1", unitSystem(reopened).getValue());
		assertEquals("Imperial", unitSystem(reopened).getSummary());
		assertTrue(((CheckBoxPreference) reopened.findPreference("zoom-buttons")).isChecked());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void imperialByDefaultInTheUS() {

		// No activity is needed here; Preferences itself picks imperial as the default for the
		// en-US locale.
		assertEquals(Preferences.IMPERIAL_UNITS, new Preferences(RuntimeEnvironment.getApplication()).getUnitSystem());
	}
}
