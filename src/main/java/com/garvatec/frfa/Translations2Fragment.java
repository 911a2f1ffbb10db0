/*
 * Turns three parallel argument arrays into a two-line list of translation and category, and
 * starts WordActivity for the tapped row.
 */
package com.garvatec.frfa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page 0 of the word screen: the word's translations, each with its category. A tap opens the
 * translation as a word of its own.
 */
public class Translations2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_translations, container, false);
        // The three arrays are read as parallel: entry i of each belongs to the same translation.
        // The loop walks the length of translationNames, so the other two must be at least that
        // long.
        String[] translationNames = getArguments().getStringArray("translationNames");
        String[] catNames = getArguments().getStringArray("catNames");
        final int[] translationIDs = getArguments().getIntArray("translationIDs");

        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < translationNames.length; i++) {
            Map<String, String> row = new HashMap<>();
            row.put("name", translationNames[i]);
            row.put("cat", catNames[i]);
            rows.add(row);
        }
        // Each row map's "name" goes to the first line and its "cat" to the second.
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "cat"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WordActivity.class);
                // Rows keep array order, so the list position indexes translationIDs directly; the
                // id is sent as a string, just as NotificationReceiver sends its "id" extra.
                intent.putExtra("id", String.valueOf(translationIDs[position]));
                startActivity(intent);
            }
        });
        return listView;
    }
}
