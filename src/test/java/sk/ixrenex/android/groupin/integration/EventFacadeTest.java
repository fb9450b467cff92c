package sk.ixrenex.android.groupin.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.integration.model.EventAttendanceInfo;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventAttendanceListEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDetailsEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventEditEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;

@RunWith(RobolectricTestRunner.class)
public class EventFacadeTest extends FacadeScenario {

    @Test
    public void addsEditsAttendsListsAndDeletesEvents() {
        final LoginOutput ada = signIn("ada");
        final EventFacade events = facade(EventFacade.class);
        final ZonedDateTime start = ZonedDateTime.now().plusDays(3);
        events.addEvent("Meetup", "Talks", "Main St 1", null, start, null, 1, 1, new BigDecimal("5"),
                new BigDecimal("48.18"), new BigDecimal("18.00"), EventType.PAID);
        final int id = await(EventAddEvent.class).eventInfo.getEventId();
        events.editEvent(id, "Meetup II", "Talks", "Main St 1", null, start, null, 1, 1, new BigDecimal("5"),
                new BigDecimal("48.18"), new BigDecimal("18.00"), EventType.PAID);
        final EventInfo edited = await(EventEditEvent.class).eventInfo;
        assertEquals("Meetup II", edited.getName());
        assertEquals(start.toEpochSecond(), edited.getStartDate().toEpochSecond());

        final String bob = signIn("bob").getUserData().getLoginName();
        events.changeAttendance(id, EventAttendanceType.ATTENDING);
        EventAttendanceInfo attendance = await(EventDetailsEvent.class).eventInfo.getAttendance();
        assertEquals(EventAttendanceType.ATTENDING, attendance.getMyAttendance());
        assertEquals(1L, (long) attendance.getAttendingUsersCount());

        signIn("cy");
        events.changeAttendance(id, EventAttendanceType.ATTENDING);
        assertEquals("ERROR_MAX_ATTENDING_USERS", await(EventDetailsEvent.class).eventInfo.getApiResponseStatus());
        events.changeAttendance(id, EventAttendanceType.NOT_ATTENDING);
        attendance = await(EventDetailsEvent.class).eventInfo.getAttendance();
        assertEquals(1L, (long) attendance.getNotAttendingUsersCount());

        events.listNewestEventAttendance(id);
        final List<EventAttendanceItem> items = await(EventAttendanceListEvent.class).eventAttendanceList.getEventAttendanceListItems();
        assertEquals(bob, items.get(0).getUser().getLoginName());
        assertEquals(1, items.size());
        events.listOlderEventAttendance(id, 1);
        assertTrue(await(EventAttendanceListEvent.class).eventAttendanceList.getEventAttendanceListItems().isEmpty());
        events.listNewestEvents();
        assertEquals(EventAttendanceType.NOT_ATTENDING,
                await(EventListEvent.class).eventList.getEventList().get(0).getAttendance().getMyAttendance());

        use(ada);
        events.deleteEvent(id);
        assertEquals("SUCCESS", await(EventDeleteEvent.class).apiResponse.getApiResponseStatus());
        events.listOlderEvents(0);
        assertTrue(await(EventListEvent.class).eventList.getEventList().isEmpty());
    }
}
