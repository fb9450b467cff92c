/*
 * Tests the event add and edit forms and supplies static helpers that EventScreensTest also calls.
 * The helpers pick a date and then a time in the framework pickers, find the newest dialog of a
 * type while it shows, wait for a SweetAlert dialog to leave its progress state, and press its
 * confirm button. One test checks, on both the add and the edit form, that an end date is shown
 * when the time picker is cancelled. The other fills in the add form, attaches a picture through
 * the picker result and the upload helper against a local S3 server, and submits. It then reads
 * the newest event back through the facade and compares each field.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;
import sk.ixrenex.android.groupin.stub.s3.S3Server;

/**
 * The admin's event form, started as the events list starts it; its helpers serve EventScreensTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFormsTest extends ScreenScenario {

    private S3Server s3;

    @After
    public void stopS3() {
        // The server starts in only one test, so the field may still be null.
        if (s3 != null) s3.stop();
    }


    /** Picks a date, then a time, in the two framework pickers the calendar icon opens (month one-based here). */
    static void pickDateTime(Activity form, int iconId, int year, int month, int day, int hour, int minute) {
        // The icon opens the date picker; the time picker appears only after the date is
        // confirmed.
        click(form, iconId);
        // awaitValue idles the main looper until the picker shows.
        final DatePickerDialog date = awaitValue(() -> showing(DatePickerDialog.class));
        // DatePickerDialog months are zero-based, so May, given as 5, is passed as 4.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TimePickerDialog time = awaitValue(() -> showing(TimePickerDialog.class));
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is looked at. The method returns null while that dialog is of
        // another type or hidden, which awaitValue reads as not there yet.
        return type.isInstance(dialog) && dialog.isShowing() ? type.cast(dialog) : null;
    }

    /** The SweetAlert dialog shown last, once it no longer shows progress. */
    static SweetAlertDialog awaitOutcome() {
        return awaitValue(() -> {
            final SweetAlertDialog dialog = showing(SweetAlertDialog.class);
            // A dialog of progress type means the request is still running, so the wait goes on
            // until it changes into its outcome.
            return dialog != null && dialog.getAlerType() != SweetAlertDialog.PROGRESS_TYPE ? dialog : null;
        });
    }

    static void confirm(SweetAlertDialog dialog) {
        // The button is found by the SweetAlert library's view id.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Picks an end date, closes the time picker without a time and checks that the end field shows the date. */
    private static void assertEndDateShownWithoutTime(Activity form) {
        click(form, R.id.itv_end_date_select);
        final DatePickerDialog date = awaitValue(() -> showing(DatePickerDialog.class));
        // Picks 15 May 2030 and confirms it, so the time picker follows.
        date.updateDate(2030, 5 - 1, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is cancelled instead of confirmed, so no time is picked.
        awaitValue(() -> showing(TimePickerDialog.class)).cancel();
        final String shown = ((EditText) form.findViewById(R.id.et_event_end_date)).getText().toString();
        // startsWith allows a time part after the date. The date must appear in the short
        // localized style of the default locale.
        assertTrue(shown, shown.startsWith(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(LocalDate.of(2030, 5, 15))));
    }

    @Test
    public void anEndDateWhoseTimeIsNotPickedIsShown() {
        logIn("ada");
        // An event is created through the facade so that the edit form has one to open; it reaches
        // that form as the intent extra.
        facade(EventFacade.class).addEvent("Meetup", "Talks", "Main St 1", null, ZonedDateTime.of(2030, 5, 14, 18, 30, 0, 0, ZoneId.systemDefault()),
                null, 30, 0, BigDecimal.ZERO, new BigDecimal("48.18"), new BigDecimal("18.00"), EventType.PUBLIC);
        final EventInfo event = await(EventAddEvent.class).eventInfo;

        // The same check runs on the add form and on the edit form.
        assertEndDateShownWithoutTime(start(EventAddActivity.class));
        assertEndDateShownWithoutTime(start(EventEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventEditActivity.class).putExtra("intent_param_event_info", event)));
    }

    @Test
    public void adminAddsAPaidEventWithPickedDatesAndAPicture() throws Exception {
        logIn("ada");
        // The server is needed only for the picture upload.
        s3 = S3Server.start(RuntimeEnvironment.getApplication().getString(R.string.s3_endpoint));
        final EventAddActivity add = start(EventAddActivity.class);
        type(add, R.id.et_event_name, "Summer meetup");
        type(add, R.id.et_event_description, "Talks and drinks");
        type(add, R.id.et_event_location, "Main St 1");
        type(add, R.id.et_event_max_count, "30");
        // The start is 18:30 and the end is 21:00 on the same day.
        pickDateTime(add, R.id.itv_start_date_select, 2030, 5, 14, 18, 30);
        pickDateTime(add, R.id.itv_end_date_select, 2030, 5, 14, 21, 0);
        // The paid option makes the price field visible, which the next line checks.
        click(add, R.id.paid);
        assertEquals(View.VISIBLE, add.findViewById(R.id.et_event_price).getVisibility());
        type(add, R.id.et_event_price, "12.50");

        // The picture: the picker's answer, then the upload through the progress screen.
        shadowOf(add).clickMenuItem(R.id.menuItemUploadImage);
        // The menu item starts a content pick for a result.
        final ShadowActivity.IntentForResult pick = awaitStartedForResult(add);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        final File picture = new File(add.getFilesDir(), "picked.png");
        // A few bytes are enough; the file only has to exist and be readable for the upload.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The form gets the pick result as if the picker had returned this file's URI.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The helper runs the progress screen and the transfer service, then hands the result back
        // to the form.
        upload(add);
        // The preview shows once the upload's result reaches the form.
        assertEquals(View.VISIBLE, add.findViewById(R.id.rlImagePreview).getVisibility());

        shadowOf(add).clickMenuItem(R.id.menuItemAddEventSubmit);
        // Waits past the progress dialog for the outcome dialog.
        final SweetAlertDialog done = awaitOutcome();
        assertEquals(add.getString(R.string.groupin_dialog_success_event_add_title), title(done));
        confirm(done);
        // Confirming the success dialog finishes the form with RESULT_OK.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        facade(EventFacade.class).listNewestEvents();
        // The event just added is the only one, so it is first.
        final EventInfo event = await(EventListEvent.class).eventList.getEventList().get(0);
        assertEquals("Summer meetup", event.getName());
        assertEquals("Talks and drinks", event.getDescription());
        assertEquals("Main St 1", event.getEventAddress());
        final ZoneId zone = ZoneId.systemDefault();
        // Dividing by 60 and multiplying by 60 drops the seconds. For example, 18:30:42 becomes
        // 18:30:00, so seconds the form may add do not matter.
        assertEquals(ZonedDateTime.of(2030, 5, 14, 18, 30, 0, 0, zone).toEpochSecond(), event.getStartDate().toEpochSecond() / 60 * 60);
        assertEquals(ZonedDateTime.of(2030, 5, 14, 21, 0, 0, 0, zone).toEpochSecond(), event.getEndDate().toEpochSecond() / 60 * 60);
        assertEquals(30, (int) event.getMaxCount());
        // compareTo ignores scale, so 12.5 and 12.50 compare as equal, while equals would not.
        assertEquals(0, new BigDecimal("12.50").compareTo(event.getPrice()));
        assertEquals(EventType.PAID, event.getEventType());
        // The avatar address comes from the upload and uses the aws scheme.
        assertTrue(event.getAvatarUrl(), event.getAvatarUrl().startsWith("aws://"));
    }
}
