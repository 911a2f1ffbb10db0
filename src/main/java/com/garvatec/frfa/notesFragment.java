/*
 * Loads the note for the host WordActivity's wordID into an editor when the page is built, and
 * writes the editor's text back on every pause, so the page only works inside a WordActivity.
 */
package com.garvatec.frfa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * The notes page of the word screen: the user's own note on the word, kept in the notes table
 * and saved whenever the page pauses.
 */
public class notesFragment extends Fragment {

    EditText noteEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root is itself the EditText, so it is both the note field and the view this
        // method returns.
        noteEditText = (EditText) inflater.inflate(R.layout.fragment_notes, container, false);
        SQLiteDatabase db = new DBHelper(getContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT note FROM notes WHERE wordID=?",
                new String[]{String.valueOf(((WordActivity) getActivity()).wordID)});
        // With no row for the word, the editor stays empty.
        if (cursor.moveToFirst()) {
            noteEditText.setText(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return noteEditText;
    }

    @Override
    public void onPause() {
        super.onPause();
        SQLiteDatabase db = new DBHelper(getContext()).getWritableDatabase();
        // The text is stored even when empty; INSERT OR REPLACE keeps a single note per word only
        // if wordID carries a key or unique constraint.
        db.execSQL("INSERT OR REPLACE INTO notes (wordID, note) VALUES (?, ?)",
                new Object[]{((WordActivity) getActivity()).wordID, noteEditText.getText().toString()});
        db.close();
    }
}
