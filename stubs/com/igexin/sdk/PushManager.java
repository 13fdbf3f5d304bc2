// Stand-in for the Getui push client's PushManager: records this device's push alias in its own
// SharedPreferences; no push service is reached. Not the vendor's code.
package com.igexin.sdk;

import android.content.Context;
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

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
