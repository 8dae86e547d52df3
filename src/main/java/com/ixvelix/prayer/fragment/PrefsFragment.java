package com.ixvelix.prayer.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixvelix.prayer.R;

/**
 * The profile's settings: the push switch, key pref_key_push.
 */
public class PrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
