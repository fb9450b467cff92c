/*
 * Shows the splash layout while a GCM registration task runs, then moves on to LoginActivity
 * whatever the outcome. Each resume registers the fragment for sticky events on the shared
 * EventBus and starts a new task from the provider. The task's completion or failure event reaches
 * one of the two onEvent handlers. Both handlers remove the sticky event, start LoginActivity and
 * finish the host activity; only the success path stores the registration ID in the persistent
 * cache.
 */
package sk.ixrenex.android.groupin.core.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.google.inject.Provider;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;

public class SplashFragment extends RoboFragment {

    @Inject
    private EventBus eventBus;

    @Inject
    private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;

    @Inject @Persistent
    private Cache cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers a result event that was posted while the fragment was
        // paused, so a registration that finishes in the background still leads on to login.
        eventBus.registerSticky(this);
        doGcmRegistration();
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering on pause keeps events away from a paused fragment; a sticky result waits
        // for the next resume.
        eventBus.unregister(this);
        super.onPause();
    }

    private void doGcmRegistration() {
        // A new task instance comes from the provider on every call.
        gcmRegistrationTaskProvider.get().execute();
    }

    public void onEvent(GcmRegistrationCompleteEvent event) {
        // Removing the sticky event keeps it from being delivered again on a later sticky
        // registration, which would repeat the navigation.
        eventBus.removeStickyEvent(event);
        cache.put(CacheId.GCM_REGISTRATION_ID, event.registrationId);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Ln.d("Calling startActivity to start LoginActivity");
        startActivity(intent);
        Ln.d("Calling finish() for the parent SplashActivity");
        getActivity().finish();
    }

    public void onEvent(GcmRegistrationFailedEvent event) {
        eventBus.removeStickyEvent(event);
        Ln.i("Registration in GCM failed - continuing to LoginActivity without a GCM registration ID");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Ln.d("Calling startActivity to start LoginActivity");
        startActivity(intent);
        Ln.d("Calling finish() for the parent SplashActivity");
        getActivity().finish();
    }
}
