package sk.ixrenex.android.groupin.core.ui.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.joanzapata.iconify.widget.IconTextView;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.EventInfo;

/**
 * Used to create new layouts for events for basic layout objects (TextView, ImageView).
 */
@Singleton
public class EventLayoutCreator {

	private final Picasso picasso;
	private final DateTimeFormatter dateTimeFormatter;
	private final ImageGenerator imageGenerator;

	/**
	 * Shows the end time in short localized form, converted to the device's default zone.
	 */
	private final DateTimeFormatter timeFormatter =
			DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault());

	@Inject
	public EventLayoutCreator(Picasso picasso, DateTimeFormatter dateTimeFormatter, Context context) {
		this.picasso = picasso;
		this.dateTimeFormatter = dateTimeFormatter;

		// Initialize ImageGenerator class
		this.imageGenerator = new ImageGenerator(context);

		// Set Icon size
		this.imageGenerator.setIconSize(40, 40);

		// Set date and month text size
		this.imageGenerator.setDateSize(20);
		this.imageGenerator.setMonthSize(9);

		// Set date and month text topMargin
		this.imageGenerator.setDatePosition(34);
		this.imageGenerator.setMonthPosition(12);

		// Set date and month text color
		this.imageGenerator.setDateColor(Color.BLACK);
		this.imageGenerator.setMonthColor(Color.WHITE);

		// Set image background storage
		this.imageGenerator.setStorageToSDCard(true);
	}

	/**
	 * Initializes empty layout with given parameters.
	 *
	 * @param context          context of application
	 * @param event            event to be shown
	 * @param ivEventImage     image of event
	 * @param tvEventName      name of event
	 * @param itvEventTime     time, when event takes places
	 * @param tvEventShortDesc brief description of event
	 * @param ivEventAvatar    avatar of event if there is any (if it is not, its hidden)
	 * @param itvEventAddress  address of event
	 * @param itvPrice         price of event
	 */
	public void initEventLayout(final Context context, final EventInfo event, final ImageView ivEventImage, final TextView tvEventName, final IconTextView itvEventTime,
								final TextView tvEventShortDesc, final ImageView ivEventAvatar, final IconTextView itvEventAddress, final IconTextView itvPrice) {
		// set image date on it
		GregorianCalendar calendar = DateTimeUtils.toGregorianCalendar(event.getStartDate());
		// The calendar icon shows the start date; the Gregorian conversion keeps the start date's
		// zone.
		Bitmap bitmap = imageGenerator.generateDateImage(calendar, R.drawable.empty_calendar);
		ivEventImage.setImageBitmap(bitmap);

		// set event name
		tvEventName.setText(event.getName());

		// set event date and time
		String textDateTime = "{ion-android-time} " + dateTimeFormatter.format(event.getStartDate());
		if (event.getEndDate() != null) {
			// Each date is compared in its own zone. When both fall on the same local day, only
			// the end time is appended, as in "start - 18:30"; otherwise the full end date and
			// time are appended.
			if (event.getStartDate().toLocalDate().equals(event.getEndDate().toLocalDate())) {
				// same start and end date, only the end time is shown
				textDateTime = textDateTime + " - " + timeFormatter.format(event.getEndDate());
			} else {
				textDateTime = textDateTime + " - " + dateTimeFormatter.format(event.getEndDate());
			}
		}
		itvEventTime.setText(textDateTime);

		// set event short description
		tvEventShortDesc.setText(event.getDescription());
		// A null, empty or whitespace-only URL hides the avatar view instead of leaving a stale
		// image.
		if (StringUtils.isNotBlank(event.getAvatarUrl())) {
			ivEventAvatar.setVisibility(View.VISIBLE);
			picasso.load(event.getAvatarUrl())
					.placeholder(R.drawable.animation_progress)
					.fit().centerCrop()
					.into(ivEventAvatar);
		} else {
			ivEventAvatar.setVisibility(View.GONE);
		}

		// set event address
		itvEventAddress.setText("{ion-location} " + event.getEventAddress());

		// set event price
		if (event.getPrice() == null || event.getPrice().compareTo(BigDecimal.ZERO) == 0) {
			itvPrice.setVisibility(View.GONE);
		} else {
			itvPrice.setVisibility(View.VISIBLE);
			String priceText = "{ion-cash} " + event.getPrice() + " " + event.getCurrency();
			itvPrice.setText(priceText);
		}
	}
}
