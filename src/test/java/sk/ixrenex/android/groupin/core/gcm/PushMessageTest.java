/*
 * Checks that each push message becomes its own notification and that tapping the first one opens
 * the right post. The test posts as a member whose login is saved on the device. It then delivers
 * two messages through receive, which broadcasts the GCM receive intent, idles the main looper so
 * the receiver can start the listener service, and runs that service by hand. Finally it reads the
 * notification manager's shadow, replays the tapped notification's saved intent into the login
 * screen, follows it to the main screen and expects that screen to start the post details for the
 * first post.
 */
package sk.ixrenex.android.groupin.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.post.PostDetailsActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.PostInfo;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ScreenScenario {

    @Test
    public void eachPushMessageShowsANotificationThatOpensItsOwnPost() {
        final int postId = addPostAsMemberOfThisDevice();
        // A second post gives the comment message an object id that differs from the first
        // message's.
        final int commentedId = addPost("Discussed").getPostId();
        // The two bundle ids differ. The lookup below finds a notification by the network name as
        // tag and the bundle id's hashCode as id, so the two messages get separate entries and the
        // count can reach two.
        receive("new.post.network", postId, "A new post");
        receive("new.comment.network", commentedId, "A new comment");

        final ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        // Tag and id as the listener uses them: msgNetworkName, and msgBundleId's hashCode.
        final Notification notification = notifications.getNotification("Network 221", "new.post.network".hashCode());
        assertEquals("A new post", notification.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent is what the notification's PendingIntent would launch when tapped.
        final Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        final LoginActivity login = start(LoginActivity.class, tapped);
        // The login screen moves on to the main screen without input, because the saved login
        // type, e-mail and password are in the caches.
        final AppMainActivity main = follow(login, AppMainActivity.class);
        // The main screen then starts one more activity, which must be the post details.
        final Intent details = awaitStarted(main);
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra must carry the first post, not the commented one.
        assertEquals(postId, ((PostInfo) details.getParcelableExtra("intent_param_post_info")).getPostId().intValue());
    }

    /** Delivers a push message about the post as GCM does, and runs the listener service it starts. */
    private static void receive(String bundleId, int postId, String text) {
        final Application application = RuntimeEnvironment.getApplication();
        final Bundle message = new Bundle();
        message.putString("msgBundleId", bundleId);
        message.putString("msgNetworkName", "Network 221");
        message.putString("msgObjectId", String.valueOf(postId));
        message.putString("msgFullText", text);
        // The extras carry the four fields that the listener reads.
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message));
        // Idling delivers the broadcast. The receiver's service start is only recorded, so it is
        // not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent serviceIntent = shadowOf(application).getNextStartedService();
        // The recorded intent is handed to the service so that it sees the message; startCommand
        // runs it once, with flags 0 and start id 1.
        Robolectric.buildService(GroupinGcmListenerService.class, serviceIntent).create().startCommand(0, 1);
    }

    /** The member has logged in on this device by e-mail before, so the login screen logs in again by itself. */
    private int addPostAsMemberOfThisDevice() {
        signIn("ivan");
        final PostInfo post = addPost("Hello");
        assertNotNull(post);
        // The login type goes to the ordinary cache, while the e-mail and password go to the
        // private one.
        cache().put(CacheId.USER_LOGIN_TYPE, LoginType.EMAIL);
        privateCache().put(CacheId.USER_LOGIN_EMAIL, "ivan@example.org");
        privateCache().put(CacheId.USER_LOGIN_PASSWORD, "secret");
        return post.getPostId();
    }
}
