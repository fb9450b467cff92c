package sk.ixrenex.android.groupin.core.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.inject.Inject;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;

/**
 * Receives GCM messages and shows each as a system notification that opens the login screen.
 */
public class GroupinGcmListenerService extends GcmListenerService {

	public static final String EXTRA_POST_ID = "sk.ixrenex.android.groupin.postId";

	@Inject
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// GcmListenerService is not a RoboGuice component, so fields are injected by hand;
		// notificationManager stays null until this runs.
		RoboGuice.getInjector(getApplicationContext()).injectMembers(this);
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		this.processServerNotification(data);
	}

	/**
	 * Process received notification originating from Groupin server and shows it to the user.
	 *
	 * @param data
	 *            parsed received data, from which we extract all needed information to be shown
	 */
	private void processServerNotification(Bundle data) {
		final String bundleId = data.getString("msgBundleId");
		final String networkName = data.getString("msgNetworkName");
		final String msgId = data.getString("msgObjectId");

		if ((bundleId != null) && (networkName != null)) {
			Integer postId = null;

			// Only these three bundle types carry a post id in msgObjectId; other types open the
			// login screen without one.
			if (bundleId.equals("new.post.network") || bundleId.equals("new.comment.network") || bundleId.equals("new.comment.post")) {
				// NumberUtils.createInteger returns null for a null msgObjectId and throws
				// NumberFormatException for non-numeric text.
				postId = NumberUtils.createInteger(msgId);
			}

			// The tag is the network name and the id is the bundle id's hash, so a new message of
			// the same type for the same network replaces the earlier notification.
			this.showServerNotification(networkName, data.getString("msgFullText"), postId, bundleId.hashCode());
		}
		else {
			Ln.e("GCM notification is missing required data! bundle = %s", data);
		}
	}

	/**
	 * Shows a notification which opens the login screen, passing the post id when present.
	 */
	private void showServerNotification(final String title, final String bodyText, final Integer postId,
		final Integer notificationId) {
		final Intent intent = new Intent(this, LoginActivity.class);

		if (postId != null) {
			intent.putExtra(GroupinGcmListenerService.EXTRA_POST_ID, postId.intValue());
		}

		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The notification id is the request code, so each notification keeps its own PendingIntent
		// and post id.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		final Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
			.setContentText(bodyText).setSound(soundUri).setVibrate(new long[] { 120L, 60L, 120L, 60L, 150L }).setContentIntent(pendingIntent)
			.setAutoCancel(true).build();

		Ln.d("Going to show a notification with text '%s'", bodyText);

		this.notificationManager.notify(title, notificationId, notification);
	}
}
