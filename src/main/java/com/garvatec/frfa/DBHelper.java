/*
 * Opens dictionary.db at version 1. On first open, onCreate builds the schema and data by running
 * the assets script; onUpgrade does nothing, so the stored content stays as it is when the version
 * changes.
 */
package com.garvatec.frfa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

    private final Context context;

    public DBHelper(Context context) {
        super(context, "dictionary.db", null, 1);
        this.context = context;
    }

    /**
     * Builds the tables and the words from the SQL script in the assets, one statement at a time
     * (each statement ends its line with ';').
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            InputStream in = context.getAssets().open("dictionary.sql");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops when read returns -1 at end of stream, or 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Splits only where ';' is directly followed by a newline, so a ';' in the middle of a
            // line stays inside its statement.
            for (String statement : out.toString("UTF-8").split(";\n")) {
                // Blank pieces, such as the one after the final ";\n", are skipped.
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // SQLiteOpenHelper runs onCreate in a transaction, so this exception rolls back the
            // partial build and the next open tries again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
