package com.briverix.raveme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.ui.RootActivity;
import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;
import com.briverix.raveme.utils.TranslationTask;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

import stubs.TranslatorServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, with Robolectric as the device: the translator stand-in on
 * loopback, a few speech languages, the manifest's launcher activity, then the Generator screen.
 * The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static TranslatorServer translator;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        RootActivity root = startApp().get();
        EditText text = root.findViewById(R.id.txtGeneratedText);
        System.out.println("Screen: " + root.getTitle());
        System.out.println("Rave: " + text.getText());
        translator.stop();
    }

    /**
     * The device's part: the translator, the speech engine and its languages, and AsyncTask run
     * in line; the app's singletons start anew.
     */
    static void prepareDevice() throws Exception {
        translator = TranslatorServer.start();
        System.setProperty(TranslationTask.API_URL_PROPERTY, translator.url());
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY, Locale.FRANCE, Locale.CHINA}) {
            ShadowTextToSpeech.addLanguageAvailability(new Locale(locale.getLanguage(), locale.getCountry(), "x"));
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Class<?> singleton : new Class<?>[]{SpeechManager.class, SettingsManager.class, DBManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
    }

    /**
     * Launches the manifest's launcher activity, answers the speech engine's init, lets the splash
     * pass and returns the activity it opens.
     */
    public static ActivityController<RootActivity> startApp() throws Exception {
        prepareDevice();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<?> splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, next).setup();
        shadowOf(getMainLooper()).idle();
        return root;
    }
}
