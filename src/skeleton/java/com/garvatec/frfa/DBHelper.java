// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.Context; import android.database.sqlite.*;
public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context c) { super(c, "skeleton.db", null, 1); }
    public void onCreate(SQLiteDatabase db) {} public void onUpgrade(SQLiteDatabase db, int a, int b) {}
}
