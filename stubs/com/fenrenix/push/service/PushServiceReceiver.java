/*
 * Stand-in for the push SDK's message relay (com.fenrenix.push), written for this project. In
 * place of a push server, a push is commanded by starting this service with the extras "action"
 * (default android.mpushservice.action.media.MESSAGE) and "message_string" (the JSON payload),
 * e.g. adb shell am startservice -n <package>/com.fenrenix.push.service.PushServiceReceiver
 * --es message_string '{"title":"t","content":"c","ex":{"product_id":"1"}}'.
 */
package com.fenrenix.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Relays a commanded push message to the app's receivers as a broadcast within the package.
 */
public class PushServiceReceiver extends Service {

    private static final String ACTION_MESSAGE = "android.mpushservice.action.media.MESSAGE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message_string");
        // PushManager.update keeps the delivery switch in the stand-in's preferences.
        boolean enabled = getSharedPreferences("push_standin", MODE_PRIVATE).getBoolean("enabled", true);
        if (message != null && enabled) {
            String action = intent.getStringExtra("action");
            Intent broadcast = new Intent(action == null ? ACTION_MESSAGE : action);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("message_string", message);
            sendBroadcast(broadcast);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
