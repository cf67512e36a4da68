package com.briverix.raveme.data;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Holds an error for failed CUSTOM statements, a result for INSERT, UPDATE, DELETE and statements
 * (0), or a cursor for SELECT and CUSTOM queries.
 */
public class DBResponse {

    public DBRequest request;
    public Exception error;
    public long result;
    public Cursor cursor;

    private DBManager connectionManager;
    private ArrayList<DataModel> allModels;


    public DBResponse(DBRequest request, Exception error) {

        this.request = request;
        this.error = error;
    }

    public DBResponse(DBManager connectionManager, DBRequest request, Cursor cursor) {
        this.request = request;
        this.cursor = cursor;

        // if there is open cursor then retain the connection
        // until the response is released or reading is finished
        if (cursor != null) {
            // The response holds its own retain so the database stays open while the cursor is
            // read, even after runRequest releases its retain.
            this.connectionManager = connectionManager;
            this.connectionManager.retainConnection();
        }
    }

    public DBResponse(DBRequest request, long result) {
        this.request = request;
        this.result = result;
    }

    @Override
    protected void finalize() {
        releaseConnection();
    }

    protected void releaseConnection() {
        if (this.connectionManager != null) {
            this.connectionManager.releaseConnection();
            // Clearing the field makes a second release a no-op, for example when finalize runs
            // after getAllModels.
            this.connectionManager = null;
        }
    }

    public boolean isSuccess() {
        return error == null;
    }


    /**
     * The list is cached, so later calls return it without reading the cursor again. The model
     * class needs a public constructor that takes a Cursor.
     */
    public ArrayList getAllModels() {
        ArrayList ret = null;

        if (request.modelClass == null || cursor == null) {
            return ret;
        }

        if (allModels != null) {
            ret = allModels;
        } else {
            // create a constructor reference for the models
            Constructor<? extends DataModel> constructor = null;
            try {
                constructor = request.modelClass.getConstructor(Cursor.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // if no constrctor specified - do nothing
            if (constructor == null) {
                return ret;
            }

            // move the cursor to the first record
            allModels = new ArrayList();
            if (!cursor.moveToFirst()) {
                // An empty result gives an empty list.
                cursor.close();
                releaseConnection();
                return allModels;
            }

            // iterate through all records from the cursor
            // and create a new model out of them
            do {
                try {
                    DataModel dm = constructor.newInstance(cursor);
                    allModels.add(dm);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());

            cursor.close();
            releaseConnection();
            ret = allModels;
        }


        return ret;
    }
}
