/*
 * Ties two switches to boolean preferences, one per online source, so each switch shows the stored
 * value and saves every change at once.
 */
package com.garvatec.frfa;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

/**
 * The online sources page of the settings: a switch for each source the online page offers.
 */
public class OnlineSourcesSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_sources_settings, container, false);
        bindSwitch((SwitchCompat) view.findViewById(R.id.onlineTranslationSourceSwitch), "onlineTranslationSource");
        bindSwitch((SwitchCompat) view.findViewById(R.id.webSearchSourceSwitch), "webSearchSource");
        return view;
    }

    /**
     * Shared by both switches; the key selects which preference a switch reads and writes.
     */
    private void bindSwitch(SwitchCompat sourceSwitch, final String key) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A source counts as on until the user turns it off.
        sourceSwitch.setChecked(sp.getBoolean(key, true));
        // The listener is set after setChecked, so showing the stored value doesn't write it back.
        sourceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
