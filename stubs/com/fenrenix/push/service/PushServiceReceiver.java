/*
 * Stand-in for the push SDK's message relay (com.fenrenix.push), written for this project: with no
 * push server, nothing arrives to relay, so the service only stops itself once started.
 */
package com.fenrenix.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The relay of push messages to the app's receivers.
 */
public class PushServiceReceiver extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
