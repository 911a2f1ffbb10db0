/*
 * Binds word rows for a cursor-backed list: newView inflates word_row, and bindView fills its
 * three text views from the current row. bindView needs name, langId and translations columns,
 * because getColumnIndexOrThrow throws when one is absent.
 */
package com.garvatec.frfa;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Rows of the search and history lists: name, hidden langId and, where the cursor has them, the
 * translations.
 */
public class CustomAdapter extends CursorAdapter {

    public CustomAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.word_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView wordNameTextView = view.findViewById(R.id.wordNameTextView);
        TextView languageIDTV = view.findViewById(R.id.languageIDTV);
        TextView translationsTextView = view.findViewById(R.id.translationsTextView);
        wordNameTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        languageIDTV.setText(cursor.getString(cursor.getColumnIndexOrThrow("langId")));
        String translations = cursor.getString(cursor.getColumnIndexOrThrow("translations"));
        translationsTextView.setText(translations);
        // A null or empty translations value hides that view, so a word with no translations (e.g.
        // a null from group_concat) shows only its name.
        translationsTextView.setVisibility(translations == null || translations.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
