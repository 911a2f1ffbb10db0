/*
 * Shows a word and its translation in two text views, both read from the fragment's arguments.
 */
package com.garvatec.frfa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * OnlineActivity's first page: the word and its online translation.
 */
public class OnlineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs an arguments bundle holding the wordName and translation strings, which are read
        // only when the view is made.
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        ((TextView) view.findViewById(R.id.onlineFragmentWord)).setText(getArguments().getString("wordName"));
        ((TextView) view.findViewById(R.id.onlineFragmentTranslation)).setText(getArguments().getString("translation"));
        return view;
    }
}
