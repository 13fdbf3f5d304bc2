// Stand-in for the Getui push client's GTIntentService, the type of the app's push message receiver:
// PushManager.receivePayload starts the app's service that has the ACTION_MESSAGE intent filter, and
// this hands the message's payload to onReceiveMessageData on the main thread. Not the vendor's code.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.service.message";
    static final String EXTRA_PAYLOAD = "payload";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A pass-through message for this device arrived.
     */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
