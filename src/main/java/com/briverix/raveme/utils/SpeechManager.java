/*
 * Shares one Android TextToSpeech engine across the app as a single instance. initialize starts
 * the engine, which reports back later. When onInit arrives, the manager collects the languages
 * the engine can speak, picks a default, marks itself ready and tells the registered TTSListeners,
 * which also hear about each finished utterance. On the first start, supportsLanguage and
 * setLanguage return false until onInit fills the language list. deinitialize stops and releases
 * the engine and clears the ready flag.
 */
package com.briverix.raveme.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SpeechManager implements TextToSpeech.OnInitListener {
    private static final String TAG = "SpeechManager";

    private static SpeechManager instance;

    private Context context;
    private TextToSpeech mTTS;

    /**
     * Holds lowercase language codes such as "en"; it is refilled on every successful onInit and
     * kept after deinitialize.
     */
    private ArrayList<String> availableLanguages = new ArrayList<>();
    private String currentLanguage;
    private boolean ttsInitialized;
    /**
     * Keyed by names the owners pick; each listener gets the init callback and every
     * utterance-completed callback.
     */
    private HashMap<String, TTSListener> initListeners = new HashMap<>();

    private float speechRate = 1.0f;

    private SpeechManager() {
    }



    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return  instance;
    }

    public void initialize(Context context) {
        this.context = context;
        // An engine still starting, as when a recreated splash calls again, is replaced, so only
        // one onInit arrives.
        if (mTTS != null) {
            mTTS.shutdown();
        }
        mTTS = new TextToSpeech(context, this);

        // The engine reports completion only for utterances that carry an utterance id, which
        // speak supplies.
        mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                callOnUtteranceCompletedListeners();
            }
        });
    }

    public void deinitialize() {
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }
        // The language list and the current language stay as they were; only the ready flag is
        // reset.
        ttsInitialized = false;
    }

    public boolean isInitialized() {
        return (this.mTTS != null && this.ttsInitialized);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Log.e(TAG, "TextToSpeech initialization error: " + String.valueOf(status));
            // Listeners are told on failure too, with ttsInitialized still false, so they must
            // check isInitialized to tell the two cases apart.
            callOnInitListeners();
        } else {
            Locale[] locales = Locale.getAvailableLocales();
            availableLanguages.clear();
            for(Locale locale : locales) {
                int res = mTTS.isLanguageAvailable(locale);
                // A locale counts only when the result is exactly LANG_COUNTRY_AVAILABLE; a locale
                // available by its language alone is skipped.
                if(res==TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    String lang = locale.getLanguage();
                    if (!availableLanguages.contains(lang)) {
                        availableLanguages.add(lang.toLowerCase());
                    }
                }
            }

            // The fallback order is the device language, then "en", then the first language
            // collected. For example, a German device whose engine lacks German but has English
            // ends up on "en".
            Locale current = context.getResources().getConfiguration().locale;
            boolean success = setLanguage(current.getLanguage());
            if (!success) {
                success = setLanguage("en");

                if (!success && !availableLanguages.isEmpty()) {
                    String lang = availableLanguages.get(0);
                    success = setLanguage(lang);
                }
            }

            // The ready flag is set even when no language could be chosen, and currentLanguage is
            // then left as it was.
            ttsInitialized = true;
            callOnInitListeners();
        }
    }

    protected void callOnInitListeners() {
        for(String key : initListeners.keySet()) {
            TTSListener listener = initListeners.get(key);
            listener.onTTSInit(this);
        }
    }

    protected void callOnUtteranceCompletedListeners() {
        for(String key : initListeners.keySet()) {
            TTSListener listener = initListeners.get(key);
            listener.onUtteranceCompleted(this);
        }
    }

    public boolean speak(String text) {
        boolean success = false;

        if (mTTS != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utterance");
            // QUEUE_FLUSH drops anything queued or being spoken, so each call replaces the
            // utterance before it.
            int result = mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, params);

            if (result == TextToSpeech.SUCCESS) {
                success = true;
            }
        }

        return success;
    }

    public boolean stop() {
        boolean success = false;

        if (mTTS != null) {
            int result = mTTS.stop();
            if (result == TextToSpeech.SUCCESS) {
                success = true;
            }
        }

        return success;
    }

    public boolean isSpeaking() {
        return (this.mTTS == null? false : this.mTTS.isSpeaking());
    }


    public List<String> getAvailableLanguages() {
        return this.availableLanguages;
    }

    public String getLanguage() {
        return this.currentLanguage;
    }

    public boolean setLanguage(String language) {
        boolean success = false;

        if (mTTS != null && this.supportsLanguage(language)) {

            // Asking for the current language returns true without calling the engine.
            if (currentLanguage != null && language.equals(currentLanguage)) {
                success = true;
            } else {
                // The locale carries no country, so the engine picks the variant.
                Locale locale = new Locale(language);
                int result = mTTS.setLanguage(locale);

                if (result == TextToSpeech.LANG_MISSING_DATA ||
                        result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TAG, "Language is not supported");
                } else {
                    currentLanguage = language;
                    success = true;
                }
            }
        }

        return success;
    }

    public boolean supportsLanguage(String language) {
        // Lowercasing lets "EN" match the stored "en".
        language = language.toLowerCase();
        return this.availableLanguages.contains(language);
    }

    public float getSpeechRate() {
        return this.speechRate;
    }


    public boolean setSpeechRate(float rate) {
        boolean success = false;

        if (mTTS != null) {
            int result = mTTS.setSpeechRate(rate);
            if (result == TextToSpeech.SUCCESS) {
                // The cached rate changes only when the engine accepts the new one, so
                // getSpeechRate returns the last accepted value.
                this.speechRate = rate;
                success = true;
            }
        }

        return success;
    }

    public void addInitListener(String key, TTSListener listener) {
        initListeners.put(key, listener);
    }

    public void removeInitListener(String key) {
        initListeners.remove(key);
    }


    public static int getMaxSpeechLength() {
        // Engines before API 18 offer no way to ask for a length limit, so no limit is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return Integer.MAX_VALUE;
        }

        return TextToSpeech.getMaxSpeechInputLength();
    }

    /**
     * Both callbacks do nothing by default, so a subclass overrides only the ones it needs.
     */
    public static abstract class TTSListener {
        public void onTTSInit(SpeechManager sender) {
        }

        public void onUtteranceCompleted(SpeechManager sender) { }
    }
}
