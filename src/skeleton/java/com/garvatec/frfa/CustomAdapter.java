// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.Context; import android.database.Cursor; import android.view.*; import androidx.cursoradapter.widget.CursorAdapter;
public class CustomAdapter extends CursorAdapter {
    public CustomAdapter(Context c, Cursor cu, int f) { super(c, cu, f); }
    public View newView(Context c, Cursor cu, ViewGroup p) { return new View(c); }
    public void bindView(View v, Context c, Cursor cu) {}
}
