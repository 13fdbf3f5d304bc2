/*
 * Turns each pass-through message from the push SDK into a notification. The payload bytes are
 * decoded as UTF-8 JSON and copied into a PushMessageBean, and payloads that are not JSON are
 * logged and dropped. The bean's ID serves as both the notification id and the PendingIntent
 * request code, so messages with different IDs get separate notifications while a repeated ID
 * replaces the earlier notification and its extras.
 */
package com.mireno.office.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.mireno.office.model.PushMessageBean;
import com.mireno.office.ui.HomeActivity;
import com.mireno.office.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Receives the push client's pass-through messages: each payload (JSON) becomes a PushMessageBean
 * and a notification whose tap opens HomeActivity with it as "messageBean".
 */
public class PushIntentService extends GTIntentService {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        PushMessageBean bean;
        try {
            // optInt and optString return 0 or "" for missing keys instead of throwing, so only a
            // payload that is not a JSON object reaches the catch.
            JSONObject json = new JSONObject(new String(msg.getPayload(), StandardCharsets.UTF_8));
            bean = new PushMessageBean(json.optInt("ID"), json.optString("MsgTitle"), json.optString("MsgContent"),
                    json.optInt("MsgType"), json.optString("Parameter"), json.optString("CreateTime"),
                    json.optString("data"), json.optString("h5Url"));
        } catch (JSONException e) {
            Logger.o(new Exception(), "payload is no JSON : " + e.getMessage());
            return;
        }
        Log.i("GETUI", "透传消息：" + bean);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel that already exists leaves it in
        // place, so this runs for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("messageBean", bean);
        // setAutoCancel removes the notification once it is tapped; FLAG_UPDATE_CURRENT puts the
        // newest bean's extras into an existing PendingIntent with the same ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(bean.getMsgTitle())
                .setContentText(bean.getMsgContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, bean.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(bean.getID(), builder.build());
    }
}
