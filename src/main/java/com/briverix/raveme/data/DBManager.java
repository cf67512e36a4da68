package com.briverix.raveme.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide singleton that shares one SQLiteDatabase. The database opens on the first retain
 * and closes when the retain count falls back to zero.
 */
public class DBManager {
    private static DBManager instance;

    public String dbFileName = "main.db";
    public int dbVersion = 1;
    public Context context;
    public String createTablesScript;
    public int createTablesScriptResourceId;

    SQLiteDatabase db;
    DBOpenHelper dbHelper;

    /**
     * Number of outstanding retains. Each retainConnection() must be matched by exactly one
     * releaseConnection().
     */
    long dbRetainCount;

    private DBManager() {
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * context, dbFileName, dbVersion and the create script must be set before this, because
     * DBOpenHelper reads them when it is built.
     */
    public void initialize() {
        this.dbHelper = new DBOpenHelper();
    }

    public boolean isInitialized() {
        return this.dbHelper != null;
    }

    /**
     * If a connection to the database is not available -
     * opens a new one.
     * This function should be called by the thread which
     * performs the request. After processing the request
     * is finished the thread which is always responsible
     * to release connection with releaseConnection().<br>
     * If dbRetainCount is 0 that means that the db
     * is closed and needs to be opened again.
     */
    public synchronized void retainConnection() {
        dbRetainCount++;
        // The database is opened only when the count goes from closed to held. Later retains reuse
        // the same handle.
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
    }

    public synchronized void releaseConnection() {
        // Releases beyond the retain count are ignored, so the count never goes negative.
        if (dbRetainCount <= 0) {
            return;
        }

        dbRetainCount--;
        if (dbRetainCount == 0) {
            // The close happens only when the last holder releases. A cursor kept by a DBResponse
            // stays usable because the response holds its own retain.
            db.close();
            db = null;
        }
    }




    /**
     * this method runs a request and returns the response. Before being disposed the request returned as a
     * response must be released by calling the response's releaseConnection() method()
     *
     * @param request request to run
     * @return db response
     */
    public DBResponse runRequest(DBRequest request) {
        DBResponse response = null;

        // Before initialize() the request is reported as failed through its listener, and null is
        // returned.
        if (this.dbHelper == null) {
            request.didFail(); // invalid operation
            return response;
        }

        if (request == null) {
            return response;
        }

        // The retain must come before the switch so that db is open for the run methods. The
        // release below balances it.
        retainConnection();
        request.willStart();

        switch (request.type) {
            case INSERT:
                response = runInsert(request);
                break;
            case UPDATE:
                response = runUpdate(request);
                break;
            case DELETE:
                response = runDelete(request);
                break;
            case SELECT:
                response = runSelect(request);
                break;
            case CUSTOM:
                response = runCustom(request);
                break;
        }

        // The listener is called while the connection is still retained, so it can read a cursor
        // before the count may reach zero.
        request.didFinish(response);
        releaseConnection();

        return response;
    }

    protected DBResponse runInsert(DBRequest request) {
        // The result is the new row id, or -1 if the insert fails. DBRequest.didFinish copies a
        // positive value into modelToUpdateId.
        long result = db.insertWithOnConflict(request.table, null, request.values, request.conflictAlgorithm);
        return new DBResponse(request, result);
    }

    protected DBResponse runUpdate(DBRequest request) {
        // The result is the number of rows changed.
        long result = db.updateWithOnConflict(request.table, request.values, request.whereClause, request.whereArgs, request.conflictAlgorithm);
        return new DBResponse(request, result);
    }

    protected DBResponse runDelete(DBRequest request) {
        long result = db.delete(request.table, request.whereClause, request.whereArgs);
        return new DBResponse(request, result);
    }

    protected DBResponse runSelect(DBRequest request) {
        Cursor cursor = db.query(request.distinct, request.table, request.columns, request.whereClause, request.whereArgs, request.groupBy, request.having, request.orderBy, request.limit);
        return new DBResponse(this, request, cursor);
    }

    protected DBResponse runCustom(DBRequest request) {
        DBResponse response = null;

        // if there is no model class specified -
        // execute the request as DDL
        if (request.modelClass == null) {
            try {
                db.execSQL(request.customSQL);
                response = new DBResponse(request, 0);

            } catch (SQLException ex) {
                response = new DBResponse(request, ex);
            }
        } else {
            Cursor cursor = db.rawQuery(request.customSQL, request.whereArgs);
            response = new DBResponse(this, request, cursor);
        }

        return response;
    }


    /**
     * instead of havind the request run blocking with the response
     * being returned asynchronously - use the listener
     *
     * @param request request to run
     */
    public void runRequestAsync(DBRequest request) {
        // An AsyncTask can execute only once, so each request gets a new task. The result reaches
        // the request's listener from inside runRequest, on the background thread.
        AsyncRequestTask task = new AsyncRequestTask();
        task.execute(request);
    }

    private class AsyncRequestTask extends AsyncTask<DBRequest, Void, DBResponse> {
        @Override
        protected DBResponse doInBackground(DBRequest... params) {
            return runRequest(params[0]);
        }

    }

    private class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper() {
            super(context, dbFileName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // execute the create tables script
            if (createTablesScript != null && !createTablesScript.isEmpty()) {
                execScript(db, createTablesScript);
            } else if (createTablesScriptResourceId != 0) {
                try {
                    InputStream in_s = context.getResources().openRawResource(createTablesScriptResourceId);

                    byte[] bChars = new byte[in_s.available()];
                    in_s.read(bChars);
                    in_s.close();
                    String script = new String(bChars);
                    execScript(db, script);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * execSQL runs only the first statement it is given, so the script is run one
         * semicolon-separated statement at a time.
         */
        private void execScript(SQLiteDatabase db, String script) {
            for (String statement : script.split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
