/*
 * Adds to the inherited API status a checksum and a list of EventInfo entries. Both stay null
 * until they are set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * A page of events.
 */
public class EventList extends ApiResponse {

    private String checksum;
    private List<EventInfo> eventList;

    public EventList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<EventInfo> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventInfo> eventList) {
        this.eventList = eventList;
    }
}
