package com.prinevan.eatwhereman.activity;

import android.os.Bundle;

import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment, which sets RESULT_OK once a setting changes.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // SettingsFragment is a framework PreferenceFragment, so it goes in the framework manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .commit();
        }
    }
}
