package sk.ixrenex.android.groupin.core.longtask.event;

/**
 * Push registration succeeded; carries the registration id.
 */
public class GcmRegistrationCompleteEvent {

    public final String registrationId;

    public GcmRegistrationCompleteEvent(String registrationId) {
        this.registrationId = registrationId;
    }
}
