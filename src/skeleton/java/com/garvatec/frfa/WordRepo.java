// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.Context; import android.database.Cursor;
public class WordRepo {
    public WordRepo(Context c) {}
    public Cursor getWordListByKeyword(String k, boolean o) { return null; }
    public Cursor getWordListWithoutAccentByKeyword(String k, boolean o) { return null; }
    public Cursor getHistoryListview() { return null; }
    public Word getWordById(int id) { return new Word(); }
    public void updateFav(Word w) {}
    public Cursor getHistory10() { return null; }
    public void insertOnline(String t, String tr, int l) {}
    public boolean isWordInDB(String n, int l) { return false; }
    public String randomWord(int l) { return "xxxxx"; }
}
