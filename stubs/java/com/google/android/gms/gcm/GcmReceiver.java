// Stand-in for Google Cloud Messaging's GcmReceiver, which no registry serves: the receiver of the
// push broadcast, which passes each message on to the app's GcmListenerService.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the {@code com.google.android.c2dm.intent.RECEIVE} broadcast and starts the app's service
 * that handles the same action, with the message's extras.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent.getAction()).setPackage(context.getPackageName()).putExtras(intent));
    }
}
