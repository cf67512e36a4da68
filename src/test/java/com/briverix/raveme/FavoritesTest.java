/*
 * Checks the Favorites screen: its list and empty label, speaking and opening a stored rave, and
 * reloading on resume after a query made while no database instance was set.
 */
package com.briverix.raveme;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.data.DBRequestFactory;
import com.briverix.raveme.data.DMRave;
import com.briverix.raveme.ui.GeneratorFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestBase {

    @Test
    public void favoritesListSpeaksAndOpensRaves() {
        menu(R.id.action_favorites);
        ListView list = root.findViewById(R.id.lvFavorites);
        // prepareDevice cleared DBManager's instance, so the list starts empty and the empty label
        // shows.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtEmpty).getVisibility());

        // Raves are added through the database directly; choosing the menu item again rebuilds the
        // screen, so the list reads them.
        DBManager.getInstance().runRequest(DBRequestFactory.addFavoriteRave(new DMRave("Erste rave.", "de")));
        DBManager.getInstance().runRequest(DBRequestFactory.addFavoriteRave(new DMRave("Second rave.", "en")));
        menu(R.id.action_favorites);
        list = root.findViewById(R.id.lvFavorites);
        assertEquals(2, list.getCount());
        // The list keeps the order the raves were added in.
        assertEquals("Erste rave.", ((DMRave) list.getItemAtPosition(0)).text);
        assertEquals("Second rave.", ((DMRave) list.getItemAtPosition(1)).text);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.txtEmpty).getVisibility());

        // A row built by the adapter gives access to its speak button without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnSpeak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Erste rave.", shadowOf(tts).getLastSpokenText());
        // Each rave is spoken in its own stored language, here de, not in the settings' language.
        assertEquals("de", shadowOf(tts).getCurrentLanguage().getLanguage());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertTrue(screen() instanceof GeneratorFragment);
        assertEquals("Second rave.", raveText());
        // The opened rave is a stored favorite, so the Generator's favorite button starts
        // selected.
        assertTrue(root.findViewById(R.id.btnFavorite).isSelected());
    }

    @Test
    public void failedQueryShowsNothingAndNextResumeReloads() {
        // as when the process comes back straight into this screen, before the splash opens the
        // database
        DBManager dbm = DBManager.getInstance();
        // The instance is kept in dbm and the static field cleared, so the screen's query finds no
        // database and the list stays empty.
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        menu(R.id.action_favorites);
        assertEquals(0, ((ListView) root.findViewById(R.id.lvFavorites)).getCount());

        ReflectionHelpers.setStaticField(DBManager.class, "instance", dbm);
        dbm.runRequest(DBRequestFactory.addFavoriteRave(new DMRave("Kept.", "en")));
        // Pause then resume makes the screen query again, now with the database back and one rave
        // in it.
        controller.pause().resume();
        idle();
        assertEquals(1, ((ListView) root.findViewById(R.id.lvFavorites)).getCount());
    }
}
