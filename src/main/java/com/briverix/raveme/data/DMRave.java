/*
 * Holds a rave's text and language, read from and written to the "text" and "lang" columns on top
 * of the base id.
 */
package com.briverix.raveme.data;

import android.content.ContentValues;
import android.database.Cursor;

public class DMRave extends DataModel {
    public String text;
    public String language;

    public DMRave(String text, String language) {
        this.text = text;
        this.language = language;
    }

    /**
     * The cursor must sit on a row with id, text and lang columns.
     */
    public DMRave(Cursor cursor) {
        super(cursor);

        this.text = cursor.getString(cursor.getColumnIndex("text"));
        this.language = cursor.getString(cursor.getColumnIndex("lang"));
    }

    @Override
    public ContentValues createContentValues() {
        // The base values are empty, so no id column is written.
        ContentValues cv = super.createContentValues();

        cv.put("text", this.text);
        cv.put("lang", this.language);

        return cv;
    }
}
