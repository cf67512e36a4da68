/*
 * Keeps one private SharedPreferences file behind a single shared instance, with typed getters and
 * setters. Each of them can also take a string resource id, which is turned into the key.
 * initialize must run before use: until then, getters return the caller's default and setters
 * return false. Each setter commits at once and then tells every registered listener which key
 * changed.
 */
package com.briverix.raveme.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SettingsManager {
    private static SettingsManager instance;

    private Context context;

    private static final String PREFERENCES_NAME = "shared";
    private static final String PROPERTY_INITIALIZED = "initialized";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Listeners are keyed by a name the owner picks, not by property. Adding under a name already
     * in use replaces the earlier listener, and each listener hears about changes to every key.
     */
    private HashMap<String, PropertyChangeListener> changeListeners = new HashMap<>();


    private SettingsManager() {

    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }

        return instance;
    }

    /**
     * On a first run the initializer writes default values through this object, which works
     * because prefs and prefsEditor are already set. The flag is stored last, so if the
     * initializer throws it runs again on the next start.
     */
    public void initialize(Context context, SettingsManagerInitializer initializer) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        boolean initialized = prefs.getBoolean(PROPERTY_INITIALIZED, false);

        if (!initialized) {
            initializer.initialize(this);
            // This setBool also tells the listeners, with the "initialized" key.
            setBool(PROPERTY_INITIALIZED, true);
        }
    }

    public boolean getBool(String key, boolean defValue) {
        return (prefs != null ? prefs.getBoolean(key, defValue) : defValue);
    }

    public boolean getBool(int keyResourceId, boolean defValue) {
        // Before initialize, context is null, so the resource id is never resolved and the default
        // is returned.
        return (context != null ? getBool(context.getString(keyResourceId), defValue) : defValue);
    }

    /**
     * Returns false only when initialize has not run yet.
     */
    public boolean setBool(String key, boolean value) {
        if (prefsEditor == null) {
            return false;
        }
        prefsEditor.putBoolean(key, value);
        // commit writes synchronously, so the value is on disk before the listeners run.
        prefsEditor.commit();
        callOnChangeListeners(key);

        return true;
    }

    public boolean setBool(int keyResourceId, boolean value) {

        return (context != null ? setBool(context.getString(keyResourceId), value) : false);
    }

    public int getInt(String key, int defValue) {
        return (prefs != null ? prefs.getInt(key, defValue) : defValue);
    }

    public int getInt(int keyResourceId, int defValue) {
        return (context != null ? getInt(context.getString(keyResourceId), defValue) : defValue);
    }

    public boolean setInt(String key, int value) {
        if (prefsEditor == null) {
            return false;
        }
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
        callOnChangeListeners(key);

        return true;
    }

    public boolean setInt(int keyResourceId, int value) {

        return (context != null ? setInt(context.getString(keyResourceId), value) : false);
    }

    public float getFloat(String key, float defValue) {
        return (prefs != null ? prefs.getFloat(key, defValue) : defValue);
    }

    public float getFloat(int keyResourceId, float defValue) {
        return (context != null ? getFloat(context.getString(keyResourceId), defValue) : defValue);
    }

    public boolean setFloat(String key, float value) {
        if (prefsEditor == null) {
            return false;
        }
        prefsEditor.putFloat(key, value);
        prefsEditor.commit();
        callOnChangeListeners(key);

        return true;
    }

    public boolean setFloat(int keyResourceId, float value) {

        return (context != null ? setFloat(context.getString(keyResourceId), value) : false);
    }

    public String getString(String key, String defValue) {
        return (prefs != null ? prefs.getString(key, defValue) : defValue);
    }

    public String getString(int keyResourceId, String defValue) {
        return (context != null ? getString(context.getString(keyResourceId), defValue) : defValue);
    }


    public boolean setString(String key, String value) {
        if (prefsEditor == null) {
            return false;
        }
        prefsEditor.putString(key, value);
        prefsEditor.commit();
        callOnChangeListeners(key);

        return true;
    }

    public boolean setString(int keyResourceId, String value) {

        return (context != null ? setString(context.getString(keyResourceId), value) : false);
    }

    public void addChangeListener(String key, PropertyChangeListener listener) {
        changeListeners.put(key, listener);
    }

    public void removeChangeListener(String key) {
        changeListeners.remove(key);
    }

    /**
     * Listeners run on the caller's thread in HashMap order, which is not defined.
     */
    protected void callOnChangeListeners(String key) {
        for(String cbKey : changeListeners.keySet()) {
            PropertyChangeListener listener = changeListeners.get(cbKey);
            listener.onPropertyChanged(this, key);
        }
    }

    /**
     * Called once, on the first initialize of a new preferences file, to write the default values.
     */
    public interface SettingsManagerInitializer {
        void initialize(SettingsManager sender);
    }

    /**
     * Gets the raw string key, even when the setter was called with a resource id.
     */
    public interface PropertyChangeListener {
        void onPropertyChanged(SettingsManager sender, String key);
    }
}
