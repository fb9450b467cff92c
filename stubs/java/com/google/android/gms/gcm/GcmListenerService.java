// Stand-in for Google Cloud Messaging's GcmListenerService, which no registry serves: a plain
// Service whose onMessageReceived gets each push message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the service that receives push messages; subclasses override onMessageReceived.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands the message that {@link GcmReceiver} passed on to {@link #onMessageReceived}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called with the sender and the data of a received message; does nothing here.
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
