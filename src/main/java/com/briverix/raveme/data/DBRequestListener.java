/*
 * Callback base: requestWillStart may be overridden, requestDidFinish must be implemented.
 */
package com.briverix.raveme.data;

abstract public class DBRequestListener {
    public void requestWillStart(DBRequest request) {
    }

    abstract public void requestDidFinish(DBRequest request, DBResponse response);
}
