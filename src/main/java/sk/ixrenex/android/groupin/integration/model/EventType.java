package sk.ixrenex.android.groupin.integration.model;

/**
 * Whether an event is paid or free.
 */
public enum EventType {
    PAID,
    PUBLIC
}
