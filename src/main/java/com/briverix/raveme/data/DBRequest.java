/*
 * Describes one database operation as plain fields that DBManager.runRequest reads to choose and
 * call the matching SQLiteDatabase method. The static create methods fill only the fields their
 * type uses; the shorter overloads pass null for the rest, false for distinct and CONFLICT_NONE
 * for conflicts. During a run DBManager calls willStart, then didFinish with the response, or only
 * didFail when the manager has no helper yet, and each forwards to the listener if one is set.
 * didFinish can also copy an insert's row id back into a model.
 */
package com.briverix.raveme.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class DBRequest {
    /**
     * runRequest switches on this to pick runInsert, runUpdate, runDelete, runSelect or runCustom.
     */
    public enum TYPE {INSERT, UPDATE, DELETE, SELECT, CUSTOM}

    public TYPE type;
    public DBRequestListener listener;
    /**
     * When set, a positive response result is written into this model's id in didFinish.
     */
    public DataModel modelToUpdateId;

    public int conflictAlgorithm;
    public String[] columns;
    /**
     * Bound in order to the ? placeholders of whereClause, or of customSQL for a CUSTOM query.
     */
    public String[] whereArgs;
    public String groupBy;
    public String orderBy;
    public String limit;
    public String having;
    public String table;
    public String whereClause;
    /**
     * Run by execSQL when modelClass is null, otherwise by rawQuery with whereArgs.
     */
    public String customSQL;
    public ContentValues values;
    /**
     * For rows to become models, the class needs a public constructor taking a Cursor, which
     * DBResponse.getAllModels looks up by reflection.
     */
    public Class<? extends DataModel> modelClass;
    public boolean distinct;



    public DBRequest(TYPE type) {
        this.type = type;
    }

    public static DBRequest createInsert(String table, ContentValues values, int conflictAlgorithm) {
        DBRequest request = new DBRequest(TYPE.INSERT);
        request.table = table;
        request.values = values;
        request.conflictAlgorithm = conflictAlgorithm;

        return request;
    }

    public static DBRequest createInsert(String table, ContentValues values) {
        return DBRequest.createInsert(table, values, SQLiteDatabase.CONFLICT_NONE);
    }

    public static DBRequest createUpdate(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        DBRequest request = new DBRequest(TYPE.UPDATE);
        request.table = table;
        request.values = values;
        request.whereClause = whereClause;
        request.whereArgs = whereArgs;
        request.conflictAlgorithm = conflictAlgorithm;

        return request;
    }

    public static DBRequest createUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return DBRequest.createUpdate(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * Without whereArgs, the whereClause must hold its values literally and have no ?
     * placeholders.
     */
    public static DBRequest createUpdate(String table, ContentValues values, String whereClause) {
        return DBRequest.createUpdate(table, values, whereClause, null, SQLiteDatabase.CONFLICT_NONE);
    }

    public static DBRequest createDelete(String table, String whereClause, String[] whereArgs) {
        DBRequest request = new DBRequest(TYPE.DELETE);
        request.table = table;
        request.whereClause = whereClause;
        request.whereArgs = whereArgs;

        return request;
    }

    /**
     * A null whereClause makes SQLiteDatabase.delete remove every row of the table.
     */
    public static DBRequest createDelete(String table, String whereClause) {
        return DBRequest.createDelete(table, whereClause, null);
    }

    /**
     * Null columns select all columns and a null whereClause selects all rows.
     */
    public static DBRequest createSelect(String table, Class<? extends DataModel> modelClass, String whereClause, String[] whereArgs, String[] columns, String groupBy, String orderBy, String limit, boolean distinct, String having) {
        DBRequest request = new DBRequest(TYPE.SELECT);
        request.table = table;
        request.modelClass = modelClass;
        request.whereClause = whereClause;
        request.whereArgs = whereArgs;
        request.columns = columns;
        request.groupBy = groupBy;
        request.orderBy = orderBy;
        request.limit = limit;
        request.distinct = distinct;
        request.having = having;

        return request;
    }

    public static DBRequest createSelect(String table, Class<? extends DataModel> modelClass) {
        return DBRequest.createSelect(table, modelClass, null, null, null, null, null, null,false, null);
    }

    public static DBRequest createSelect(String table, Class<? extends DataModel> modelClass, String whereClause, String[] whereArgs) {
        return DBRequest.createSelect(table, modelClass, whereClause, whereArgs, null, null, null, null, false, null);
    }

    public static DBRequest createSelect(String table, Class<? extends DataModel> modelClass, String whereClause, String[] whereArgs, String[] columns) {
        return DBRequest.createSelect(table, modelClass, whereClause, whereArgs, columns, null, null, null, false, null);
    }

    public static DBRequest createSelect(String table, Class<? extends DataModel> modelClass, String[] columns) {
        return DBRequest.createSelect(table, modelClass, null, null, columns, null, null, null, false, null);
    }

    public static DBRequest createSelect(String table, Class<? extends DataModel> modelClass, String whereClause, String[] whereArgs, String[] columns, String groupBy, String orderBy, String limit) {
        return DBRequest.createSelect(table, modelClass, whereClause, whereArgs, columns, groupBy, orderBy, limit, false, null);
    }


    /**
     * With a modelClass the sql runs as a query and its rows become models; without one it is
     * executed as a statement, and the response has result 0 or carries the SQLException.
     */
    public static DBRequest createCustom(String table, String sql, String[] whereArgs, Class<? extends DataModel> modelClass) {
        DBRequest request = new DBRequest(TYPE.CUSTOM);
        request.table = table;
        request.customSQL = sql;
        request.whereArgs = whereArgs;
        request.modelClass = modelClass;

        return request;
    }

    public static DBRequest createCustom(String table, String sql, String[] whereArgs) {
        return DBRequest.createCustom(table, sql, whereArgs, null);
    }

    public static DBRequest createCustom(String table, String sql, Class<? extends DataModel> modelClass) {
        return DBRequest.createCustom(table, sql, null, modelClass);
    }

    public static DBRequest createCustom(String table, String sql) {
        return DBRequest.createCustom(table, sql, null, null);
    }

    /**
     * Calls both callbacks so the listener sees the usual start and finish pair, with a null
     * response marking the failure.
     */
    void didFail(){
        if(this.listener != null){
            this.listener.requestWillStart(this);
            this.listener.requestDidFinish(this, null); // invalid operation
        }
    }

    void willStart() {
        if (this.listener != null) {
            this.listener.requestWillStart(this);
        }
    }

    /**
     * Example: an insert returning row id 7 sets modelToUpdateId.id to 7, while a result of -1 or
     * 0 leaves it unchanged. Updates and deletes return a row count, so modelToUpdateId should be
     * set only on inserts.
     */
    void didFinish(DBResponse response) {
        if(modelToUpdateId != null && response != null){
            if(response.result > 0){
                modelToUpdateId.id = response.result;
            }
        }

        // The id is written first, so requestDidFinish already sees the updated model.
        if (this.listener != null) {
            this.listener.requestDidFinish(this, response);
        }
    }

}
