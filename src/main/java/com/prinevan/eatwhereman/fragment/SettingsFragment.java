/*
 * Shows the preference screen from R.xml.preferences and mirrors each change into the FileUtil
 * store. onCreate looks up five list preferences and one checkbox by their PrefKey keys, registers
 * itself as their change listener and fills in their defaults and summaries. onPreferenceChange
 * saves the new value, refreshes the same defaults and summaries, and sets RESULT_OK on the
 * hosting activity.
 */
package com.prinevan.eatwhereman.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.util.FileUtil;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ListPreference listDistance;
    private ListPreference listDistanceUnit;
    private ListPreference listNumOfPlaces;
    private ListPreference listNumOfHistory;
    private ListPreference listShakeSensitivity;
    private CheckBoxPreference chkShowShakeIcon;

    private FileUtil fileUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // FileUtil is obtained with the application context rather than the activity.
        fileUtil = FileUtil.getInstance(getActivity().getApplicationContext());

        listDistance = (ListPreference) findPreference(PrefKey.PREF_DISTANCE);
        listDistanceUnit = (ListPreference) findPreference(PrefKey.PREF_DISTANCE_UNIT);
        listNumOfPlaces = (ListPreference) findPreference(PrefKey.PREF_NUM_OF_PLACES);
        listNumOfHistory = (ListPreference) findPreference(PrefKey.PREF_NUM_OF_HISTORY);
        listShakeSensitivity = (ListPreference) findPreference(PrefKey.PREF_SHAKE_SENSITIVITY);
        chkShowShakeIcon = (CheckBoxPreference) findPreference(PrefKey.PREF_SHOW_SHAKE_ICON);

        // The version row's summary is fixed text, not a stored value.
        Preference about = findPreference("pref_app_version");
        about.setSummary("v3.3.2");

        listDistance.setOnPreferenceChangeListener(this);
        listDistanceUnit.setOnPreferenceChangeListener(this);
        listNumOfPlaces.setOnPreferenceChangeListener(this);
        listNumOfHistory.setOnPreferenceChangeListener(this);
        listShakeSensitivity.setOnPreferenceChangeListener(this);
        chkShowShakeIcon.setOnPreferenceChangeListener(this);

        // Runs after the lookups above because it writes into those preference fields.
        initDefaultValues();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // The value is stored under the preference's own key. Returning true lets the preference
        // framework accept the change as well.
        this.fileUtil.savePreference(key, newValue);

        // Reads the stored values again so each summary shows the new choice; picking 500 for
        // distance makes its summary "500m".
        initDefaultValues();

        // Tells the activity that opened this screen that a setting changed.
        getActivity().setResult(Activity.RESULT_OK);

        return true;
    }

    // INTERNAL FUNCTIONS

    private void initDefaultValues() {
        // The list values are stored as strings and the checkbox as a Boolean, so these casts need
        // the stored types to match. The second argument is used when nothing is stored yet.
        String defaultListDistance = (String) this.fileUtil.getPreference(PrefKey.PREF_DISTANCE, "100");
        String defaultListDistanceUnit = (String) this.fileUtil.getPreference(PrefKey.PREF_DISTANCE_UNIT, "km");
        String defaultListNumOfPlaces = (String) this.fileUtil.getPreference(PrefKey.PREF_NUM_OF_PLACES, "20");
        String defaultListNumOfHistory = (String) this.fileUtil.getPreference(PrefKey.PREF_NUM_OF_HISTORY, "30");
        String defaultListShakeSensitivity = (String) this.fileUtil.getPreference(PrefKey.PREF_SHAKE_SENSITIVITY, "3.0");
        Boolean defaultChkShowShakeIcon = (Boolean) this.fileUtil.getPreference(PrefKey.PREF_SHOW_SHAKE_ICON, false);

        this.listDistance.setDefaultValue(defaultListDistance);
        this.listDistanceUnit.setDefaultValue(defaultListDistanceUnit);
        this.listNumOfPlaces.setDefaultValue(defaultListNumOfPlaces);
        this.listNumOfHistory.setDefaultValue(defaultListNumOfHistory);
        this.listShakeSensitivity.setDefaultValue(defaultListShakeSensitivity);
        this.chkShowShakeIcon.setChecked(defaultChkShowShakeIcon);

        // The suffixes only change what is displayed; the stored values stay bare strings.
        this.listDistance.setSummary(defaultListDistance + "m");
        this.listDistanceUnit.setSummary(defaultListDistanceUnit);
        this.listNumOfPlaces.setSummary(defaultListNumOfPlaces);
        this.listNumOfHistory.setSummary(defaultListNumOfHistory + " items");
        this.listShakeSensitivity.setSummary(defaultListShakeSensitivity + " (lower value = higher sensitivity)");
    }

}
