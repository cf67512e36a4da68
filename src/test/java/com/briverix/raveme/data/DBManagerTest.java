/*
 * Robolectric tests for the DBManager singleton, run against the app's real create_tables script.
 * Before each test the shared instance is cleared, fetched again and given an application context
 * and a script resource, so no test inherits another's database. The tests check that requests
 * made before initialize fail through the listener, and check the row counts and ids that writes
 * return. They also cover custom SQL errors, multi-statement create scripts and async delivery,
 * and they show that a query keeps the database open until its models are read.
 */
package com.briverix.raveme.data;

import android.content.ContentValues;

import com.briverix.raveme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Rebuilt in resetManager for every test, so each test begins uninitialized.
     */
    private DBManager dbm;

    @Before
    public void resetManager() {
        // Clearing the static instance before getInstance keeps the database, retain count and
        // script from an earlier test out of this one.
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        dbm = DBManager.getInstance();
        dbm.context = RuntimeEnvironment.getApplication();
        dbm.createTablesScriptResourceId = R.raw.create_tables;
    }

    /**
     * Logs the order of callbacks; the latch lets the async test block until requestDidFinish runs
     * on another thread.
     */
    private static class RecordingListener extends DBRequestListener {
        final List<String> calls = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void requestWillStart(DBRequest request) {
            calls.add("start");
        }

        @Override
        public void requestDidFinish(DBRequest request, DBResponse response) {
            // Logs a null response apart from a real one, so a failure reads "finish null" and a
            // single-row insert reads "finish 1".
            calls.add(response == null ? "finish null" : "finish " + response.result);
            finished.countDown();
        }
    }

    @Test
    public void requestBeforeInitializeFailsThroughListener() {
        DBRequest request = DBRequestFactory.getFavoriteRaves();
        RecordingListener listener = new RecordingListener();
        request.listener = listener;

        // Without initialize, runRequest returns null but still fires both callbacks in order,
        // with a null response.
        assertNull(dbm.runRequest(request));
        assertEquals(List.of("start", "finish null"), listener.calls);
    }

    @Test
    public void writesGiveIdsAndRowCounts() {
        dbm.initialize();
        DMRave first = new DMRave("One.", "en");
        DMRave second = new DMRave("Two.", "de");
        // An insert reports one affected row and writes the new row id into the model: 1 for the
        // first rave in a fresh table and 2 for the next.
        assertEquals(1, dbm.runRequest(DBRequestFactory.addFavoriteRave(first)).result);
        dbm.runRequest(DBRequestFactory.addFavoriteRave(second));
        assertEquals(1, first.id);
        assertEquals(2, second.id);

        ContentValues values = new ContentValues();
        values.put("lang", "fr");
        // A null where clause updates every row, so both raves count here.
        assertEquals(2, dbm.runRequest(DBRequest.createUpdate("raves_fav", values, null)).result);
        assertEquals(1, dbm.runRequest(DBRequestFactory.removeFavoriteRave(first.id)).result);
        // Deleting an id that is already gone gives a count of 0 rather than an error.
        assertEquals(0, dbm.runRequest(DBRequestFactory.removeFavoriteRave(first.id)).result);

        // The one row left shows the update stuck: column lang comes back as the model's language
        // field.
        List<DMRave> left = dbm.runRequest(DBRequestFactory.getFavoriteRaves()).getAllModels();
        assertEquals(1, left.size());
        assertEquals("Two.", left.get(0).text);
        assertEquals("fr", left.get(0).language);
    }

    @Test
    public void customStatementsAndQueries() {
        dbm.initialize();
        // SQL that fails comes back as an unsuccessful response with error set, not as a thrown
        // exception.
        DBResponse bad = dbm.runRequest(DBRequest.createCustom("raves_fav", "INSERT INTO missing VALUES (1)"));
        assertFalse(bad.isSuccess());
        assertNotNull(bad.error);

        DBResponse good = dbm.runRequest(DBRequest.createCustom("raves_fav", "INSERT INTO raves_fav (text, lang) VALUES ('Hi.', 'en')"));
        assertTrue(good.isSuccess());

        // Bind arguments fill the ? in order, and passing DMRave.class lets getAllModels map the
        // rows.
        List<DMRave> raves = dbm.runRequest(DBRequest.createCustom("raves_fav",
                "SELECT * FROM raves_fav WHERE lang = ?", new String[]{"en"}, DMRave.class)).getAllModels();
        assertEquals(1, raves.size());
        assertEquals("Hi.", raves.get(0).text);
    }

    @Test
    public void createScriptRunsEveryStatement() {
        // Setting the script text directly before initialize lets the test check that statements
        // after the first ";" run too, since the insert needs the second table.
        dbm.createTablesScript = "CREATE TABLE first (id INTEGER);\nCREATE TABLE second (id INTEGER);\n";
        dbm.initialize();
        assertTrue(dbm.runRequest(DBRequest.createCustom("second", "INSERT INTO second VALUES (1)")).isSuccess());
    }

    @Test
    public void asyncRequestReachesListener() throws Exception {
        dbm.initialize();
        DBRequest request = DBRequestFactory.addFavoriteRave(new DMRave("Async.", "en"));
        RecordingListener listener = new RecordingListener();
        request.listener = listener;

        dbm.runRequestAsync(request);
        // await returns false if five seconds pass with no finish callback, which fails the test
        // instead of hanging it.
        assertTrue(listener.finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("start", "finish 1"), listener.calls);
    }

    @Test
    public void databaseClosesWhenLastRetainIsReleased() {
        dbm.initialize();
        dbm.runRequest(DBRequestFactory.addFavoriteRave(new DMRave("One.", "en")));
        // After a write the connection is already closed and the field is cleared.
        assertNull(dbm.db);

        DBResponse response = dbm.runRequest(DBRequestFactory.getFavoriteRaves());
        // A query response holds the database open, with one retain, until its rows are read.
        assertEquals(1, dbm.dbRetainCount);
        assertTrue(dbm.db.isOpen());

        // Reading the models releases the last retain, which closes and clears the database.
        response.getAllModels();
        assertEquals(0, dbm.dbRetainCount);
        assertNull(dbm.db);
    }
}
