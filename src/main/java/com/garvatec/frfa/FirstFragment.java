/*
 * For a word the dictionary lacks, offers two links built from the arguments wordName and
 * languageID: online translation opens OnlineActivity, and web search sends ACTION_WEB_SEARCH.
 * Each link is hidden when its preference is false, and both preferences default to true.
 */
package com.garvatec.frfa;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The online sources for a word that is not in the dictionary (args wordName, languageID), as far
 * as the online sources settings leave them on.
 */
public class FirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        // Needs an arguments bundle; creating the fragment without one fails here.
        final String wordName = getArguments().getString("wordName");
        // getInt gives 0 when the key is absent.
        final int languageID = getArguments().getInt("languageID");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TextView onlineTranslationTV = view.findViewById(R.id.onlineTranslationTV);
        if (!preferences.getBoolean("onlineTranslationSource", true)) {
            onlineTranslationTV.setVisibility(View.GONE);
        }
        // The listener is set even when the view is hidden; a hidden view receives no taps.
        onlineTranslationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OnlineActivity.class);
                intent.putExtra("wordName", wordName);
                // Passed on as a string, so languageID 2 becomes "2".
                intent.putExtra("languageID", String.valueOf(languageID));
                startActivity(intent);
            }
        });

        TextView webSearchTV = view.findViewById(R.id.webSearchTV);
        if (!preferences.getBoolean("webSearchSource", true)) {
            webSearchTV.setVisibility(View.GONE);
        }
        webSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever app handles ACTION_WEB_SEARCH receives the word as its query.
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, wordName);
                startActivity(intent);
            }
        });
        return view;
    }
}
