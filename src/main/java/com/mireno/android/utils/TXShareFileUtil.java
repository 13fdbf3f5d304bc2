/*
 * Wraps one private SharedPreferences file behind a lazily made instance. Every getter and setter
 * uses the preferences object set by init, so none of them may run before init.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (one SharedPreferences file). init(Context) once from the Application.
 */
public class TXShareFileUtil {
    private static final String FILE_NAME = "tx_share_file";

    private static TXShareFileUtil instance;

    private SharedPreferences preferences;

    public static synchronized TXShareFileUtil getInstance() {
        if (instance == null) {
            instance = new TXShareFileUtil();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously before it returns, so the value is stored once the
        // call ends. It blocks the calling thread while it writes.
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
