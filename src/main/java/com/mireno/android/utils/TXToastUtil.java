/*
 * A lazily made instance keeps the application Context from init and shows short toasts with it.
 * showMessage has no Context to use until init has run.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. init(Context) once from the Application.
 */
public class TXToastUtil {
    private static TXToastUtil instance;

    private Context context;

    public static synchronized TXToastUtil getInstatnce() {
        if (instance == null) {
            instance = new TXToastUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that no Activity is held beyond its lifetime.
        this.context = context.getApplicationContext();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        showMessage(context.getString(resId));
    }
}
