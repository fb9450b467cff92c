package sk.ixrenex.android.groupin.core.longtask;

/**
 * Registers the device for push messages in the background. The outcome is posted as a sticky
 * {@link sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent} or
 * {@link sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent}. One instance
 * runs once.
 */
public interface GcmRegistrationTask {

    void execute();
}
