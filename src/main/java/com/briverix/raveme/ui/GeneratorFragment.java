/*
 * Creates random text, translates it into the chosen language, and lets the user speak, favorite
 * and share the result. The current text lives in the rave field. onResume fills it from the
 * database when a favorite id was passed or saved, generates a new one when the text box is empty,
 * or otherwise redraws it. generateRave runs the generator, then one or two TranslationTask
 * passes, and stores a new DMRave that refreshRave puts on screen. switchFavorite adds or deletes
 * that rave through an async database request. A nonzero rave.id marks a stored favorite, and the
 * generating flag keeps generation runs from overlapping while the progress overlay shows.
 */
package com.briverix.raveme.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.briverix.raveme.R;
import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.data.DBRequest;
import com.briverix.raveme.data.DBRequestFactory;
import com.briverix.raveme.data.DBRequestListener;
import com.briverix.raveme.data.DBResponse;
import com.briverix.raveme.data.DMRave;
import com.briverix.raveme.utils.RaveGenerator;
import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;
import com.briverix.raveme.utils.TranslationTask;

import java.util.List;

public class GeneratorFragment extends AdFragment implements View.OnClickListener {

    /**
     * Key for both the speech listener and the settings change listener; onDestroy removes both by
     * it.
     */
    private static final String TTS_LISTENER_KEY = "frag_generate";
    /**
     * Bundle key for the favorite id, used in the fragment arguments and in the saved instance
     * state.
     */
    private static final String ARG_FAVORITE_ID = "favoriteId";
    /**
     * Key handed to every TranslationTask created here.
     */
    private final static String YANDEX_TRANSLATOR_API_KEY = "YOUR_YANDEX_TRANSLATOR_API_KEY";
    private final static String ENGLISH_LANGUAGE = "en";
    /**
     * Language code that triggers two-step translation through ENGLISH_LANGUAGE.
     */
    private final static String CHINESE_LANGUAGE = "zh";

    /**
     * Id of the favorite to show; 0 means none, so a new rave is generated instead.
     */
    private long favoriteId;
    private RaveGenerator generator;
    /**
     * Rave on screen, or null until the first load or generation finishes; its id is 0 unless it
     * is stored as a favorite.
     */
    private DMRave rave;
    private EditText txtGeneratedText;
    private ImageButton btnGenerate;
    private ImageButton btnSpeak;
    private ImageButton btnFavorite;
    private ImageButton btnShare;
    private RelativeLayout rlGenerating;
    /**
     * True from the start of generateRave until its last translation callback; it blocks
     * concurrent runs and drives the overlay.
     */
    private boolean generating;

    /**
     * An id of 0 opens the screen for a fresh rave; any other id loads that favorite.
     */
    public static GeneratorFragment newInstance(long favoriteId) {
        GeneratorFragment fragment = new GeneratorFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FAVORITE_ID, favoriteId);
        fragment.setArguments(args);
        return fragment;
    }

    public GeneratorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.adRatio = 0.5f;
        this.fragmentName = "Generator";
        this.generator = new RaveGenerator();

        // The arguments are read first, and saved state is used only when they hold 0. Example:
        // the screen opens with 0, the user favorites a rave that gets id 7, and the screen is
        // recreated; the arguments still give 0, the saved state gives 7, and favorite 7 is
        // loaded.
        if (getArguments() != null) {
            this.favoriteId = getArguments().getLong(ARG_FAVORITE_ID);
        }

        if (savedInstanceState != null && favoriteId == 0) {
            this.favoriteId = savedInstanceState.getLong(ARG_FAVORITE_ID);
        }

        SpeechManager speechMgr = SpeechManager.getInstance();
        // The listener may fire before onCreateView has bound btnShare, hence the null check.
        speechMgr.addInitListener(TTS_LISTENER_KEY, new SpeechManager.TTSListener() {
            @Override
            public void onTTSInit(SpeechManager sender) {
                // Sharing is enabled only once speech is initialized.
                if (btnShare != null) btnShare.setEnabled(sender.isInitialized());
            }

            @Override
            public void onUtteranceCompleted(SpeechManager sender) {
                showFullscreenAd();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a stored favorite's id is saved, so recreation can reload it; unsaved generated
        // text is not kept here.
        if (this.rave != null && this.rave.id != 0) {
            outState.putLong(ARG_FAVORITE_ID, rave.id);
        }
    }

    @Override
    public void onDestroy() {
        SpeechManager speechMgr = SpeechManager.getInstance();
        speechMgr.removeInitListener(TTS_LISTENER_KEY);

        SettingsManager settingsMgr = SettingsManager.getInstance();
        // Also removes the one-shot language listener that generateInitialRave may still have
        // pending.
        settingsMgr.removeChangeListener(TTS_LISTENER_KEY);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_generator, container, false);

        this.txtGeneratedText = view.findViewById(R.id.txtGeneratedText);
        this.rlGenerating = view.findViewById(R.id.rlGenerating);
        this.btnGenerate = view.findViewById(R.id.btnGenerate);
        this.btnSpeak = view.findViewById(R.id.btnSpeak);
        this.btnFavorite = view.findViewById(R.id.btnFavorite);
        this.btnShare = view.findViewById(R.id.btnShare);

        // A single onClick serves all four buttons and dispatches by view id.
        this.btnGenerate.setOnClickListener(this);
        this.btnSpeak.setOnClickListener(this);
        this.btnFavorite.setOnClickListener(this);
        this.btnShare.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        SpeechManager speechMgr = SpeechManager.getInstance();
        // Stops speech when the screen leaves the foreground.
        speechMgr.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        SpeechManager speechMgr = SpeechManager.getInstance();
        // Speech state is read again, since initialization may have finished while the screen was
        // paused or before its views existed.
        this.btnShare.setEnabled(speechMgr.isInitialized());

        // There are three cases. With no rave and a favorite id, the favorite is loaded. With no
        // rave, no id and an empty text box, a new rave is generated. With an existing rave, it is
        // redrawn. Text already in the box is never replaced by a new generation here.
        if (rave == null) {
            if (this.favoriteId != 0) {
                fetchFavoriteRave();
            } else {
                if (this.txtGeneratedText.getText().toString().isEmpty()) {
                    generateInitialRave();
                }
            }
        } else {
            refreshRave();
        }

        // Overlay visibility is restored from the flag, because a rebuilt view starts from the
        // layout's default.
        this.rlGenerating.setVisibility(this.generating ? View.VISIBLE : View.INVISIBLE);
    }

    // region --- ----- --- DATABASE OPERATIONS --- ----- ---

    private void fetchFavoriteRave() {
        // Loads the favorite by id; the callback keeps only the first model returned.
        DBRequest request = DBRequestFactory.getFavoriteRave(this.favoriteId);
        request.listener = new DBRequestListener() {
            @Override
            public void requestDidFinish(DBRequest request, DBResponse response) {
                List<DMRave> raves = (response != null ? response.getAllModels() : null);
                // A failed or empty result leaves rave null and the screen unchanged.
                if (raves != null && !raves.isEmpty()) {
                    // rave is assigned on the callback's thread, and only the view update is
                    // posted to the UI thread.
                    rave = raves.get(0);
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRave();
                            }
                        });
                    }
                }
            }
        };

        DBManager.getInstance().runRequestAsync(request);
    }

    private void generateInitialRave() {
        // Generation needs the rave language, which SplashActivity stores in its speech init
        // callback; when it is already set, generation starts at once.
        SettingsManager settingsMgr = SettingsManager.getInstance();
        String language = settingsMgr.getString(R.string.pref_rave_language, null);
        if (language != null) {
            generateRave();
        } else {
            // Wait until the rave language setting is stored, then generate once.
            settingsMgr.addChangeListener(TTS_LISTENER_KEY, new SettingsManager.PropertyChangeListener() {
                @Override
                public void onPropertyChanged(SettingsManager sender, String key) {
                    // Generation runs only for the language key. The listener removes itself then,
                    // so it fires at most once.
                    if (getString(R.string.pref_rave_language).equals(key)) {
                        generateRave();
                        SettingsManager settingsMgr = SettingsManager.getInstance();
                        settingsMgr.removeChangeListener(TTS_LISTENER_KEY);
                    }
                }
            });
        }
    }

    // endregion

    // region --- ----- --- UI Helpers --- ----- ---

    private void refreshRave() {
        // Does nothing while there is no rave.
        if (rave != null) {
            this.txtGeneratedText.setText(rave.text);
            // The selected state marks a stored favorite, which means a nonzero id.
            this.btnFavorite.setSelected(rave.id != 0);

            SpeechManager speechMgr = SpeechManager.getInstance();
            // Speaking is possible only when the speech manager supports the rave's language.
            this.btnSpeak.setEnabled(speechMgr.supportsLanguage(rave.language));
        }
    }

    // endregion

    // region --- ----- --- EVENT HANDLERS --- ----- ---

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnGenerate) {
            generateRave();
        } else if (id == R.id.btnSpeak) {
            speakText();
        } else if (id == R.id.btnFavorite) {
            switchFavorite();
        } else if (id == R.id.btnShare) {
            shareRave();
        }
    }

    private void generateRave() {
        // A tap while a run is pending is ignored.
        if (this.generating) {
            return;
        }

        this.generating = true;
        this.rlGenerating.setVisibility(View.VISIBLE);

        SettingsManager settingsMgr = SettingsManager.getInstance();
        // Length falls back to 125, the same default SplashActivity writes.
        int length = settingsMgr.getInt(R.string.pref_text_length, 125);
        final String language = settingsMgr.getString(R.string.pref_rave_language, null);

        // The text is produced first and then translated into the target language.
        String text = generator.generate(length);

        // Chinese is reached through English as an intermediate language.
        final boolean doubleTranslation = CHINESE_LANGUAGE.equals(language);
        // Example: with "zh" the first pass targets "en" and the second "zh"; any other code gets
        // a single pass straight to that code.
        final String translationLanguage = doubleTranslation ? ENGLISH_LANGUAGE : language;

        TranslationTask translateTask = new TranslationTask(YANDEX_TRANSLATOR_API_KEY, translationLanguage);
        translateTask.execute(text, new TranslationTask.OnTranslatedListener() {
            @Override
            public void onTranslationFinished(TranslationTask sender, String text) {
                // An empty or failed first pass ends the run and keeps the current rave.
                if (text == null || text.isEmpty()) {
                    generating = false;
                    rlGenerating.setVisibility(View.INVISIBLE);
                    return;
                }

                // Cleanup runs on the first pass's output, before any second pass.
                text = generator.cleanupTranslatedRave(text);

                if (doubleTranslation) {
                    // The second pass translates the cleaned English text into the final language
                    // captured above.
                    TranslationTask translateTask = new TranslationTask(YANDEX_TRANSLATOR_API_KEY, language);
                    translateTask.execute(text, new TranslationTask.OnTranslatedListener() {
                        @Override
                        public void onTranslationFinished(TranslationTask sender, String text) {
                            generating = false;
                            rlGenerating.setVisibility(View.INVISIBLE);
                            // A failed second pass keeps the current rave too.
                            if (text == null || text.isEmpty()) {
                                return;
                            }

                            // The new rave has no id, so it shows as not favorited until it is
                            // stored.
                            rave = new DMRave(text, language);
                            refreshRave();
                        }
                    });
                } else {
                    // On the single-pass path, the flag and overlay are cleared before the new
                    // rave is shown.
                    generating = false;
                    rlGenerating.setVisibility(View.INVISIBLE);

                    rave = new DMRave(text, language);
                    refreshRave();
                }
            }
        });

        // The event is sent when generation starts, whatever the translations later return.
        sendEvent(getResources().getString(R.string.analytics_category), "generate");
    }

    private void speakText() {
        // Requires a rave with non-empty text.
        if (rave != null && !rave.text.isEmpty()) {
            SettingsManager settingsMgr = SettingsManager.getInstance();
            float speed = settingsMgr.getFloat(R.string.pref_speech_speed, 1.0f);

            SpeechManager speechMgr = SpeechManager.getInstance();
            // Stops any current utterance first; speed falls back to 1.0.
            speechMgr.stop();
            speechMgr.setLanguage(rave.language);
            speechMgr.setSpeechRate(speed);
            speechMgr.speak(rave.text);

            sendEvent(getResources().getString(R.string.analytics_category), "speak");
        }
    }

    private void switchFavorite() {
        if (rave != null) {
            // Captured before the request, so the callback and the analytics event both use the
            // state at tap time.
            boolean wasFavorite = rave.id != 0;

            DBRequest request;
            if (wasFavorite) {
                // A removal deletes by id; an add stores the whole rave.
                request = DBRequestFactory.removeFavoriteRave(rave.id);
            } else {
                request = DBRequestFactory.addFavoriteRave(rave);
            }

            request.listener = new DBRequestListener() {
                @Override
                public void requestDidFinish(DBRequest request, DBResponse response) {
                    // Only a removal changes rave here, resetting its id to 0 so the button shows
                    // as unselected; the callback runs without checking the response.
                    if (wasFavorite) {
                        rave.id = 0;
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRave();
                            }
                        });
                    }
                }
            };
            DBManager.getInstance().runRequestAsync(request);

            // The event is sent when the request starts, not when it completes.
            sendEvent(getResources().getString(R.string.analytics_category), wasFavorite ? "fav_rem" : "fav_add");
        }
    }

    private void shareRave() {
        // Nothing is shared for a missing or empty rave.
        if (rave != null && !rave.text.isEmpty()) {
            String appPkgName = getActivity().getPackageName();
            String appUrl = "https://play.google.com/store/apps/details?id=" + appPkgName;
            // The body is the rave text, a blank line, then a line with the store link built from
            // this app's package name.
            String shareBody = rave.text + "\n\nRave Me! on Google Play: " + appUrl;

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Rave Me!");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

            // The chooser lets the user pick the target app each time.
            startActivity(Intent.createChooser(sharingIntent, "Rave Me!"));

            sendEvent(getResources().getString(R.string.analytics_category), "share");
        }
    }

    // endregion
}
