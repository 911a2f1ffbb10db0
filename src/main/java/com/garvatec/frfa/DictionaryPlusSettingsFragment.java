/*
 * Builds one check box per code in set_dictionaryPlusCodes, labelled with the two language names
 * from convertCodeToName and checked when the activity's saved '+'-separated string contains the
 * code. A single shared listener rebuilds the whole string from all the boxes on every change and
 * marks the activity as updated.
 */
package com.garvatec.frfa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

/**
 * The Dictionary Plus page of the settings: a check box per extra dictionary (code source-target).
 * Each change hands the checked codes, '+'-joined, to SettingsActivity, which saves them.
 */
public class DictionaryPlusSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_dictionary_plus_settings, container, false);
        final SettingsActivity activity = (SettingsActivity) getActivity();
        GarvatecApp app = (GarvatecApp) activity.getApplication();
        final String[] codes = getResources().getStringArray(R.array.set_dictionaryPlusCodes);
        final CheckBox[] checkBoxes = new CheckBox[codes.length];
        // For example, "+a-b+c-d" splits into "", "a-b" and "c-d"; the leading empty entry matches
        // no code.
        List<String> saved = Arrays.asList(activity.dictionaryPlusSA.split("\\+"));

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The result starts with '+' whenever any box is checked, e.g. "+a-b+c-d", and is
                // "" when none is; the split above reads back both forms.
                String dictionaryPlus = "";
                for (int i = 0; i < codes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        // Order follows the codes array, not the order of the taps.
                        dictionaryPlus += "+" + codes[i];
                    }
                }
                activity.setDictionaryPlusSA(dictionaryPlus);
                activity.isDictionaryPlusUpdated = true;
            }
        };

        for (int i = 0; i < codes.length; i++) {
            // Each code needs a '-' with a language on both sides; without one, languages[1]
            // throws ArrayIndexOutOfBoundsException.
            String[] languages = codes[i].split("-");
            checkBoxes[i] = new CheckBox(activity);
            checkBoxes[i].setText(app.convertCodeToName(languages[0]) + " → " + app.convertCodeToName(languages[1]));
            // Checked before the listener is attached, so the initial state neither rewrites the
            // string nor sets isDictionaryPlusUpdated.
            checkBoxes[i].setChecked(saved.contains(codes[i]));
            checkBoxes[i].setOnCheckedChangeListener(listener);
            view.addView(checkBoxes[i]);
        }
        return view;
    }
}
