/*
 * Static lookups of device and package facts; each needs only a Context.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device and app facts.
 */
public class TXSysInfoUtils {

    /**
     * The SIM serial number; where the system refuses it (newer Android), the device's ANDROID_ID.
     */
    public static String readTelephoneSerialNum(Context context) {
        String serial = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            serial = manager.getSimSerialNumber();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // The fallback covers any empty answer, including a SIM-less device or a null serial, by
        // using ANDROID_ID instead.
        if (TextUtils.isEmpty(serial)) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial;
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns the versionCode of the app's own package. It returns 0 when the package
            // manager cannot find the package, and the version header then carries that 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
