/*
 * Lets the user edit an existing event that arrives as a parcelable Intent extra, prefills the
 * form from it and sends the changes through EventFacade. Start and end dates live on the event
 * object and change only through the date and time pickers; the text fields show them formatted.
 * Submitting runs a price check, then the Saripaar validator. On success the edit is sent, and the
 * reply comes back later as a sticky EventEditEvent on the EventBus, which closes the activity
 * with the edited event or shows an error. An avatar can be picked, uploaded through AwsUtil with
 * a progress activity, previewed, or removed.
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
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.apache.commons.lang3.StringUtils;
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
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.EventType;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventEditEvent;

/**
 * The date and time listener callbacks are shared by the start and end pickers, so each callback
 * decides which value to change by comparing dialog identity or by the selectingStartDate flag.
 */
public class EventEditFragment extends RoboFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Validator.ValidationListener {
	private static final String TIME_PATTERN = "HH:mm";

	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * These request codes tell the two onActivityResult steps apart: the image chosen from the
	 * system picker, then the result of the upload progress screen.
	 */
	static final int REQUEST_IMAGE_SELECT = 6001;
	static final int REQUEST_UPLOAD = 6002;
	@Inject
	private Tracker tracker;
	@Inject
	private Picasso picasso;
	@Inject
	@Persistent
	private Cache cache;
	@Inject
	private EventBus eventBus;
	@Inject
	private EventFacade eventFacade;
	@Inject
	private AlertDialogHelper alertDialogHelper;
	@Inject
	private DateTimeFormatter dateTimeFormatter;
	@Inject
	private AwsUtil awsUtil;
	@InjectView(R.id.itv_start_date_select)
	private IconTextView itvStartDateSelect;
	@InjectView(R.id.itv_end_date_select)
	private IconTextView itvEndDateSelect;
	@InjectView(R.id.itv_event_end_date_clear)
	private IconTextView itvEventEndDateClear;
	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_event_name)
	private EditText etEventName;
	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_event_start_date)
	private EditText etEventStartDate;
	@Optional
	@InjectView(R.id.et_event_end_date)
	private EditText etEventEndDate;
	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_event_location)
	private EditText etEventLocation;
	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_event_max_count)
	private EditText etEventAttendanceMaxCount;
	@InjectView(R.id.rg_event_type)
	private RadioGroup rgEventType;
	@InjectView(R.id.et_event_price)
	private EditText etEventPrice;
	@NotEmpty(messageResId = R.string.groupin_validation_field_required)
	@InjectView(R.id.et_event_description)
	private EditText etEventDescription;
	@InjectView(R.id.rlImagePreview)
	private View vAvatarPreview;
	@InjectView(R.id.ivImagePreview)
	private ImageView ivImagePreview;
	@InjectView(R.id.ivIconDelete)
	private ImageView ivDeleteImage;
	/**
	 * Holds the local URI of the last chosen image; loadAvatarPreview reads it, so it must be set
	 * by an earlier image selection.
	 */
	private Uri mUri;
	/**
	 * Stays null until onCreateOptionsMenu runs; the avatar delete listener and the upload result
	 * both dereference it to toggle the upload item.
	 */
	private Menu menu;
	private Validator validator;

	private DatePickerDialog startDatePickerDialog;
	private TimePickerDialog startTimePickerDialog;
	private DatePickerDialog endDatePickerDialog;
	private TimePickerDialog endTimePickerDialog;

	/**
	 * Set in onDateSet and read in onTimeSet, so the time picker that follows a date picker
	 * changes the same date.
	 */
	private boolean selectingStartDate;
	private Timer mTimer;

	private EventInfo event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present: onViewCreated and prefillValues dereference event and its
		// start date with no null check.
		event = getActivity().getIntent().getParcelableExtra("intent_param_event_info");

		setHasOptionsMenu(true);

		// The validator must exist before onViewCreated, because initLayout registers the custom
		// end date rule on it.
		validator = new Validator(this);
		validator.setValidationListener(this);

		tracker.setScreenName("EventEdit");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_edit, container, false);

		// The host activity is cast to RoboAppCompatActivity, so this fragment only works inside
		// such an activity.
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initLayout();

		Ln.d("onViewCreated startDate = %s", event.getStartDate());

		// DatePickerDialog months are zero based while ZonedDateTime months run 1 to 12, so March
		// (3) is passed as 2; onDateSet adds the 1 back.
		startDatePickerDialog = DatePickerDialog.newInstance(this, event.getStartDate().getYear(), event.getStartDate().getMonthValue() - 1, event.getStartDate().getDayOfMonth());
		startTimePickerDialog = TimePickerDialog.newInstance(this, event.getStartDate().getHour(), event.getStartDate().getMinute(), true);

		ZonedDateTime date;

		// With no end date, the end pickers open on the start date so the user starts from a
		// nearby value.
		if (event.getEndDate() == null) {
			date = event.getStartDate();
		} else {
			date = event.getEndDate();
		}

		endDatePickerDialog = DatePickerDialog.newInstance(this, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		// Without an end date the end time defaults to one hour after the start, wrapping past
		// midnight: a start at 23:30 presets the end picker to 0:30, with the minute taken from
		// the start.
		endTimePickerDialog = TimePickerDialog.newInstance(this, event.getEndDate() == null ? (date.getHour() + 1) % 24 : date.getHour(), date.getMinute(), true);

		Answers.getInstance().logContentView(new ContentViewEvent()
				.putContentName("Event edit")
				.putContentType("Events")
				.putContentId("EVENT_EDIT")
				.putCustomAttribute("Event ID", String.valueOf(event.getEventId())));
	}

	private void initLayout() {
		// The start and end date dialogs share DATEPICKER_TAG; onDateSet tells them apart by
		// instance, not by tag. The picker fields are only read on click, after onViewCreated has
		// created them.
		itvStartDateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
			}
		});

		itvEndDateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDatePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER_TAG);
			}
		});

		// Clearing sets both the model and the text to null, so the end date rule passes and null
		// is sent as the end date.
		itvEventEndDateClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				event.setEndDate(null);
				etEventEndDate.setText(null);
			}
		});

		// Hiding the price field matters at submit time: onValidationSucceeded sends a price of 0
		// whenever the field is GONE.
		rgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.paid:
						etEventPrice.setVisibility(View.VISIBLE);
						break;
					case R.id.free:
						etEventPrice.setVisibility(View.GONE);
						break;
				}
			}
		});

		// The end date field is marked Optional, so this QuickRule is the only check on it. It
		// reads the dates from the event object, not from the text.
		validator.put(etEventEndDate, new QuickRule<EditText>() {
			@Override
			public boolean isValid(EditText view) {
				// The end must be strictly after the start; an end equal to the start fails, so
				// zero-length events are rejected.
				return event.getEndDate() == null || event.getEndDate().isAfter(event.getStartDate());
			}

			@Override
			public String getMessage(Context context) {
				return context.getString(R.string.groupin_error_event_add_end_before_start);
			}
		});

		prefillValues();
	}

	private void prefillValues() {
		// Prefilling runs from initLayout on each onViewCreated, so the fields reflect the current
		// event object and not the saved text state.
		etEventName.setText(event.getName());
		etEventStartDate.setText(dateTimeFormatter.format(event.getStartDate()));

		if (event.getEndDate() != null) {
			etEventEndDate.setText(dateTimeFormatter.format(event.getEndDate()));
		}

		etEventLocation.setText(event.getEventAddress());
		// The max count is written as plain digits so that Integer.parseInt in
		// onValidationSucceeded can read it back.
		etEventAttendanceMaxCount.setText(String.valueOf(event.getMaxCount()));

		if (event.getEventType() == EventType.PAID) {
			rgEventType.check(R.id.paid);
			etEventPrice.setVisibility(View.VISIBLE);
			// A PAID event needs a non-null price here. Going through doubleValue drops trailing
			// zeros: a BigDecimal of 12.50 shows as "12.5".
			etEventPrice.setText(String.valueOf(event.getPrice().doubleValue()));
		} else {
			rgEventType.check(R.id.free);
			etEventPrice.setVisibility(View.GONE);
		}

		etEventDescription.setText(event.getDescription());

		// Alpha is reset to 1 because the delete animation fades the preview to 0 and leaves it
		// there.
		if (StringUtils.isNotBlank(event.getAvatarUrl())) {
			vAvatarPreview.setAlpha(1f);
			vAvatarPreview.setVisibility(View.VISIBLE);
			picasso.load(event.getAvatarUrl())
					.fit().centerCrop()
					.into(ivImagePreview);
		}

		// The listener is set whether or not an avatar existed at prefill time, so an image
		// uploaded here can be deleted too. Deleting shows the upload item again, so the options
		// menu must already be created.
		ivDeleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vAvatarPreview.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						vAvatarPreview.setVisibility(View.GONE);
						ivImagePreview.setImageDrawable(null);
					}
				});
				menu.findItem(R.id.menuItemUploadImage).setVisible(true);
				event.setAvatarUrl(null);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		Ln.d("registering to eventBus");
		// A sticky registration delivers an EventEditEvent posted while the fragment was paused
		// once it resumes; onEvent removes the sticky event so it is not handled again on the next
		// resume.
		eventBus.registerSticky(this);
	}

	@Override
	public void onPause() {
		Ln.d("unregistering from eventBus");
		// Unregistering in onPause pairs with onResume, so no bus callback reaches the fragment
		// while it is not in the foreground.
		eventBus.unregister(this);

		super.onPause();
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// Picking a date opens the matching time picker at once, so a full change is date then
		// time.
		if (datePickerDialog == startDatePickerDialog) {
			selectingStartDate = true;
			// Only the date fields change; the zone and time of day are kept. The final
			// withDayOfMonth sets the picked day, so any day clamped by withMonth, such as 31
			// becoming 30, is overwritten.
			event.setStartDate(event.getStartDate().withYear(year).withMonth(month + 1).withDayOfMonth(day));
			Ln.d("onDateSet startDate = %s", event.getStartDate());
			startTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
		} else if (datePickerDialog == endDatePickerDialog) {
			selectingStartDate = false;
			// A new end date starts from the start date's time and zone, which the following time
			// picker then replaces.
			ZonedDateTime date = event.getEndDate() == null ? event.getStartDate() : event.getEndDate();
			event.setEndDate(date.withYear(year).withMonth(month + 1).withDayOfMonth(day));
			endTimePickerDialog.show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
		}
		// The picked date is shown at once, so a time picker closed without a time leaves no
		// unseen value to be submitted.
		update();
	}

	@Override
	public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
		// The flag routes the time to the date whose picker was last used.
		if (selectingStartDate) {
			event.setStartDate(event.getStartDate().withHour(hour).withMinute(minute));
			Ln.d("onTimeSet startDate = %s", event.getStartDate());
		} else {
			// This branch relies on onDateSet having set a non-null end date just before it showed
			// the end time picker.
			event.setEndDate(event.getEndDate().withHour(hour).withMinute(minute));
		}

		update();
	}

	/**
	 * Both fields are rewritten from the model, so the text always matches the dates that will be
	 * submitted.
	 */
	private void update() {
		etEventStartDate.setText(dateTimeFormatter.format(event.getStartDate()));
		etEventEndDate.setText(event.getEndDate() == null ? null : dateTimeFormatter.format(event.getEndDate()));
	}

	@SuppressWarnings("unused")
	public void onEvent(final EventEditEvent eventEditEvent) {
		// The sticky event is removed first, so a later registerSticky does not deliver it again.
		eventBus.removeStickyEvent(eventEditEvent);

		if (eventEditEvent.getErrorKind() != null) {
			// A 401 reply clears the cached auth token and sends the user to login only after they
			// confirm the dialog; any other transport error just shows a message.
			if (eventEditEvent.getResponseStatus() == 401) {
				alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						cache.remove(CacheId.AUTH_TOKEN);
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						Ln.d("Calling startActivity to start LoginActivity");
						startActivity(intent);
						Ln.d("Calling finish() for the parent activity");
						getActivity().finish();
						sweetAlertDialog.dismiss();
					}
				});
				return;
			}

			alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
			return;
		}

		// The API status is compared as a string. On success the edited EventInfo is returned to
		// the caller under "intent_param_event_edit_info" with RESULT_OK.
		if (eventEditEvent.eventInfo.getApiResponseStatus().equals("SUCCESS")) {
			alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_dialog_success_event_edit_title, R.string.groupin_dialog_success_event_edit_message, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					Intent i = new Intent();
					i.putExtra("intent_param_event_edit_info", eventEditEvent.eventInfo);
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				}
			});
		} else if (eventEditEvent.eventInfo.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
			// This API status leads to the same logout as a 401, but at once and with no dialog.
			cache.remove(CacheId.AUTH_TOKEN);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			Ln.d("Calling startActivity to start LoginActivity");
			startActivity(intent);
			Ln.d("Calling finish() for the parent activity");
			getActivity().finish();
		} else {
			alertDialogHelper.changeToFailedProcessing(R.string.groupin_processing_error_title, R.string.groupin_processing_error, R.string.dialog_ok);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		// A cancelled picker, a cancelled upload or a missing data Intent is ignored for both
		// request codes.
		if (resultCode != Activity.RESULT_OK || imageReturnedIntent == null) {
			return;
		}

		// The avatar flow has two steps: REQUEST_IMAGE_SELECT starts the upload and opens the
		// progress screen, and REQUEST_UPLOAD receives the stored image's URL from that screen.
		switch (requestCode) {
			case REQUEST_IMAGE_SELECT:
				mUri = imageReturnedIntent.getData();

				if (mUri != null) {
					// asynchronicky upload do AWS
					awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);

					// The progress activity starts only once the blur of the current screen has
					// finished.
					BlurBehind.getInstance()
							.execute(getActivity(), new OnBlurCompleteListener() {
								@Override
								public void onBlurComplete() {
									// dialóg s progressbarom
									Intent i = new Intent(getActivity(), UploadProgressBarActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									startActivityForResult(i, REQUEST_UPLOAD);
								}
							});
				}
				break;

			// The event stores the remote URL for submission, while the preview is loaded from the
			// local mUri. The upload item is hidden so only one avatar is held at a time.
			case REQUEST_UPLOAD:
				event.setAvatarUrl(imageReturnedIntent.getStringExtra("BUNDLE_AVATAR_URL"));
				menu.findItem(R.id.menuItemUploadImage).setVisible(false);
				loadAvatarPreview();
				break;
		}
	}

	/**
	 * Shares the reset-alpha step with prefillValues, because a previous delete may have faded the
	 * preview to 0.
	 */
	void loadAvatarPreview() {
		vAvatarPreview.setAlpha(1f);
		vAvatarPreview.setVisibility(View.VISIBLE);
		picasso.load(mUri).fit().centerCrop().into(ivImagePreview);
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
		// The menu reference is kept so the upload item's visibility can be changed later from the
		// delete listener and the upload result.
		inflater.inflate(R.menu.menu_event_edit, menu);
		this.menu = menu;

		MenuItem item = menu.findItem(R.id.menuItemUploadImage);

		if (item != null) {
			item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
					.colorRes(R.color.appNavBar_accentColor)
					.actionBarSize());
			// An event that already has an avatar starts with the upload item hidden; deleting the
			// avatar shows it again.
			if (event.getAvatarUrl() != null) {
				item.setVisible(false);
			}
		}

		item = menu.findItem(R.id.menuItemAddEventSubmit);

		if (item != null) {
			item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
					.colorRes(R.color.appNavBar_accentColor)
					.actionBarSize());
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItemUploadImage:
				// ACTION_GET_CONTENT with an image type lets any app offering images answer; the
				// result arrives in onActivityResult under REQUEST_IMAGE_SELECT.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_IMAGE_SELECT);
				return true;
			case R.id.menuItemAddEventSubmit:
				validateForm();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	void validateForm() {
		// The price has no annotation because it is only needed for paid events, so it is checked
		// by hand. Returning early means the annotated fields are not validated in the same pass.
		if (rgEventType.getCheckedRadioButtonId() == R.id.paid && (etEventPrice.getText() == null || etEventPrice.getText().toString().isEmpty())) {
			etEventPrice.setError(getText(R.string.groupin_error_event_add_price_empty));
			return;
		}

		//validate input data with certain Rules
		validator.validate();
	}

	@Override
	public void onValidationSucceeded() {
		// The loading indicator shown here is later replaced by the success or failure state in
		// onEvent.
		alertDialogHelper.changeToLoadingIndicator();

		// Name, description, location and max count come from the text fields, while the dates and
		// avatar URL come from the event object set by the pickers and upload. A paid event is
		// sent as type flag 1 with EventType.PAID, otherwise 0 and PUBLIC. A hidden price field
		// sends "0", so a free event always has a zero price.
		eventFacade.editEvent(event.getEventId(),
				etEventName.getText().toString(),
				etEventDescription.getText().toString(),
				etEventLocation.getText().toString(),
				event.getAvatarUrl(),
				event.getStartDate(), event.getEndDate(),
				Integer.parseInt(etEventAttendanceMaxCount.getText().toString()),
				rgEventType.getCheckedRadioButtonId() == R.id.paid ? 1 : 0,
				new BigDecimal(etEventPrice.getVisibility() == View.GONE ? "0" : etEventPrice.getText().toString()), new BigDecimal("48.18"), new BigDecimal("18.00"), rgEventType.getCheckedRadioButtonId() == R.id.paid ? EventType.PAID : EventType.PUBLIC);
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Each error goes on its own EditText when there is one; errors on other kinds of view
		// fall back to a long Toast.
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(getActivity());

			// Display error messages ;)
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			} else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
