package sk.ixrenex.android.groupin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.google.inject.Key;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.FacadeScenario;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.RegisterEvent;

/**
 * Shared part of the screen tests: the API stand-in of {@link FacadeScenario}, activities started as the system
 * would start them (and closed after the test, so that no screen stays on the event bus), and waiting for what
 * a screen shows or starts.
 */
public abstract class ScreenScenario extends FacadeScenario {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Google's advertising-id service, which the Facebook SDK of the login and post screens asks for, is not on this device. */
    @Before
    public void noAdvertisingIdService() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Waits until the activity starts another, checks its class and starts it as the system would: the first one is
     * paused, the new one comes to the front and the first one, now covered, is stopped.
     */
    protected <T extends Activity> T follow(Activity from, Class<T> activityClass) {
        final Intent intent = awaitStarted(from);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return cover(from, activityClass, intent);
    }

    /** Starts the activity over the one that started it, which is paused and then stopped. */
    protected <T extends Activity> T cover(Activity from, Class<T> activityClass, Intent intent) {
        controller(from).pause();
        final T started = start(activityClass, intent);
        controller(from).stop();
        return started;
    }

    /**
     * Once the activity on top has finished, hands its result back to the one it covered and brings that one to the
     * front again, as the system does.
     */
    protected void giveBack(Activity to, Activity finished) {
        awaitValue(() -> finished.isFinishing() ? true : null);
        controller(finished).pause();
        controller(to).restart();
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller(to).resume();
        controller(finished).close();
    }

    private ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " was not started by this test");
    }

    /** Starts the main screen and turns to the page with this title. */
    protected AppMainActivity startMainPage(int titleId) {
        return turnTo(start(AppMainActivity.class), titleId);
    }

    /** Turns the main screen to the page with this title. */
    protected static AppMainActivity turnTo(AppMainActivity main, int titleId) {
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (main.getString(titleId).equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        return main;
    }

    /**
     * Waits until the activity starts another for a result, runs that one over it as the system would until it
     * finishes, and hands its result back.
     */
    protected <T extends Activity> T followForResult(final Activity from, Class<T> activityClass) {
        final Intent intent = awaitStartedForResult(from).intent;
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        final T started = cover(from, activityClass, intent);
        giveBack(from, started);
        return started;
    }

    /** Waits until the activity starts another for a result, and takes it off both lists of started activities. */
    protected static ShadowActivity.IntentForResult awaitStartedForResult(Activity from) {
        final ShadowActivity.IntentForResult started = awaitValue(() -> shadowOf(from).getNextStartedActivityForResult());
        shadowOf(from).getNextStartedActivity();
        return started;
    }

    protected static Intent awaitStarted(final Activity from) {
        return awaitValue(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
    }

    /**
     * Runs the upload the form started: the progress screen over it and the transfer service, until the screen hands
     * back its result; returns the progress screen.
     */
    protected UploadProgressBarActivity upload(Activity form) {
        final Intent request = awaitStartedForResult(form).intent;
        assertEquals(UploadProgressBarActivity.class.getName(), request.getComponent().getClassName());
        final UploadProgressBarActivity progress = cover(form, UploadProgressBarActivity.class, request);
        final ServiceController<TransferService> transfers = Robolectric.buildService(TransferService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        try {
            awaitValue(() -> progress.isFinishing() ? true : null);
        } finally {
            transfers.destroy();
        }
        giveBack(form, progress);
        return progress;
    }

    /** Runs the main looper until the value is there. */
    protected static <T> T awaitValue(Callable<T> value) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                final T result = value.call();
                if (result != null) {
                    return result;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The SweetAlert dialog shown last, once it is there. */
    protected static SweetAlertDialog awaitSweetDialog() {
        return awaitValue(new Callable<SweetAlertDialog>() {
            @Override
            public SweetAlertDialog call() {
                final Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof SweetAlertDialog && dialog.isShowing() ? (SweetAlertDialog) dialog : null;
            }
        });
    }

    protected static String title(SweetAlertDialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    protected static String content(SweetAlertDialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    protected static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    protected static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /** Registers the member {@code name} (e-mail name@example.org, password "secret"). */
    protected static void register(String name) {
        facade(AuthFacade.class).register(name, "secret", name + "@example.org");
        await(RegisterEvent.class);
    }

    /** Signs in as the login screens do and keeps what they keep for the other screens. */
    protected static LoginOutput logIn(String name) {
        final LoginOutput login = signIn(name);
        cache().put(CacheId.USER, login.getUserData());
        cache().put(CacheId.AWS_BUCKET, login.getNetworkData().getAwsBucket());
        cache().put(CacheId.NETWORK_URL_SLUG, login.getNetworkData().getUrlSlug());
        cache().put(CacheId.GAMIFICATION_REWARD_LOGIN, login.getNetworkData().getGamificationRewardLogin());
        cache().put(CacheId.GAMIFICATION_REWARD_SHARE, login.getNetworkData().getGamificationRewardShare());
        cache().put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, login.getNetworkData().getGamificationRewardShareClick());
        privateCache().put(CacheId.ROLE, login.getNetworkData().getUserRole());
        return login;
    }

    /** Pulls the refresh layout as a swipe past its top or bottom edge would. */
    protected static void pull(Activity activity, int swipyId, SwipyRefreshLayoutDirection direction) {
        final SwipyRefreshLayout swipy = (SwipyRefreshLayout) activity.findViewById(swipyId);
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(swipy, "mListener").onRefresh(direction);
    }

    /** The signed-in member's points, as the API tells them. */
    protected static BigDecimal balance() {
        facade(PointFacade.class).pointsBalance();
        return await(PointBalanceEvent.class).pointBalanceOutput.getPointsBalance();
    }

    protected static Cache privateCache() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Key.get(Cache.class, PrivatePersistent.class));
    }
}
