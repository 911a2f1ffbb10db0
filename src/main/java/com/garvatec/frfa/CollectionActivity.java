/*
 * Lists the favourite words with their translations. onCreate opens a readable database kept for
 * the activity's life and attaches an adapter with no cursor; onResume swaps in a fresh query
 * cursor each time; onDestroy closes the cursor and then the database. A tap sends the row's _id,
 * as a string, to WordActivity.
 */
package com.garvatec.frfa;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The favourites collection: every word marked favourite, with its translations. A tap opens the
 * word screen; an empty collection shows a line saying so.
 */
public class CollectionActivity extends AppCompatActivity {

    SimpleCursorAdapter adapter;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setTitle(R.string.word_collection_title);

        db = new DBHelper(this).getReadableDatabase();
        ListView listView = (ListView) findViewById(R.id.collectionListView);
        // The list shows this view by itself whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.emptyCollectionTextView));
        // The cursor starts null and flag 0 turns off auto-requery, since onResume supplies each
        // cursor; the adapter needs an _id column, which the query gives as w._id.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"name", "translations"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectionActivity.this, WordActivity.class);
                // id is the tapped row's _id, sent as a string in the same way the home page cards
                // send theirs.
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, since the word screen may have changed a favourite.
        adapter.changeCursor(db.rawQuery("SELECT w._id, w.name, group_concat(wt.name, ', ') AS translations"
                + " FROM word w LEFT JOIN translation t ON t.idWord = w._id LEFT JOIN word wt ON wt._id = t.idTranslation"
                + " WHERE w.isFav = 1 GROUP BY w._id ORDER BY w.name", null));
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor before the database it came from.
        adapter.changeCursor(null);
        db.close();
        super.onDestroy();
    }
}
