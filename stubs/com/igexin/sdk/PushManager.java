// Stand-in for the Getui push client's PushManager: records this device's push alias in its own
// SharedPreferences; no push service is reached. Not the vendor's code. receivePayload plays the
// push service handing a pass-through message to the app. Its payload is the app's push message as
// UTF-8 JSON: ID and MsgType (numbers), MsgTitle, MsgContent, Parameter, CreateTime, data and h5Url
// (the address of the H5 page to open; empty or absent for none), the strings as the server sent them.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Records the alias; an empty alias is refused (false).
     */
    public boolean bindAlias(Context context, String alias) {
        return !TextUtils.isEmpty(alias) && prefs(context).edit().putString("alias", alias).commit();
    }

    /**
     * Drops the alias if it is the recorded one; an empty alias is refused (false).
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (TextUtils.isEmpty(alias)) return false;
        if (alias.equals(prefs(context).getString("alias", ""))) {
            return prefs(context).edit().remove("alias").commit();
        }
        return true;
    }

    /**
     * Starts the app's GTIntentService (the one with the ACTION_MESSAGE intent filter) with the payload.
     */
    public void receivePayload(Context context, byte[] payload) {
        context.startService(new Intent(GTIntentService.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
