/*
 * Collects the fields of a new event, validates them and passes them to EventFacade, then shows
 * the outcome delivered as an EventAddEvent on the EventBus. Start and end are kept in two
 * ZonedDateTime fields. Four picker dialogs fill them in two steps, date then time, and a flag
 * records which date the time picker belongs to. Picking an image from the menu starts an upload
 * and opens UploadProgressBarActivity over a blurred copy of the screen, and the URL it returns is
 * sent with the event. Submitting runs a price check, then Saripaar validation, then the facade
 * call under a loading dialog.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.mobsandgeeks.saripaar.QuickRule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Optional;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAddEvent;

/**
 * Fragment that displays the form to add the Event.
 *
 */
public class EventAddFragment extends RoboFragment implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        Validator.ValidationListener {

    /**
     * Both date pickers are shown under this one tag, and both time pickers under TIMEPICKER_TAG;
     * onDateSet tells them apart by instance, not by tag.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    private static final String TIME_PATTERN = "HH:mm";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the two must
     * differ.
     */
    static final int REQUEST_IMAGE_SELECT = 6001;
    static final int REQUEST_UPLOAD = 6002;

    /**
     * Set by onDateSet and read by onTimeSet, whose callback does not say which time picker fired:
     * true sends the time to startDate, false to endDate.
     */
    private boolean selectingStartDate;
    private DatePickerDialog startDatePickerDialog;
    private TimePickerDialog startTimePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    private TimePickerDialog endTimePickerDialog;
    /**
     * startDate is never null after onCreate. endDate null means the event has no end, which both
     * the end-date rule and update accept.
     */
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;
    private Validator validator;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_name)
    private EditText etEventName;
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_description)
    private EditText etEventDescription;
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_location)
    private EditText etEventLocation;
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_start_date)
    private EditText etEventStartDate;
    @Optional
    @InjectView(R.id.et_event_end_date)
    private EditText etEventEndDate;
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_event_max_count)
    private EditText etEventAttendanceMaxCount;
    @InjectView(R.id.rg_event_type)
    private RadioGroup rgEventType;
    @InjectView(R.id.et_event_price)
    private EditText etEventPrice;

    @Inject
    private DateTimeFormatter dateTimeFormatter;
    @InjectView(R.id.itv_start_date_select)
    private IconTextView itvStartDateSelect;
    @InjectView(R.id.itv_end_date_select)
    private IconTextView itvEndDateSelect;
    @InjectView(R.id.itv_event_end_date_clear)
    private IconTextView itvEventEndDateClear;

    @Inject
    private EventFacade eventFacade;
    @Inject
    private EventBus eventBus;
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private AwsUtil awsUtil;
    @Inject
    private Tracker tracker;

    @Inject
    private Picasso picasso;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @InjectView(R.id.rlImagePreview)
    private View vAvatarPreview;
    @InjectView(R.id.ivImagePreview)
    private ImageView ivImagePreview;
    @InjectView(R.id.ivIconDelete)
    private ImageView ivDeleteImage;

    private Menu menu;

    /**
     * URL returned by the upload screen and sent with the event; null when no image was uploaded
     * or the preview was deleted.
     */
    private String avatarUrl;

    /**
     * Local URI of the picked image, kept after the upload starts so loadAvatarPreview can display
     * it from the device.
     */
    private Uri mUri;
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults the start to now; the pickers open on this value, and later picks replace only
        // its date and time fields, keeping its zone.
        startDate = ZonedDateTime.now();
        Ln.d("onCreate startDate = %s", startDate);
        endDate = null;

        // The picker takes a zero-based month, so March (monthValue 3) is passed as 2.
        startDatePickerDialog = DatePickerDialog.newInstance(
            this,
            startDate.getYear(),
            startDate.getMonthValue() - 1 /* Months are zero-based in Calendar */,
            startDate.getDayOfMonth());
        startTimePickerDialog = TimePickerDialog.newInstance(
            this,
            startDate.getHour(),
            startDate.getMinute(),
            true);
        endDatePickerDialog = DatePickerDialog.newInstance(
            this,
            startDate.getYear(),
            startDate.getMonthValue() - 1 /* Months are zero-based in Calendar */,
            startDate.getDayOfMonth());
        // Presets the end one hour after the start hour, wrapping past midnight: a start at 23:40
        // opens this picker at 00:40.
        endTimePickerDialog = TimePickerDialog.newInstance(
            this,
            (startDate.getHour() + 1) % 24,
            startDate.getMinute(),
            true);

        // Without this the framework does not call onCreateOptionsMenu, and the upload and submit
        // items do not appear.
        this.setHasOptionsMenu(true);

        // Saripaar reads the @NotEmpty and @Optional annotations on this fragment's fields and
        // reports to onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Google Analytics screen
        tracker.setScreenName("EventAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has its own Toolbar, which is installed as the host's action bar below; that
        // cast requires the host to be a RoboAppCompatActivity.
        View view = inflater.inflate(R.layout.fragment_event_add, container, false);

        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here because the injected views exist only once the view is created, and it also
        // needs the validator built in onCreate.
        initLayout();

        // FABRIC
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Event add")
            .putContentType("Events")
            .putContentId("EVENT_ADD"));
    }

    private void initLayout() {
        itvStartDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a date then opens the start time picker from onDateSet, so one tap
                // leads through both.
                startDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
            }
        });

        itvEndDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
            }
        });

        itvEventEndDateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field as well as the value means the end-date rule and the
                // submitted event both see no end.
                endDate = null;
                etEventEndDate.setText(null);
            }
        });

        rgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Visibility also sets the submitted price: onValidationSucceeded sends 0 whenever
                // the price field is GONE.
                switch (checkedId) {
                    case R.id.free:
                        etEventPrice.setVisibility(View.GONE);
                        break;
                    case R.id.paid:
                        etEventPrice.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // register custom rules for validation
        validator.put(etEventEndDate, new QuickRule<EditText>() {
            @Override
            public boolean isValid(EditText editText) {
                // Passes when there is no end date. Otherwise the end must be strictly later, so
                // an end equal to the start fails, as does 17:30 against an 18:00 start on the
                // same day.
                return (endDate == null) || endDate.isAfter(startDate);
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.groupin_error_event_add_end_before_start);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration also delivers the last EventAddEvent posted while the fragment was
        // paused, so a result that arrives in the background is still handled on return.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Pairs with registerSticky in onResume, so the fragment receives no events while it is
        // not in front.
        eventBus.unregister(this);

        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Both date pickers report here; the dialog instance decides which date is set, and each
        // branch then opens its matching time picker.
        if (dialog == startDatePickerDialog) {
            selectingStartDate = true;
            // Only the date parts change, so the time picked earlier, or the onCreate time, stays
            // until the time picker replaces it.
            startDate = startDate
                .withYear(year)
                .withMonth(monthOfYear + 1 /* Months are zero-based in Calendar */)
                .withDayOfMonth(dayOfMonth);
            Ln.d("onDateSet startDate = %s", startDate);
            startTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
        }
        else if (dialog == endDatePickerDialog) {
            selectingStartDate = false;
            // The end is built on the current moment, so until a time is chosen it holds the
            // present time of day on the picked date, and its zone, seconds and nanos also come
            // from now.
            endDate = ZonedDateTime.now()
                .withYear(year)
                .withMonth(monthOfYear + 1 /* Months are zero-based in Calendar */)
                .withDayOfMonth(dayOfMonth);
            endTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
        }
        // The picked date is shown at once, so a time picker closed without a time leaves no
        // unseen value to be submitted.
        update();
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        // On the else branch endDate is not null, because the end date picker sets it before it
        // opens the end time picker.
        if (selectingStartDate) {
            startDate = startDate
                .withHour(hourOfDay)
                .withMinute(minute);
            Ln.d("onTimeSet startDate = %s", startDate);
        }
        else {
            endDate = endDate
                .withHour(hourOfDay)
                .withMinute(minute);
        }
        update();
    }

    private void update() {
        // Rewrites both fields from the stored values, so they show what will be submitted; a null
        // end clears its field.
        etEventStartDate.setText(dateTimeFormatter.format(startDate));
        etEventEndDate.setText(endDate == null ? null : dateTimeFormatter.format(endDate));
    }

    /**
     * The outcome of addEvent reaches the fragment through this EventBus handler. The sticky event
     * is removed first so the next registerSticky does not deliver it again.
     */
    public void onEvent(EventAddEvent event) {
        // remove the sticky event
        eventBus.removeStickyEvent(event);

        // A non-null error kind means the request failed. A 401 status leads to the login dialog,
        // and any other error shows a general error dialog.
        if (event.getErrorKind() != null) {
            if (event.getResponseStatus() == 401) {
                // show login dialog to the user
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                    R.string.groupin_authentication_error,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // first remove the auth token
                            cache.remove(CacheId.AUTH_TOKEN);

                            // then start new login activity and finish the current one
                            Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
                            Ln.d("Calling startActivity to start LoginActivity");
                            startActivity(loginActivityIntent);

                            Ln.d("Calling finish() for the parent activity");
                            // Finishing the host activity closes the form, so anything typed into
                            // it is lost.
                            getActivity().finish();

                            // close dialog
                            sDialog.dismiss();
                        }
                    });
            }
            else {
                // general error handling
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined),
                    R.string.dialog_ok, null);
            }
        }
        else {
            // show different dialog based on the API Response
            if (event.eventInfo.getApiResponseStatus().equals("SUCCESS")) {
                // The loading dialog opened in onValidationSucceeded becomes a success dialog, and
                // confirming it returns RESULT_OK to the activity that started the host.
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_event_add_title,
                    R.string.groupin_dialog_success_event_add_message,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // close the event add screen
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
            }
            else {
                // Any API status other than SUCCESS turns the loading dialog into a failure dialog
                // and leaves the form open for another try.
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_processing_error_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
            }
        }
    }


    /**
     * Handles the result of the image selection and of the image upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case REQUEST_IMAGE_SELECT:
                    mUri = intent.getData();
                    if (mUri != null) {
                        // The upload starts first; the blur is captured after it, so the progress
                        // screen opens over a blurred copy of this form while the upload runs.
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                // UploadProgressBarActivity shows the background captured here,
                                // and its result returns to this method as REQUEST_UPLOAD.
                                final Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivityForResult(intent, REQUEST_UPLOAD);
                            }
                        });
                    }
                    break;

                case REQUEST_UPLOAD:
                    // Only a completed upload returns an intent. A failed or cancelled one returns
                    // none, and the outer null check skips it.
                    avatarUrl = intent.getStringExtra(UploadProgressBarActivity.BUNDLE_AVATAR_URL);
                    loadAvatarPreview();
                    break;
            }
        }
    }

    /**
     * Shows the picked image and hides the upload menu item. It needs the menu saved in
     * onCreateOptionsMenu and the mUri from the image selection. The image is loaded with
     * NO_STORE, so Picasso does not keep it in its memory cache.
     */
    void loadAvatarPreview() {
        // Alpha is reset because deleting the preview fades it to 0 and leaves it there.
        vAvatarPreview.setAlpha(1);
        vAvatarPreview.setVisibility(View.VISIBLE);

        // Hide the UploadImage MenuItem
        menu.findItem(R.id.menuItemUploadImage).setVisible(false);

        // Set that loaded bitmap to the ImageView
        picasso.load(mUri)
            .memoryPolicy(MemoryPolicy.NO_STORE)
            .fit()
            .centerCrop()
            .into(ivImagePreview);

        // Deleting clears avatarUrl so no image is sent, and shows the upload item again so
        // another image can be chosen.
        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fade out and hide the preview
                vAvatarPreview.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        vAvatarPreview.setVisibility(View.GONE);
                        ivImagePreview.setImageDrawable(null);
                    }
                });
                // Show the UploadImage MenuItem
                menu.findItem(R.id.menuItemUploadImage).setVisible(true);
                avatarUrl = null;
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mTimer != null) {
            mTimer.purge();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event_add, menu);

        // Kept so loadAvatarPreview and the delete button can hide or show the upload item later.
        this.menu = menu;

        MenuItem menuItemUpload = menu.findItem(R.id.menuItemUploadImage);
        // findItem returns null when the inflated menu lacks the item, so an icon is set only on
        // an item that exists.
        if (menuItemUpload != null) {
            menuItemUpload.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                .colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        MenuItem menuItemSubmit = menu.findItem(R.id.menuItemAddEventSubmit);
        if (menuItemSubmit != null) {
            menuItemSubmit.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                .colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.menuItemUploadImage:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                return true;

            case R.id.menuItemAddEventSubmit:
                // Saripaar does not check the price, so a paid event with an empty price is
                // stopped here. It shows the error and skips validation, and the other fields are
                // checked only once a price is entered.
                if (rgEventType.getCheckedRadioButtonId() == R.id.paid && (etEventPrice.getText() == null || etEventPrice.getText().toString().isEmpty())) {
                    etEventPrice.setError(getText(R.string.groupin_error_event_add_price_empty));
                }
                else {
                    validator.validate();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Opens the loading dialog that onEvent turns into a success or failure dialog. Price is
        // sent as 0 when its field is hidden, and otherwise parsed from the text. The paid flag (1
        // or 0) and the event type both follow the same radio button.
        alertDialogHelper.changeToLoadingIndicator();

        // TODO where is the Latitude and Longitude of the event taken from?
        eventFacade.addEvent(
            etEventName.getText().toString(),
            etEventDescription.getText().toString(),
            etEventLocation.getText().toString(),
            avatarUrl,
            startDate,
            endDate,
            Integer.parseInt(etEventAttendanceMaxCount.getText().toString()),
            rgEventType.getCheckedRadioButtonId() == R.id.paid ? 1 : 0,
            new BigDecimal(etEventPrice.getVisibility() == View.GONE ? "0" : etEventPrice.getText().toString()),
            new BigDecimal("48.18"),
            new BigDecimal("18.00"),
            rgEventType.getCheckedRadioButtonId() == R.id.paid ? EventType.PAID : EventType.PUBLIC
        );
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // display error messages with an error interface specific to your project
        for (ValidationError error : errors) {
            // Each error carries the view it failed on: an EditText shows the message inline, and
            // any other view gets a toast.
            View view = error.getView();
            // Combines the messages of every rule that failed on this view into one string.
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
            else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
