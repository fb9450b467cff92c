/*
 * A plain bean holding one EventAttendanceType, either ATTENDING or NOT_ATTENDING, which stays
 * null until it is set.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a member's answer to an event.
 */
public class EventAttendanceInput {

    private EventAttendanceType attendanceType;

    public EventAttendanceInput() {
    }

    public EventAttendanceType getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(EventAttendanceType attendanceType) {
        this.attendanceType = attendanceType;
    }
}
