package sk.ixrenex.android.groupin.core.longtask.event;

/**
 * Push registration failed.
 */
public class GcmRegistrationFailedEvent {
}
