/*
 * Checks the first start: the stored defaults, the speech language, an empty favorites database
 * and the Generator screen with its ad view. Further tests cover a device language outside the
 * list, a second start keeping the stored language, a splash recreated before the speech engine
 * answers, and the back stack built by menu switches.
 */
package com.briverix.raveme;

import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;

import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.data.DBRequestFactory;
import com.briverix.raveme.ui.FavoritesFragment;
import com.briverix.raveme.ui.GeneratorFragment;
import com.briverix.raveme.ui.RootActivity;
import com.briverix.raveme.ui.SettingsFragment;
import com.briverix.raveme.ui.SplashActivity;
import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startPreparesAppAndOpensGenerator() {
        SettingsManager settings = SettingsManager.getInstance();
        // First-start defaults: text length 125, speech speed 1.0 and language en, which the
        // speech manager takes as well.
        assertEquals(125, settings.getInt(R.string.pref_text_length, 0));
        assertEquals(1.0f, settings.getFloat(R.string.pref_speech_speed, 0), 0);
        assertEquals("en", settings.getString(R.string.pref_rave_language, null));
        assertEquals("en", SpeechManager.getInstance().getLanguage());
        assertTrue(DBManager.getInstance().runRequest(DBRequestFactory.getFavoriteRaves()).getAllModels().isEmpty());

        assertTrue(screen() instanceof GeneratorFragment);
        assertEquals("Generator", ((Toolbar) root.findViewById(R.id.toolbar)).getTitle());
        assertTrue(root.findViewById(R.id.adView) != null);
    }

    /**
     * Runs with a Japanese device locale, whose language is not in SettingsFragment.LANGUAGES; en
     * is still expected as the stored language.
     */
    @Test
    @Config(qualifiers = "ja")
    public void deviceLanguageOutsideListTakesEnginesLanguage() {
        assertEquals("en", SettingsManager.getInstance().getString(R.string.pref_rave_language, null));
    }

    @Test
    public void laterStartKeepsStoredLanguage() throws Exception {
        SettingsManager.getInstance().setString(R.string.pref_rave_language, "fr");
        AppLauncher.translator.stop();
        root = AppLauncher.startApp().get();

        assertEquals("fr", SpeechManager.getInstance().getLanguage());
        assertEquals(1, AppLauncher.translator.requests.size());
        assertEquals("fr", AppLauncher.translator.requests.get(0).get("lang"));
    }

    @Test
    public void splashRecreatedWhileWaitingStillOpensRoot() throws Exception {
        AppLauncher.translator.stop();
        AppLauncher.prepareDevice();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is recreated before the speech engine's init is answered; then the latest
        // TextToSpeech instance is answered and a second of main-looper time passes.
        splash.recreate();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The recreated splash still starts RootActivity.
        assertEquals(RootActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSwitchesScreensAndBackReturns() {
        menu(R.id.action_favorites);
        assertTrue(screen() instanceof FavoritesFragment);
        assertEquals("Favorites", root.getTitle());

        menu(R.id.action_settings);
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals("Settings", root.getTitle());

        menu(R.id.action_generator);
        assertTrue(screen() instanceof GeneratorFragment);
        assertEquals("Generator", root.getTitle());

        // Each menu switch went onto the back stack, so back steps through Settings and then
        // Favorites.
        root.onBackPressed();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        root.onBackPressed();
        idle();
        assertTrue(screen() instanceof FavoritesFragment);
    }
}
