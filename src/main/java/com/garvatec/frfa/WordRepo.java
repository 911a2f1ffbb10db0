/*
 * Answers the app's word queries on the DBHelper database. These cover prefix search with or
 * without accent folding, history lists, one word with its translations, favourites, saved online
 * results and random words. Search results merge the matching rows with extra marker rows, so a
 * list shows the special entries from the same cursor. Cursors returned here are not closed here
 * and are left to the caller.
 */
package com.garvatec.frfa;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

public class WordRepo {

    // The accent-insensitive search folds each of these letters to the plain letter below it.
    private static final String ACCENTED = "àâäçéèêëîïôöùûüÿ";
    /**
     * Paired with ACCENTED by index, so both strings must keep the same length and order.
     */
    private static final String PLAIN = "aaaceeeeiioouuuy";
    /**
     * A correlated subquery that gives each word's translations, joined by ", ", as the fourth
     * column.
     */
    private static final String TRANSLATIONS = "(SELECT group_concat(wt.name, ', ') FROM translation t"
            + " JOIN word wt ON wt._id = t.idTranslation WHERE t.idWord = w._id) AS translations";

    private final Context context;
    private final DBHelper dbHelper;

    public WordRepo(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
    }

    public Cursor getWordListByKeyword(String keyword, boolean online) {
        return wordList("w.name", keyword, online);
    }

    public Cursor getWordListWithoutAccentByKeyword(String keyword, boolean online) {
        String name = "w.name";
        for (int i = 0; i < ACCENTED.length(); i++) {
            // Wraps one replace() per letter around the column and folds the keyword the same way,
            // so both sides compare unaccented. E.g. the keyword "été" becomes "ete" and matches
            // both "été" and "ete".
            name = "replace(" + name + ", '" + ACCENTED.charAt(i) + "', '" + PLAIN.charAt(i) + "')";
            keyword = keyword.replace(ACCENTED.charAt(i), PLAIN.charAt(i));
        }
        return wordList(name, keyword, online);
    }

    /**
     * Words of both languages whose name (as the expression gives it) starts with the keyword, the
     * exact match first; then row 999999 (accent-insensitive search) and, when online, row 1000000:
     * the keyword, 7 characters and the online-search label, which HomeActivity cuts off again.
     */
    private Cursor wordList(String name, String keyword, boolean online) {
        // The prefix test compares the first length(keyword) characters with the keyword. In ORDER
        // BY, name <> ?1 is 0 for an exact match, so for "chat" the row "chat" comes before
        // "chateau", and the rest follow sorted by name.
        Cursor words = dbHelper.getReadableDatabase().rawQuery("SELECT w._id, w.name, w.langId, " + TRANSLATIONS
                + " FROM word w WHERE substr(" + name + ", 1, length(?1)) = ?1 ORDER BY " + name + " <> ?1, w.name",
                new String[]{keyword});
        // Using the query's column names makes the marker rows line up with the word rows: _id,
        // name, langId, translations.
        MatrixCursor extraRows = new MatrixCursor(words.getColumnNames());
        // Persian script means language 1.
        int langId = keyword.matches(".*\\p{InArabic}.*") ? 1 : 0;
        // This marker row is added on every search, even when no word matches.
        extraRows.addRow(new Object[]{999999, context.getString(R.string.data_accent_search), langId, ""});
        if (online) {
            extraRows.addRow(new Object[]{1000000, keyword + "  -->  " + context.getString(R.string.online_search), langId, ""});
        }
        return new MergeCursor(new Cursor[]{words, extraRows});
    }

    public Cursor getHistoryListview() {
        return dbHelper.getReadableDatabase().rawQuery("SELECT w._id, w.name, w.langId, " + TRANSLATIONS
                + " FROM history h JOIN word w ON w._id = h.wordID ORDER BY h._id DESC", null);
    }

    public Cursor getHistory10() {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT w._id, w.name FROM history h"
                + " JOIN word w ON w._id = h.wordID ORDER BY h._id DESC LIMIT 10", null);
        // Positioned on the first row for the caller; with no history the move fails and the
        // cursor stays empty.
        cursor.moveToFirst();
        return cursor;
    }

    public Word getWordById(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // If the id has no row, name and transcription stay null and langId and isFav stay 0.
        Word word = new Word();
        Cursor cursor = db.rawQuery("SELECT name, langId, isFav, transcription FROM word WHERE _id = ?",
                new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            word.wordName = cursor.getString(0);
            word.langId = cursor.getInt(1);
            word.isFav = cursor.getInt(2);
            word.transcription = cursor.getString(3);
        }
        cursor.close();

        cursor = db.rawQuery("SELECT wt._id, wt.name, t.category FROM translation t JOIN word wt"
                + " ON wt._id = t.idTranslation WHERE t.idWord = ? ORDER BY t._id", new String[]{String.valueOf(id)});
        // The arrays are sized from the row count and filled by cursor position, so index i of
        // each holds the same translation, in stored order by t._id.
        word.translationID = new int[cursor.getCount()];
        word.translationName = new String[cursor.getCount()];
        word.catName = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            word.translationID[cursor.getPosition()] = cursor.getInt(0);
            word.translationName[cursor.getPosition()] = cursor.getString(1);
            word.catName[cursor.getPosition()] = cursor.getString(2);
        }
        cursor.close();
        return word;
    }

    public void updateFav(Word word) {
        // Matches by name and language rather than by id, so every row sharing both gets the new
        // flag.
        dbHelper.getWritableDatabase().execSQL("UPDATE word SET isFav = ? WHERE name = ? AND langId = ?",
                new Object[]{word.isFav, word.wordName, word.langId});
    }

    public void insertOnline(String text, String translation, int languageID) {
        // The NOT EXISTS guard makes a repeat of the same text and language a no-op, so the first
        // translation stored is kept.
        dbHelper.getWritableDatabase().execSQL("INSERT INTO online (text, translation, languageID) SELECT ?1, ?2, ?3"
                        + " WHERE NOT EXISTS (SELECT 1 FROM online WHERE text = ?1 AND languageID = ?3)",
                new Object[]{text, translation, languageID});
    }

    public boolean isWordInDB(String name, int langId) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT _id FROM word WHERE name = ? AND langId = ?",
                new String[]{name, String.valueOf(langId)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * A random five-letter word of the language followed directly by its translations joined by
     * commas, e.g. "pommeسیب".
     */
    public String randomWord(int langId) {
        // Expects at least one five-letter word with a translation in the language. The name and
        // the translations are joined with no separator between them, so a reader splits after the
        // fifth character.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT w.name || group_concat(wt.name, ',') FROM word w"
                + " JOIN translation t ON t.idWord = w._id JOIN word wt ON wt._id = t.idTranslation"
                + " WHERE w.langId = ? AND length(w.name) = 5 GROUP BY w._id ORDER BY RANDOM() LIMIT 1",
                new String[]{String.valueOf(langId)});
        cursor.moveToFirst();
        String word = cursor.getString(0);
        cursor.close();
        return word;
    }
}
