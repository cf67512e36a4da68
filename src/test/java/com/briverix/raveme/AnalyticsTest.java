/*
 * Checks that the app's analytics hits are built as expected, by putting the Google Analytics
 * library into dry run and searching the log lines it writes under the GAv4 tag. Each test works
 * the UI and then polls the captured log.
 */
package com.briverix.raveme;

import android.Manifest;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends AppTestBase {

    /**
     * The tracker logs each hit it takes; in dry run it sends none.
     */
    @Before
    public void watchHits() {
        // JUnit runs AppTestBase.startApp first, so root is already set here; this grants the app
        // the internet and network-state permissions.
        shadowOf(root.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(root).setDryRun(true);
        // Makes Log.isLoggable answer true for this tag at verbose level.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
    }

    /**
     * Polls the captured log up to 100 times, 50 ms apart, about five seconds in all, for one
     * dry-run line that holds every given fragment.
     */
    private static boolean hitSent(String... params) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                boolean all = item.msg.startsWith("Dry run enabled. Would have sent hit");
                for (String param : params) {
                    all &= item.msg.contains(param);
                }
                if (all) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void userActionReachesTrackerAsEvent() throws Exception {
        click(R.id.btnGenerate);
        // The comma after the value requires the value to end there, so an action that merely
        // starts with generate does not match.
        assertTrue(hitSent("t=event", "ec=Action", "ea=generate,"));
    }

    @Test
    public void resumedScreenSendsScreenView() throws Exception {
        menu(R.id.action_favorites);
        assertTrue(hitSent("t=screenview", "cd=Favorites,"));
    }
}
