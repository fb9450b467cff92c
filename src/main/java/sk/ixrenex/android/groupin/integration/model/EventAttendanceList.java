/*
 * Adds to the inherited API status a checksum and a list of EventAttendanceItem entries. Both stay
 * null until they are set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * A page of the answers to an event.
 */
public class EventAttendanceList extends ApiResponse {

    /**
     * Comes back from the server as a string; this class only stores it and never reads or checks
     * it.
     */
    private String checksum;
    private List<EventAttendanceItem> eventAttendanceListItems;

    public EventAttendanceList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<EventAttendanceItem> getEventAttendanceListItems() {
        return eventAttendanceListItems;
    }

    public void setEventAttendanceListItems(List<EventAttendanceItem> eventAttendanceListItems) {
        this.eventAttendanceListItems = eventAttendanceListItems;
    }
}
