package com.briverix.raveme;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.data.DBRequestFactory;
import com.briverix.raveme.data.DMRave;
import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;
import com.briverix.raveme.utils.TranslationTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeneratorTest extends AppTestBase {

    /**
     * Matches one or more sentences, each a capital, lowercase words joined by single spaces and a
     * full stop, with one space between sentences: "Hello there. Bye." matches, "hello." does not.
     */
    private static final String SENTENCES = "[A-Z][a-z]*( [a-z]+)*\\.( [A-Z][a-z]*( [a-z]+)*\\.)*";

    private List<Map<String, String>> requests() {
        return AppLauncher.translator.requests;
    }

    @Test
    public void generateShowsCleanedTranslation() {
        String first = raveText();
        assertTrue(first, first.matches(SENTENCES));
        assertEquals("en", requests().get(0).get("lang"));
        // 125 is the default text length, so the generated text sent for translation has the
        // stored length.
        assertEquals(125, requests().get(0).get("text").length());

        // No idle follows this click, so the overlay is checked before the queued work has run.
        root.findViewById(R.id.btnGenerate).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlGenerating).getVisibility());
        idle();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.rlGenerating).getVisibility());
        // One request from the start and one from this click.
        assertEquals(2, requests().size());
        assertNotEquals(first, raveText());
        assertTrue(raveText().matches(SENTENCES));
    }

    @Test
    public void chineseGoesThroughEnglish() {
        SettingsManager.getInstance().setString(R.string.pref_rave_language, "zh");
        click(R.id.btnGenerate);

        // Chinese takes two passes: the generated text goes to English first, then the English
        // sentences go to Chinese.
        assertEquals("en", requests().get(1).get("lang"));
        assertEquals("zh", requests().get(2).get("lang"));
        assertTrue(requests().get(2).get("text").matches(SENTENCES));
        // The result holds only ideographs and the Chinese full stop.
        assertTrue(raveText(), raveText().matches("[\\p{IsIdeographic}。]+"));
    }

    @Test
    public void failedTranslationKeepsRave() {
        String rave = raveText();

        // the service refuses the direction
        SettingsManager.getInstance().setString(R.string.pref_rave_language, "xyz");
        click(R.id.btnGenerate);
        // The old rave stays and the overlay is hidden again.
        assertEquals(rave, raveText());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.rlGenerating).getVisibility());

        // no rave language stored yet
        SettingsManager.getInstance().setString(R.string.pref_rave_language, null);
        click(R.id.btnGenerate);
        assertEquals(rave, raveText());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.rlGenerating).getVisibility());

        // the second pass into Chinese fails
        SettingsManager.getInstance().setString(R.string.pref_rave_language, "zh");
        root.findViewById(R.id.btnGenerate).performClick();
        AppLauncher.translator.stop();
        idle();
        assertEquals(rave, raveText());

        // no server answers
        SettingsManager.getInstance().setString(R.string.pref_rave_language, "de");
        click(R.id.btnGenerate);
        assertEquals(rave, raveText());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.rlGenerating).getVisibility());
    }

    @Test
    public void speakReadsRaveAtStoredSpeed() {
        // The speed is set directly in settings and taken up on the next speak.
        SettingsManager.getInstance().setFloat(R.string.pref_speech_speed, 1.5f);
        assertTrue(root.findViewById(R.id.btnSpeak).isEnabled());
        click(R.id.btnSpeak);

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(raveText(), shadowOf(tts).getLastSpokenText());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
        assertEquals(1.5f, SpeechManager.getInstance().getSpeechRate(), 0);

        // a language that the engine lacks
        SettingsManager.getInstance().setString(R.string.pref_rave_language, "ru");
        // prepareDevice registered speech languages only for en, de, fr and zh, so after a ru rave
        // is generated the speak button is disabled.
        click(R.id.btnGenerate);
        assertFalse(root.findViewById(R.id.btnSpeak).isEnabled());
    }

    @Test
    public void favoriteIsStoredKeptOnRecreateAndRemoved() {
        String rave = raveText();
        click(R.id.btnFavorite);
        // The stored favorite carries the rave's text and the language it was made in.
        List<DMRave> stored = DBManager.getInstance().runRequest(DBRequestFactory.getFavoriteRaves()).getAllModels();
        assertEquals(1, stored.size());
        assertEquals(rave, stored.get(0).text);
        assertEquals("en", stored.get(0).language);
        assertTrue(root.findViewById(R.id.btnFavorite).isSelected());

        // Recreating the activity keeps the shown rave and its selected favorite state; root must
        // be read again from the controller.
        controller.recreate();
        root = controller.get();
        idle();
        assertEquals(rave, raveText());
        assertTrue(root.findViewById(R.id.btnFavorite).isSelected());

        // A second tap removes the favorite from the database and clears the button.
        click(R.id.btnFavorite);
        assertTrue(DBManager.getInstance().runRequest(DBRequestFactory.getFavoriteRaves()).getAllModels().isEmpty());
        assertFalse(root.findViewById(R.id.btnFavorite).isSelected());
    }

    @Test
    public void shareOpensChooserForTextSend() {
        click(R.id.btnShare);

        // Sharing starts a chooser wrapping a plain-text send whose body starts with the rave and
        // ends with the app's store page address.
        Intent chooser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith(raveText()));
        assertTrue(body.endsWith("https://play.google.com/store/apps/details?id=com.briverix.raveme"));
    }
}
