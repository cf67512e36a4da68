package com.briverix.raveme;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.briverix.raveme.ui.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app from its launcher activity (AppLauncher) and works its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<RootActivity> controller;
    protected RootActivity root;

    @Before
    public void startApp() throws Exception {
        controller = AppLauncher.startApp();
        root = controller.get();
    }

    @After
    public void stopTranslator() {
        AppLauncher.translator.stop();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected Fragment screen() {
        return root.getSupportFragmentManager().findFragmentById(R.id.flFragment);
    }

    protected void menu(int itemId) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // Runs the menu item's action as if the user chose it from the toolbar.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected void click(int viewId) {
        root.findViewById(viewId).performClick();
        idle();
    }

    protected String raveText() {
        return ((EditText) root.findViewById(R.id.txtGeneratedText)).getText().toString();
    }
}
