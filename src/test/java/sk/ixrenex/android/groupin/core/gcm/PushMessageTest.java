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
    public void newPostMessageShowsANotificationThatOpensThePost() {
        final int postId = addPostAsMemberOfThisDevice();
        final Application application = RuntimeEnvironment.getApplication();

        final Bundle message = new Bundle();
        message.putString("msgBundleId", "new.post.network");
        message.putString("msgNetworkName", "Network 221");
        message.putString("msgObjectId", String.valueOf(postId));
        message.putString("msgFullText", "A new post");
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent serviceIntent = shadowOf(application).getNextStartedService();
        Robolectric.buildService(GroupinGcmListenerService.class, serviceIntent).create().startCommand(0, 1);

        final Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Network 221", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new post", notification.extras.getString(Notification.EXTRA_TEXT));

        final Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        final LoginActivity login = start(LoginActivity.class, tapped);
        final AppMainActivity main = follow(login, AppMainActivity.class);
        final Intent details = awaitStarted(main);
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(postId, ((PostInfo) details.getParcelableExtra("intent_param_post_info")).getPostId().intValue());
    }

    /** The member has logged in on this device by e-mail before, so the login screen logs in again by itself. */
    private int addPostAsMemberOfThisDevice() {
        signIn("ivan");
        final PostInfo post = addPost("Hello");
        assertNotNull(post);
        cache().put(CacheId.USER_LOGIN_TYPE, LoginType.EMAIL);
        privateCache().put(CacheId.USER_LOGIN_EMAIL, "ivan@example.org");
        privateCache().put(CacheId.USER_LOGIN_PASSWORD, "secret");
        return post.getPostId();
    }
}
