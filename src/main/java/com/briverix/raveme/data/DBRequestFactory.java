/*
 * Builds the requests for the raves_fav table: insert a rave, delete one by id, and select all
 * raves or one by id, each select mapping its rows to DMRave.
 */
package com.briverix.raveme.data;

import android.content.ContentValues;

public class DBRequestFactory {
    private static final String TABLE_FAV_RAVES = "raves_fav";


    public static DBRequest addFavoriteRave(DMRave rave){
        ContentValues values = rave.createContentValues();

        DBRequest request = DBRequest.createInsert(TABLE_FAV_RAVES, values);
        // After the insert, didFinish copies the new row id into this rave.
        request.modelToUpdateId = rave;

        return request;
    }

    public static DBRequest removeFavoriteRave(long raveId){
        return DBRequest.createDelete(TABLE_FAV_RAVES, "id=?", new String[]{String.valueOf(raveId)});
    }

    public static DBRequest getFavoriteRaves(){
        return DBRequest.createSelect(TABLE_FAV_RAVES, DMRave.class);
    }

    public static DBRequest getFavoriteRave(long raveId){
        return DBRequest.createSelect(TABLE_FAV_RAVES, DMRave.class,"id=?", new String[]{String.valueOf(raveId)});
    }
}
