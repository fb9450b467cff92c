/*
 * Wraps EventRetrofitService for listing events and attendance, changing attendance, and creating,
 * editing and deleting events, posting each result as a sticky EventBus event built from the
 * response or the RetrofitError. Every method except changeAttendance guards with a session cache
 * timestamp under a per-operation ServiceCacheId. If that timestamp is present the call returns
 * without sending or posting; otherwise it is set, and both callbacks remove it before posting.
 * Keys are per operation, not per event id, so a pending edit of one event blocks editing any
 * other. First-page requests send a checksum read from the persistent cache, which this class
 * never writes.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceInput;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventInput;
import sk.ixrenex.android.groupin.integration.model.EventList;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventAttendanceListEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDetailsEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventEditEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.EventRetrofitService;

public class DefaultEventFacade implements EventFacade {

    private final EventRetrofitService eventRetrofitService;

    private final EventBus eventBus;

    /**
     * Start times of running requests keyed by ServiceCacheId; while an entry exists, new calls of
     * that kind are dropped.
     */
    private final Cache sessionCache;

    /**
     * Source of the stored list checksums sent with first-page requests.
     */
    private final Cache persistentCache;

    @Inject
    public DefaultEventFacade(EventRetrofitService eventRetrofitService, EventBus eventBus,
                              @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.eventRetrofitService = eventRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    /**
     * Requests the first page (offset 0, size 10) with the stored LAST_EVENT_LIST_CHECKSUM; the
     * fixed 221 is passed through as given. Nothing is returned, and the page arrives as a sticky
     * EventListEvent.
     */
    @Override
    public void listNewestEvents() {
        final ServiceCacheId cacheId = ServiceCacheId.EVENT_LIST_NEWEST;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        eventRetrofitService.listEvents(221, 0, 10,
                persistentCache.get(CacheId.LAST_EVENT_LIST_CHECKSUM, String.class), new Callback<EventList>() {
            @Override
            public void success(EventList eventList, Response response) {
                Ln.d("list() success, going to post sticky");
                // Clearing the key before posting lets a subscriber that reacts to the event start
                // a new fetch at once.
                sessionCache.remove(cacheId);
                eventBus.postSticky(new EventListEvent(eventList));
            }

            @Override
            public void failure(RetrofitError error) {
                // The key is cleared on failure too; otherwise later calls would keep being
                // dropped while the entry remains.
                sessionCache.remove(cacheId);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new EventListEvent(error));
            }
        });
    }

    /**
     * Uses its own key, so it can run alongside listNewestEvents. It sends the caller's offset
     * with page size 10 and a null checksum, so the stored checksum applies only to the first
     * page.
     */
    @Override
    public void listOlderEvents(int offset) {
        final ServiceCacheId cacheId = ServiceCacheId.EVENT_LIST_OLDER;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        eventRetrofitService.listEvents(221, offset, 10, null,
                new Callback<EventList>() {
            @Override
            public void success(EventList eventList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheId);
                // Both event list methods post EventListEvent; as a sticky event the latest page
                // of either kind replaces the previous one, so subscribers cannot tell newest from
                // older by type.
                eventBus.postSticky(new EventListEvent(eventList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheId);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new EventListEvent(error));
            }
        });
    }

    /**
     * Fetches the first attendance page of one event, sending the same stored
     * LAST_EVENT_ATTENDANCE_LIST_CHECKSUM whatever eventId is given. The key ignores eventId, so a
     * call for event 7 while event 5's first page is pending is dropped and posts nothing; the
     * subscriber then sees event 5's result.
     */
    @Override
    public void listNewestEventAttendance(int eventId) {
        final ServiceCacheId cacheId = ServiceCacheId.EVENT_ATTENDANCE_LIST_NEWEST;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        eventRetrofitService.listEventAttendance(eventId, 0, 10,
                persistentCache.get(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM, String.class),
                new Callback<EventAttendanceList>() {
            @Override
            public void success(EventAttendanceList eventAttendanceList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheId);
                eventBus.postSticky(new EventAttendanceListEvent(eventAttendanceList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheId);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new EventAttendanceListEvent(error));
            }
        });
    }

    /**
     * Same as the newest variant, but with the caller's offset and a null checksum, under a
     * separate key.
     */
    @Override
    public void listOlderEventAttendance(int eventId, int offset) {
        final ServiceCacheId cacheId = ServiceCacheId.EVENT_ATTENDANCE_LIST_OLDER;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        eventRetrofitService.listEventAttendance(eventId, offset, 10, null,
                new Callback<EventAttendanceList>() {
                    @Override
                    public void success(EventAttendanceList eventAttendanceList, Response response) {
                        Ln.d("list() success, going to post sticky");
                        sessionCache.remove(cacheId);
                        eventBus.postSticky(new EventAttendanceListEvent(eventAttendanceList));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        sessionCache.remove(cacheId);
                        Ln.e(error, "list() failure");
                        eventBus.postSticky(new EventAttendanceListEvent(error));
                    }
                });
    }

    /**
     * Has no in-flight guard, so repeated calls each send a request and each post their own event.
     * The updated EventInfo is posted as EventDetailsEvent, so detail subscribers receive the
     * refreshed event rather than a dedicated attendance event.
     */
    @Override
    public void changeAttendance(int eventId, EventAttendanceType eventAttendanceType) {
        final EventAttendanceInput eventAttendanceInput = new EventAttendanceInput();
        eventAttendanceInput.setAttendanceType(eventAttendanceType);
        Ln.d("Going to call EventRetrofitService.setEventAttendance()");
        eventRetrofitService.setEventAttendance(eventId, eventAttendanceInput, new Callback<EventInfo>() {
            @Override
            public void success(EventInfo eventInfo, Response response) {
                Ln.d("changeAttendance() success, going to post sticky");
                eventBus.postSticky(new EventDetailsEvent(eventInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "changeAttendance() failure");
                eventBus.postSticky(new EventDetailsEvent(error));
            }
        });
    }

    /**
     * Copies every argument into a fresh EventInput, with longtitude going to setLongitude, before
     * the guard check. A dropped call therefore still builds the input but sends nothing. Null
     * arguments go straight into the setters.
     */
    @Override
    public void addEvent(String name, String description, String address, String avatarImageUrl,
                         ZonedDateTime startDate, ZonedDateTime endDate, Integer maxCount, Integer premium,
                         BigDecimal price, BigDecimal latitude, BigDecimal longtitude, EventType eventType) {
        final EventInput eventInput = new EventInput();
        eventInput.setName(name);
        eventInput.setDescription(description);
        eventInput.setAddress(address);
        eventInput.setAvatar(avatarImageUrl);
        eventInput.setStartDate(startDate);
        eventInput.setEndDate(endDate);
        eventInput.setMaxCount(maxCount);
        eventInput.setPremium(premium);
        eventInput.setPrice(price);
        eventInput.setLatitude(latitude);
        eventInput.setLongitude(longtitude);
        eventInput.setEventType(eventType);

        final ServiceCacheId cacheId = ServiceCacheId.EVENT_ADD;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        // The result goes out as a sticky EventAddEvent on success or failure.
        eventRetrofitService.addEvent(221, eventInput, new Callback<EventInfo>() {
            @Override
            public void success(EventInfo eventInfo, Response response) {
                Ln.d("addEvent() success, going to post sticky");
                sessionCache.remove(cacheId);
                eventBus.postSticky(new EventAddEvent(eventInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheId);
                Ln.e(error, "addEvent() failure");
                eventBus.postSticky(new EventAddEvent(error));
            }
        });
    }

    /**
     * Builds the same EventInput as addEvent, field for field. The EVENT_EDIT key is shared by all
     * event ids, so editing event 3 while an edit of event 8 is pending is silently dropped.
     */
    @Override
    public void editEvent(int eventId, String name, String description, String address, String avatarImageUrl,
            ZonedDateTime startDate, ZonedDateTime endDate, Integer maxCount, Integer premium,
            BigDecimal price, BigDecimal latitude, BigDecimal longtitude, EventType eventType) {
        final EventInput eventInput = new EventInput();
        eventInput.setName(name);
        eventInput.setDescription(description);
        eventInput.setAddress(address);
        eventInput.setAvatar(avatarImageUrl);
        eventInput.setStartDate(startDate);
        eventInput.setEndDate(endDate);
        eventInput.setMaxCount(maxCount);
        eventInput.setPremium(premium);
        eventInput.setPrice(price);
        eventInput.setLatitude(latitude);
        eventInput.setLongitude(longtitude);
        eventInput.setEventType(eventType);

        final ServiceCacheId cacheId = ServiceCacheId.EVENT_EDIT;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        eventRetrofitService.editEvent(eventId, eventInput, new Callback<EventInfo>() {
            @Override
            public void success(EventInfo eventInfo, Response response) {
                Ln.d("editEvent() success, going to post sticky");
                sessionCache.remove(cacheId);
                // Posted as EventEditEvent, separate from EventAddEvent, so add and edit
                // subscribers each receive only their own result.
                eventBus.postSticky(new EventEditEvent(eventInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheId);
                Ln.e(error, "editEvent() failure");
                eventBus.postSticky(new EventEditEvent(error));
            }
        });
    }

    /**
     * Guarded by EVENT_DELETE across all ids; the server's ApiResponse is posted as
     * EventDeleteEvent on success, and the error on failure.
     */
    @Override
    public void deleteEvent(int eventId) {
        final ServiceCacheId cacheId = ServiceCacheId.EVENT_DELETE;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        eventRetrofitService.deleteEvent(eventId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("deleteEvent() success, going to post sticky");
                sessionCache.remove(cacheId);
                eventBus.postSticky(new EventDeleteEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared on failure as well, so a failed delete can be retried.
                sessionCache.remove(cacheId);
                Ln.e(error, "deleteEvent() failure");
                eventBus.postSticky(new EventDeleteEvent(error));
            }
        });
    }
}
