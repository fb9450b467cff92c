/*
 * Obtains a GCM registration token on a background thread and reports the result through the
 * EventBus instead of a return value. Callers start it with execute(). doInBackground then asks
 * InstanceID for a token for the sender ID stored in resources and posts either a completion event
 * carrying the token or a failure event.
 */
package sk.ixrenex.android.groupin.core.longtask.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;

/**
 * Async task to register with GCM and get back a GCM registration ID.
 */
public class DefaultGcmRegistrationTask extends AsyncTask<Void, Void, Void> implements GcmRegistrationTask {

    private final EventBus eventBus;

    private final Context context;

    @Inject
    public DefaultGcmRegistrationTask(EventBus eventBus, Context context) {
        this.eventBus = eventBus;
        this.context = context;
    }

    @Override
    public void execute() {
        // Runs on the shared thread pool, so it does not wait behind other tasks queued on
        // AsyncTask's default serial executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        InstanceID instanceID = InstanceID.getInstance(context);
        try {
            String token = instanceID.getToken(context.getString(R.string.gcm_sender_id),
                    "GCM", null);

            Ln.d("Got registrationId = '%s' from GCM. Now going to post a GcmRegistrationCompleteEvent.", token);

            // Sticky posting keeps the last event on the bus, so a subscriber that registers after
            // registration has finished still receives it.
            eventBus.postSticky(new GcmRegistrationCompleteEvent(token));

        } catch (IOException e) {

            Ln.e(e, "Error during GCM registration");
            eventBus.postSticky(new GcmRegistrationFailedEvent());

        }

        return null;
    }
}
