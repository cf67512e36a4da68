/*
 * Base model holding a row id; subclasses add fields and extend both the cursor constructor and
 * createContentValues.
 */
package com.briverix.raveme.data;

import android.content.ContentValues;
import android.database.Cursor;

public class DataModel {
    public long id;

    public DataModel() {
        this.id = 0;
    }

    public DataModel(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
    }

    public ContentValues createContentValues() {
        return new ContentValues();
    }
}
