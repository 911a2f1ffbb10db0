/*
 * Builds the examples page from the fragment's "exampleVideoSTR" argument. For each sentence it
 * adds two text views to examplesLL, the first in bold and the second plain beneath it. The views
 * are made in code, so the page fits any number of sentences.
 */
package com.garvatec.frfa;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The example sentences (arg exampleVideoSTR, a list of ExampleSentence): each sentence on a
 * first line and its translation on a second.
 */
public class examplesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examples, container, false);
        LinearLayout examplesLL = view.findViewById(R.id.examplesLL);
        ArrayList<ExampleSentence> examples = getArguments().getParcelableArrayList("exampleVideoSTR");
        for (ExampleSentence example : examples) {
            TextView first = new TextView(getActivity());
            first.setText(example.first);
            first.setTypeface(null, Typeface.BOLD);
            // The 24-pixel top padding on each bold line sets one example pair apart from the pair
            // above it.
            first.setPadding(0, 24, 0, 0);
            examplesLL.addView(first);
            TextView second = new TextView(getActivity());
            second.setText(example.second);
            examplesLL.addView(second);
        }
        return view;
    }
}
