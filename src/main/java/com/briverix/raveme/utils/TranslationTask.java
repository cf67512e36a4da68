package com.briverix.raveme.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Translates one text through the Yandex Translate API (v1.5, JSON "translate") on a background
 * thread and hands the first translated text to the listener on the UI thread, or null when the
 * call fails.
 */
public class TranslationTask extends AsyncTask<String, Void, String> {

    /**
     * A system property of this name replaces the service address, e.g. with a local stand-in.
     */
    public static final String API_URL_PROPERTY = "raveme.translator.url";
    private static final String API_URL = "https://translate.yandex.net/api/v1.5/tr.json/translate";

    private String apiKey;
    private String language;
    private OnTranslatedListener listener;

    /**
     * language is the target language code, e.g. "en".
     */
    public TranslationTask(String apiKey, String language) {
        this.apiKey = apiKey;
        this.language = language;
    }

    public void execute(String text, OnTranslatedListener listener) {
        this.listener = listener;
        execute(text);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String body = "key=" + URLEncoder.encode(apiKey, "UTF-8")
                    + "&text=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&lang=" + URLEncoder.encode(language, "UTF-8");

            URL url = new URL(System.getProperty(API_URL_PROPERTY, API_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            in.close();

            // {"code": 200, "lang": "zh-en", "text": ["..."]}
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            return json.getJSONArray("text").getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        this.listener.onTranslationFinished(this, text);
    }

    public interface OnTranslatedListener {
        /**
         * text is null when the translation failed.
         */
        void onTranslationFinished(TranslationTask sender, String text);
    }
}
