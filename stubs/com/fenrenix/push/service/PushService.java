/*
 * Stand-in for the push SDK's service (com.fenrenix.push), written for this project: there is no
 * push server to connect to, so the service only stays started and reports the device's push id.
 */
package com.fenrenix.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenrenix.push.PushManager;

/**
 * The push connection's service, kept running.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PushStandIn", "push service started, id " + PushManager.getPushId(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
