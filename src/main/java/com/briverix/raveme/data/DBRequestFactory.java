package com.briverix.raveme.data;

import android.content.ContentValues;

public class DBRequestFactory {
    /**
     * The table name used by every request built here.
     */
    private static final String TABLE_FAV_RAVES = "raves_fav";


    public static DBRequest addFavoriteRave(DMRave rave){
        ContentValues values = rave.createContentValues();

        DBRequest request = DBRequest.createInsert(TABLE_FAV_RAVES, values);
        // After the insert runs, the rave's id becomes the new row id.
        request.modelToUpdateId = rave;

        return request;
    }

    public static DBRequest removeFavoriteRave(long raveId){
        String strRaveId = String.valueOf(raveId);
        // The id is bound as a text parameter, so 42 becomes "42".
        DBRequest request = DBRequest.createDelete(TABLE_FAV_RAVES, "id=?", new String[]{strRaveId});

        return request;
    }

    public static DBRequest getFavoriteRaves(){
        DBRequest request = DBRequest.createSelect(TABLE_FAV_RAVES, DMRave.class);
        return request;
    }

    public static DBRequest getFavoriteRave(long raveId){
        String strRaveId = String.valueOf(raveId);
        DBRequest request = DBRequest.createSelect(TABLE_FAV_RAVES, DMRave.class,"id=?", new String[]{strRaveId});

        return request;
    }
}
