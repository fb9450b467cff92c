/*
 * Declares the asynchronous REST calls for a network's events and each event's attendance. Listing
 * and creating address the network in the path. Reading attendance, answering, editing and
 * deleting address a single event by its id. No call returns anything itself; each reports the
 * parsed answer, or the failure, through its Retrofit callback.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceInput;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventInput;
import sk.ixrenex.android.groupin.integration.model.EventList;

/**
 * REST calls of events and their attendance. A null checksum leaves the query parameter out.
 */
public interface EventRetrofitService {

    @GET("/networks/{networkId}/events")
    void listEvents(@Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
                    @Query("checksum") String checksum, Callback<EventList> callback);

    @GET("/events/{eventId}/attendance")
    void listEventAttendance(@Path("eventId") int eventId, @Query("offset") int offset, @Query("limit") int limit,
                             @Query("checksum") String checksum, Callback<EventAttendanceList> callback);

    /**
     * Answering uses PUT on the same attendance path that the listing reads with GET, and the
     * answer is a single EventInfo, not a list.
     */
    @PUT("/events/{eventId}/attendance")
    void setEventAttendance(@Path("eventId") int eventId, @Body EventAttendanceInput eventAttendanceInput,
                            Callback<EventInfo> callback);

    /**
     * Adding and editing send the same EventInput body; only the target path and the HTTP method
     * differ.
     */
    @POST("/networks/{networkId}/events")
    void addEvent(@Path("networkId") int networkId, @Body EventInput eventInput, Callback<EventInfo> callback);

    @PUT("/events/{eventId}")
    void editEvent(@Path("eventId") int eventId, @Body EventInput eventInput, Callback<EventInfo> callback);

    @DELETE("/events/{eventId}")
    void deleteEvent(@Path("eventId") int eventId, Callback<ApiResponse> callback);
}
