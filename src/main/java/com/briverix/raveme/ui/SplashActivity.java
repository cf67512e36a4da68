/*
 * Shows a splash screen while it prepares the shared database, settings and text-to-speech
 * managers. Database and settings finish synchronously, while speech may finish later through its
 * init callback. Each step sets its flag and calls checkAllIsInited. Once all three flags are set,
 * that method opens RootActivity after a one-second delay. The speech callback also picks and
 * stores the rave language when none is saved yet.
 */
package com.briverix.raveme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.briverix.raveme.R;
import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    /**
     * Key for the speech init listener, removed again in onDestroy.
     */
    private static final String TTS_LISTENER_KEY = "act_root";

    /**
     * Completion flags for the three start-up steps.
     */
    private boolean dataBaseInited;
    private boolean settingsInited;
    private boolean speechInited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Each of the three steps calls checkAllIsInited, and only the call that sees all three
        // flags set moves on. A recreated splash runs them again, as its flags start unset.
        initSpeechManager();
        initSettings();
        initDatabase();
    }

    @Override
    public void onBackPressed() {
        // Do not exit.
    }

    @Override
    public void onDestroy() {
        SpeechManager speechMgr = SpeechManager.getInstance();
        speechMgr.removeInitListener(TTS_LISTENER_KEY);

        super.onDestroy();
    }

    private void initDatabase() {
        DBManager dbm = DBManager.getInstance();
        if (!dbm.isInitialized()) {
            // The context and the create-tables script are set on the manager before initialize()
            // is called; a manager that is already initialized is left as it is.
            dbm.context = getBaseContext();
            dbm.createTablesScriptResourceId = R.raw.create_tables;
            dbm.initialize();
        }

        this.dataBaseInited = true;
        checkAllIsInited();
    }

    private void initSettings() {
        SettingsManager sm = SettingsManager.getInstance();
        // The initializer supplies the defaults: text length 125 and speech speed 1.0.
        sm.initialize(getApplicationContext(), new SettingsManager.SettingsManagerInitializer() {
            @Override
            public void initialize(SettingsManager sm) {
                sm.setInt(R.string.pref_text_length, 125);
                sm.setFloat(R.string.pref_speech_speed, 1.0f);
            }
        });

        this.settingsInited = true;
        checkAllIsInited();
    }

    private void initSpeechManager() {
        // SpeechManager initializes asynchronously; wait for its init callback.
        SpeechManager sm = SpeechManager.getInstance();
        // When speech is already initialized, this step completes at once.
        if (!sm.isInitialized()) {
            sm.addInitListener(TTS_LISTENER_KEY, new SpeechManager.TTSListener() {

                @Override
                public void onTTSInit(SpeechManager sender) {
                    SettingsManager settingsMgr = SettingsManager.getInstance();
                    String language = settingsMgr.getString(R.string.pref_rave_language, null);
                    // A stored language is applied to the speech engine. Otherwise the device
                    // locale's language is used if SettingsFragment.LANGUAGES lists it, else the
                    // engine's current language, and that choice is stored. Example: a device
                    // language missing from the list leads to the engine's language being saved.
                    if (language != null) {
                        sender.setLanguage(language);
                    } else {
                        List<String> languages = Arrays.asList(SettingsFragment.LANGUAGES);
                        Locale locale = getResources().getConfiguration().locale;
                        language = locale.getLanguage();
                        if (!languages.contains(language)) {
                            language = sender.getLanguage();
                        }
                        settingsMgr.setString(R.string.pref_rave_language, language);
                    }

                    float speed = settingsMgr.getFloat(R.string.pref_speech_speed, 1.0f);
                    // The stored speed is applied, falling back to 1.0.
                    sender.setSpeechRate(speed);

                    speechInited = true;
                    checkAllIsInited();
                }
            });

            // The listener is added before initialize is called, so the init callback is not
            // missed.
            sm.initialize(getApplicationContext());
        } else {
            this.speechInited = true;
            checkAllIsInited();
        }
    }

    private void checkAllIsInited() {
        // The Handler is bound to the calling thread's looper, and the start is delayed by 1000
        // ms.
        if (this.dataBaseInited && this.settingsInited && this.speechInited) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A splash destroyed meanwhile, as on rotation, leaves the start to its new
                    // instance.
                    if (isDestroyed()) {
                        return;
                    }
                    Intent intent = new Intent(SplashActivity.this, RootActivity.class);
                    // Opens the root screen without a transition animation.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }, 1000);
        }
    }
}
