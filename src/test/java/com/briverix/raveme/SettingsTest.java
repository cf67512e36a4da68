/*
 * Changes all three settings through the Settings screen's controls and checks that they are
 * stored, then that the next rave request and the speech use them.
 */
package com.briverix.raveme;

import android.widget.SeekBar;
import android.widget.Spinner;

import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsChangeNextRaveAndSpeech() {
        // The controls are set in code; onProgressChanged ignores fromUser, so these changes are
        // stored too. Spinner position 1 is de, length position 25 is 25 + 25 = 50, and speed
        // position 10 is (10 + 5) / 10 = 1.5.
        menu(R.id.action_settings);
        ((Spinner) root.findViewById(R.id.spLanguage)).setSelection(1);
        ((SeekBar) root.findViewById(R.id.sbTextLength)).setProgress(25);
        ((SeekBar) root.findViewById(R.id.sbSpeechSpeed)).setProgress(10);
        idle();

        SettingsManager settings = SettingsManager.getInstance();
        assertEquals("de", settings.getString(R.string.pref_rave_language, null));
        assertEquals(50, settings.getInt(R.string.pref_text_length, 0));
        assertEquals(1.5f, settings.getFloat(R.string.pref_speech_speed, 0), 0);

        menu(R.id.action_generator);
        // Request 0 came from the start; returning to the Generator made request 1 with the new
        // language and length.
        Map<String, String> request = AppLauncher.translator.requests.get(1);
        assertEquals("de", request.get("lang"));
        assertEquals(50, request.get("text").length());

        click(R.id.btnSpeak);
        assertEquals(1.5f, SpeechManager.getInstance().getSpeechRate(), 0);
    }
}
