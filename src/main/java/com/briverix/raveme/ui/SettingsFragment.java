/*
 * Shows three controls for the rave language, the text length and the speech speed, fills them
 * from SettingsManager and writes each change straight back to it. onCreateView maps the stored
 * values onto control positions and only then attaches the fragment as listener, so opening the
 * screen stores nothing. Afterwards onItemSelected maps a spinner position to a LANGUAGES code,
 * and onProgressChanged turns a bar position back into a length or a speed. Both labels are
 * refreshed from the stored values after every bar change.
 */
package com.briverix.raveme.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverix.raveme.R;
import com.briverix.raveme.utils.SettingsManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * Sets the rave language, the text length and the speech speed that the other screens read
 * through SettingsManager.
 */
public class SettingsFragment extends AdFragment implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The languages a rave can be translated into and spoken in.
     */
    public static final String[] LANGUAGES = {"en", "de", "es", "fr", "it", "ru", "zh"};

    /**
     * Text length bounds: the bar runs from 0 to their difference, 475, and position p stands for
     * p + 25, so the default 125 sits at position 100.
     */
    private static final int MIN_TEXT_LENGTH = 25;
    private static final int MAX_TEXT_LENGTH = 500;
    /**
     * The speech speed bar counts tenths, from 0.5 to 2.0.
     */
    private static final int MIN_SPEECH_SPEED = 5;
    /**
     * Position p of the speed bar is (p + 5) / 10, so the bar's max of 15 gives 2.0 and position
     * 10 gives 1.5.
     */
    private static final int MAX_SPEECH_SPEED = 20;

    /**
     * Kept as fields so refreshLabels can update both labels from the bar callbacks, which are
     * handed only the bar that moved.
     */
    private TextView txtTextLength;
    private TextView txtSpeechSpeed;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // About half the calls to AdFragment.showFullscreenAd show an ad once one is loaded; this
        // is set after super.onCreate, which has already started the first ad load.
        this.adRatio = 0.5f;
        // Screen name that AdFragment.onResume reports on each resume.
        this.fragmentName = "Settings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        Spinner spLanguage = view.findViewById(R.id.spLanguage);
        SeekBar sbTextLength = view.findViewById(R.id.sbTextLength);
        SeekBar sbSpeechSpeed = view.findViewById(R.id.sbSpeechSpeed);
        this.txtTextLength = view.findViewById(R.id.txtTextLength);
        this.txtSpeechSpeed = view.findViewById(R.id.txtSpeechSpeed);

        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            // Names come out in the device's own language and in LANGUAGES order, so a spinner
            // position is also an index into LANGUAGES.
            names[i] = new Locale(LANGUAGES[i]).getDisplayLanguage();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLanguage.setAdapter(adapter);

        // The controls open on the stored values before their listeners are set.
        SettingsManager settingsMgr = SettingsManager.getInstance();
        String language = settingsMgr.getString(R.string.pref_rave_language, null);
        // A stored code missing from LANGUAGES, or none at all, gives -1 and leaves the spinner on
        // its first entry; passing false selects without animation.
        int languageIndex = Arrays.asList(LANGUAGES).indexOf(language);
        if (languageIndex >= 0) {
            spLanguage.setSelection(languageIndex, false);
        }

        int length = settingsMgr.getInt(R.string.pref_text_length, 125);
        sbTextLength.setMax(MAX_TEXT_LENGTH - MIN_TEXT_LENGTH);
        sbTextLength.setProgress(length - MIN_TEXT_LENGTH);

        float speed = settingsMgr.getFloat(R.string.pref_speech_speed, 1.0f);
        sbSpeechSpeed.setMax(MAX_SPEECH_SPEED - MIN_SPEECH_SPEED);
        // The speed is rounded to the nearest tenth before placing the bar: 1.0 gives round(10) -
        // 5 = 5, and 1.26 would give 13 - 5 = 8.
        sbSpeechSpeed.setProgress(Math.round(speed * 10) - MIN_SPEECH_SPEED);

        // The labels start from the values as read, not from the rounded bar positions.
        refreshLabels(length, speed);

        spLanguage.setOnItemSelectedListener(this);
        sbTextLength.setOnSeekBarChangeListener(this);
        sbSpeechSpeed.setOnSeekBarChangeListener(this);

        return view;
    }

    private void refreshLabels(int length, float speed) {
        this.txtTextLength.setText(getString(R.string.text_length, length));
        this.txtSpeechSpeed.setText(getString(R.string.speech_speed, speed));
    }

    // region --- ----- --- EVENT HANDLERS --- ----- ---

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes LANGUAGES directly because the adapter's names were built in that
        // order.
        SettingsManager.getInstance().setString(R.string.pref_rave_language, LANGUAGES[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * fromUser is not checked, so setProgress calls made in code after onCreateView are stored as
     * well.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SettingsManager settingsMgr = SettingsManager.getInstance();
        // Only the two bars get this listener, so any id other than the length bar is the speed
        // bar.
        if (seekBar.getId() == R.id.sbTextLength) {
            // Position 25 stores 25 + 25 = 50.
            settingsMgr.setInt(R.string.pref_text_length, progress + MIN_TEXT_LENGTH);
        } else {
            // Position 10 stores (10 + 5) / 10 = 1.5.
            settingsMgr.setFloat(R.string.pref_speech_speed, (progress + MIN_SPEECH_SPEED) / 10f);
        }

        // Both values are read back with the same defaults as onCreateView, so the label of the
        // bar that did not move keeps showing its stored value.
        refreshLabels(settingsMgr.getInt(R.string.pref_text_length, 125),
                settingsMgr.getFloat(R.string.pref_speech_speed, 1.0f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // endregion
}
