package sk.ixrenex.android.groupin.integration.model;

/**
 * A member's answer to an event.
 */
public enum EventAttendanceType {
    ATTENDING,
    NOT_ATTENDING
}
