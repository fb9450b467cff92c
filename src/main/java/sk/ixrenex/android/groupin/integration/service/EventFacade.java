package sk.ixrenex.android.groupin.integration.service;

import java.math.BigDecimal;

import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventType;

/**
 * The network's events and the members' answers to them. Results arrive as sticky events:
 * EventListEvent, EventAttendanceListEvent, EventDetailsEvent, EventAddEvent, EventEditEvent,
 * EventDeleteEvent.
 */
public interface EventFacade {

    void listNewestEvents();

    /**
     * @param offset number of events already shown
     */
    void listOlderEvents(int offset);

    void listNewestEventAttendance(int eventId);

    void listOlderEventAttendance(int eventId, int offset);

    void changeAttendance(int eventId, EventAttendanceType eventAttendanceType);

    /**
     * @param premium 1 for a paid event, else 0
     */
    void addEvent(String name, String description, String address, String avatarImageUrl,
                  ZonedDateTime startDate, ZonedDateTime endDate, Integer maxCount, Integer premium,
                  BigDecimal price, BigDecimal latitude, BigDecimal longitude, EventType eventType);

    void editEvent(int eventId, String name, String description, String address, String avatarImageUrl,
                   ZonedDateTime startDate, ZonedDateTime endDate, Integer maxCount, Integer premium,
                   BigDecimal price, BigDecimal latitude, BigDecimal longitude, EventType eventType);

    void deleteEvent(int eventId);
}
