/*
 * Builds the settings screen from R.xml.preferences and keeps two entries in step with the app's
 * Preferences store. The unit-system list is filled from the stored integer and its summary shows
 * the matching name. Changes to the list are written back through Preferences rather than by the
 * list itself, and the zoom-buttons checkbox writes its new value through the same store.
 */
package info.dalsaza.android.skimate;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import info.dalsaza.android.PreferenceActivity;

public class Settings extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // Set before super.onCreate runs, so the value is in place during the inherited creation
        // step.
        preferencesResource = R.xml.preferences;
        super.onCreate(savedInstanceState);
        final Preferences preferences = new Preferences(this);
        
        int unitSystem = preferences.getUnitSystem();
        ListPreference listPreference = (ListPreference) findPreference(Preferences.UNIT_SYSTEM);
        // Entry values "0" and "1" are the string forms of the stored integer, so they line up
        // with indexes 0 and 1 of R.array.unit_systems.
        listPreference.setEntryValues(new CharSequence[] { "0", "1" });
        listPreference.setValue(Integer.toString(unitSystem));
        setSummary(listPreference, unitSystem);
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                
                // Returning false stops the list from persisting the value on its own; instead
                // setValue shows the choice and setUnitSystem stores it as an int. For example,
                // picking "1" sets the summary to the second array name and stores 1.
                int v = Integer.parseInt((String) newValue);
                setSummary(preference, v);
                ((ListPreference) preference).setValue((String) newValue);
                preferences.setUnitSystem(v);
                return false;
            }
        });
        
        CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference(Preferences.ZOOM_BUTTONS);
        checkboxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                
                // Returning true lets the checkbox keep its new checked state, while the value is
                // also written through Preferences.
                preferences.setBoolean(Preferences.ZOOM_BUTTONS, (Boolean) newValue);
                return true;
            }
        });
    }
    
    /**
     * value must be a valid index into R.array.unit_systems; 0 and 1 are the only values the list
     * offers.
     */
    private void setSummary(Preference preference, int value) {
        
        String[] unitSystems = getResources().getStringArray(R.array.unit_systems);
        preference.setSummary(unitSystems[value]);
    }
}
