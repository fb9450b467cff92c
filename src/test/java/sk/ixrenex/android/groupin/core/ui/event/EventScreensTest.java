/*
 * Covers the events list on the main screen, the event details with their attendance list, and the
 * admin's edit and delete, all against the API through the base scenario's facades. Events are
 * created through the facade with start dates a given number of days ahead. Screens are started as
 * the system would start them, then polled with awaitNames, which waits until a list's adapter
 * holds exactly the expected number of rows beyond its headers. Paging is driven by pull in the
 * bottom direction, which calls the refresh listener directly; the lists show pages of ten, and
 * older items are appended after the shown ones. Edit and delete go through follow and giveBack,
 * so results reach the screen underneath.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.model.UserAvatarEntity;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDetailsEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;

/**
 * The events list on the main screen, the event details with their attendance, and the admin's edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest extends ScreenScenario {

    private static EventInfo addEvent(String name, int daysAhead) {
        // The start date is now plus daysAhead. In the list, a later start comes first, so with
        // twelve events Event 12 heads the list.
        facade(EventFacade.class).addEvent(name, "About " + name, "Main St 1", null, ZonedDateTime.now().plusDays(daysAhead), null, 50, 0,
                BigDecimal.ZERO, new BigDecimal("48.18"), new BigDecimal("18.00"), EventType.PUBLIC);
        // Waits for the facade's answer and returns the event as the API created it.
        return await(EventAddEvent.class).eventInfo;
    }


    /** The names in the list's rows, once it has that many. */
    private static List<String> awaitNames(Activity activity, int listId, int count) {
        // Waits first for the list view itself, since it may be inflated later.
        final ListView list = awaitValue(() -> (ListView) activity.findViewById(listId));
        return awaitValue(() -> {
            // The adapter counts header views too, so they are skipped.
            final int headers = list.getHeaderViewsCount();
            // A count other than the expected one keeps the wait going. A list that ends with more
            // rows than expected therefore times out instead of passing.
            if (list.getAdapter() == null || list.getAdapter().getCount() - headers != count) return null;
            final List<String> names = new ArrayList<>();
            for (int i = headers; i < list.getAdapter().getCount(); i++) {
                final Object item = list.getAdapter().getItem(i);
                // The events list holds EventInfo rows; any other row is cast to
                // EventAttendanceItem, as in the attendance list.
                names.add(item instanceof EventInfo ? ((EventInfo) item).getName() : ((EventAttendanceItem) item).getUser().getLoginName());
            }
            return names;
        });
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listShowsTheNewestEventsThenOlderOnPullUpAndARowOpensTheEvent() throws Exception {
        logIn("ada");
        // Twelve events, one to twelve days ahead.
        for (int i = 1; i <= 12; i++) addEvent("Event " + i, i);
        final AppMainActivity main = startMainPage(R.string.main_tab_events);
        // The first page holds ten events: Event 12 down to Event 3.
        List<String> names = awaitNames(main, R.id.lv_events, 10);
        assertEquals("Event 12", names.get(0));
        assertEquals("Event 3", names.get(9));

        // Pulling past the bottom loads the older page, which brings the list to twelve rows.
        pull(main, R.id.swipy_events, SwipyRefreshLayoutDirection.BOTTOM);
        names = awaitNames(main, R.id.lv_events, 12);
        assertEquals("Event 12", names.get(0));
        assertEquals("Event 2", names.get(10));
        // The older events, Event 2 and Event 1, are appended after the first page.
        assertEquals("Event 1", names.get(11));

        shadowOf(main).clickMenuItem(R.id.menuItemAddEvent);
        // The add form's start is only checked here; EventFormsTest runs the form itself.
        assertEquals(EventAddActivity.class.getName(), awaitStarted(main).getComponent().getClassName());

        final ListView list = (ListView) main.findViewById(R.id.lv_events);
        // Rows must be laid out before one can be clicked.
        awaitValue(() -> list.getChildCount() > 0 ? true : null);
        // The top row holds Event 12, which the details must show.
        list.getChildAt(0).performClick();
        final EventDetailsActivity details = follow(main, EventDetailsActivity.class);
        assertEquals("Event 12", awaitValue(() -> text(details, R.id.tv_event_preview_name)));
    }

    @Test
    public void anOlderPageAfterANewEventGoesBehindTheShownEvents() {
        logIn("ada");
        for (int i = 1; i <= 12; i++) addEvent("Event " + i, i);
        final AppMainActivity main = startMainPage(R.string.main_tab_events);
        awaitNames(main, R.id.lv_events, 10);
        // The new event shifts the older page by one, so it starts with the oldest event shown.
        addEvent("Event 13", 13);
        // After the new event, the older page from offset ten holds Event 3, Event 2 and Event 1.
        // Event 3 is already shown, so the list must not list it again.
        pull(main, R.id.swipy_events, SwipyRefreshLayoutDirection.BOTTOM);
        // The count stays at twelve, and Event 13 does not appear, since the first page is not
        // reloaded.
        final List<String> names = awaitNames(main, R.id.lv_events, 12);
        assertEquals("Event 12", names.get(0));
        assertEquals("Event 3", names.get(9));
        assertEquals("Event 2", names.get(10));
        assertEquals("Event 1", names.get(11));
    }

    private static EventAttendanceItem attendee(int id, String name, String avatarUrl) {
        // Builds an attendance row locally, with no API call. The user gets an avatar entry only
        // when a URL is given.
        final UserEntity user = new UserEntity();
        user.setId(id);
        user.setLoginName(name);
        if (avatarUrl != null) {
            final UserAvatarEntity avatar = new UserAvatarEntity();
            avatar.setAvatarUrl(avatarUrl);
            user.getUserAvatars().add(avatar);
        }
        return new EventAttendanceItem(EventAttendanceType.ATTENDING, user);
    }

    @Test
    public void anAttendanceRowReboundToAMemberWithoutAvatarKeepsThePlaceholder() throws Exception {
        logIn("ada");
        final EventInfo event = addEvent("Meetup", 1);
        final EventDetailsActivity details = start(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("intent_param_event_info", event));
        final File picture = new File(details.getFilesDir(), "anna.png");
        // A real image file, so that Picasso can decode the first attendee's avatar.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        final EventAttendanceListAdapter adapter = new EventAttendanceListAdapter(details, event);
        // The adapter is fed directly: the first attendee has a file avatar, the second has none.
        adapter.merge(new ArrayList<>(Arrays.asList(attendee(1, "anna", Uri.fromFile(picture).toString()), attendee(2, "bob", null))));
        final ListView list = (ListView) details.findViewById(R.id.lv_event_attendance);

        // A view for row 0, kept aside so its avatar can be watched.
        final ImageView annasAvatar = (ImageView) adapter.getView(0, null, list).findViewById(R.id.iv_user_preview_avatar);
        // A second view for row 0, which asks for the same avatar.
        final View row = adapter.getView(0, null, list);
        // That view is then rebound to row 1, as ListView recycling would do, while the avatar
        // request made for row 0 is still pending.
        adapter.getView(1, row, list);
        final ImageView bobsAvatar = (ImageView) row.findViewById(R.id.iv_user_preview_avatar);
        // The drawable that the rebound row shows for a member without an avatar.
        final Drawable placeholder = bobsAvatar.getDrawable();
        // Both rows asked for anna's avatar, which Picasso hands over to both at once.
        awaitValue(() -> {
            // The sleep gives Picasso's background thread time. Once the first view has its image,
            // the request shared with the rebound view has been answered too.
            SystemClock.sleep(100);
            return annasAvatar.getDrawable();
        });
        // The same drawable object means the late image did not land on the rebound row.
        assertSame(placeholder, bobsAvatar.getDrawable());
    }

    @Test
    public void detailsListTheAttendeesNewestThenOlderAndTheMemberSignsUpAndLeaves() throws Exception {
        // signIn only switches the acting member, without filling the caches the screens read.
        signIn("ada");
        final EventInfo event = addEvent("Meetup", 1);
        for (int i = 1; i <= 12; i++) {
            signIn("member" + i);
            // Eleven members attend; member 12 answers not attending and never shows in the list.
            facade(EventFacade.class).changeAttendance(event.getEventId(), i == 12 ? EventAttendanceType.NOT_ATTENDING : EventAttendanceType.ATTENDING);
            // Each change is awaited before the next member signs in.
            await(EventDetailsEvent.class);
        }
        // logIn fills the caches the screens need; this viewing member does not attend yet.
        logIn("bob");
        final EventDetailsActivity details = start(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("intent_param_event_info", event));
        assertEquals("Meetup", text(details, R.id.tv_event_preview_name));
        // The newest attendees come first, so the first page holds member11 down to member2.
        List<String> names = awaitNames(details, R.id.lv_event_attendance, 10);
        assertEquals("member11", names.get(0));
        assertEquals("member2", names.get(9));
        pull(details, R.id.swipy_event_attendance, SwipyRefreshLayoutDirection.BOTTOM);
        // The older page adds only member1, which makes eleven rows.
        names = awaitNames(details, R.id.lv_event_attendance, 11);
        assertEquals("member11", names.get(0));
        assertEquals("member1", names.get(10));

        // Before signing up, the going button is hidden and the not-going button shows.
        assertEquals(View.GONE, details.findViewById(R.id.icb_event_attendance_going).getVisibility());
        // Clicking the not-going button signs the member up, after which the two buttons swap.
        click(details, R.id.icb_event_attendance_not_going);
        awaitValue(() -> details.findViewById(R.id.icb_event_attendance_going).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, details.findViewById(R.id.icb_event_attendance_not_going).getVisibility());
        // The list reloads its first page of ten, with the viewing member on top.
        assertEquals("bob", awaitNames(details, R.id.lv_event_attendance, 10).get(0));

        // Clicking the going button leaves the event, and the buttons swap back.
        click(details, R.id.icb_event_attendance_going);
        awaitValue(() -> details.findViewById(R.id.icb_event_attendance_not_going).getVisibility() == View.VISIBLE ? true : null);
        // The outer wait goes on until the reloaded first page no longer holds the viewing member.
        // The inner awaitNames waits for ten rows each time.
        awaitValue(() -> awaitNames(details, R.id.lv_event_attendance, 10).contains("bob") ? null : true);
    }

    @Test
    public void adminEditsTheEventAndTheDetailsShowTheEdit() {
        logIn("ada");
        final EventInfo event = addEvent("Meetup", 1);
        final EventDetailsActivity details = start(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("intent_param_event_info", event));
        // The edit menu item starts the edit form, which follow runs over the details.
        shadowOf(details).clickMenuItem(R.id.menuItemEventDetailsEditEvent);
        final EventEditActivity edit = follow(details, EventEditActivity.class);
        assertEquals("Meetup", text(edit, R.id.et_event_name));
        // The form is prefilled from the event, including the 50 places given by addEvent.
        assertEquals("50", text(edit, R.id.et_event_max_count));
        type(edit, R.id.et_event_name, "Meetup II");
        click(edit, R.id.paid);
        type(edit, R.id.et_event_price, "5");
        // The new end is 2 January 2040 at 23:15.
        EventFormsTest.pickDateTime(edit, R.id.itv_end_date_select, 2040, 1, 2, 23, 15);
        shadowOf(edit).clickMenuItem(R.id.menuItemAddEventSubmit);
        final SweetAlertDialog done = EventFormsTest.awaitOutcome();
        assertEquals(edit.getString(R.string.groupin_dialog_success_event_edit_title), title(done));
        EventFormsTest.confirm(done);
        // giveBack returns the edit form's result to the details and resumes them, after which the
        // details show the edit.
        giveBack(details, edit);

        assertEquals("Meetup II", text(details, R.id.tv_event_preview_name));
        // The price view shows because the event is now paid.
        assertEquals(View.VISIBLE, details.findViewById(R.id.itv_event_price).getVisibility());
        facade(EventFacade.class).listNewestEvents();
        // The edited event is the only one, so it is first.
        final EventInfo edited = await(EventListEvent.class).eventList.getEventList().get(0);
        assertEquals("Meetup II", edited.getName());
        assertEquals(EventType.PAID, edited.getEventType());
        assertEquals(0, BigDecimal.valueOf(5).compareTo(edited.getPrice()));
        // The same minute truncation as in the add test.
        assertEquals(ZonedDateTime.of(2040, 1, 2, 23, 15, 0, 0, ZoneId.systemDefault()).toEpochSecond(), edited.getEndDate().toEpochSecond() / 60 * 60);
    }

    @Test
    public void adminDeletesTheEventAndTheListDropsIt() {
        logIn("ada");
        addEvent("Picnic", 1);
        // Meetup starts later, so it heads the list and the first row opens it.
        addEvent("Meetup", 2);
        final AppMainActivity main = startMainPage(R.string.main_tab_events);
        awaitNames(main, R.id.lv_events, 2);
        final ListView list = (ListView) main.findViewById(R.id.lv_events);
        awaitValue(() -> list.getChildCount() > 0 ? true : null);
        list.getChildAt(0).performClick();
        final EventDetailsActivity details = follow(main, EventDetailsActivity.class);

        shadowOf(details).clickMenuItem(R.id.menuItemEventDetailsDeleteEvent);
        // Delete first asks for confirmation in a SweetAlert dialog.
        final SweetAlertDialog question = awaitSweetDialog();
        assertEquals(details.getString(R.string.groupin_event_details_delete_confirm_dialog_question), content(question));
        EventFormsTest.confirm(question);
        // After the confirmation, the wait goes past the progress dialog to the outcome.
        final SweetAlertDialog done = EventFormsTest.awaitOutcome();
        assertEquals(details.getString(R.string.groupin_event_event_delete_confirm_title), title(done));
        EventFormsTest.confirm(done);
        // The details hand their result back to the main screen, which then drops the deleted
        // event.
        giveBack(main, details);

        // Only Picnic remains, and the exact count of one is awaited.
        assertEquals(Collections.singletonList("Picnic"), awaitNames(main, R.id.lv_events, 1));
    }
}
