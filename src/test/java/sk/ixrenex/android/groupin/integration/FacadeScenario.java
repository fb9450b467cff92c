package sk.ixrenex.android.groupin.integration;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.inject.Key;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.ApiEvent;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.RegisterEvent;
import sk.ixrenex.android.groupin.stub.api.ApiServer;

/**
 * Shared part of the facade scenarios: a fresh API stand-in on the api_endpoint setting for each test, the
 * application's facades, signing in as the login screens do, and waiting for a facade's sticky event.
 */
public abstract class FacadeScenario {

    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        EventBus.getDefault().removeAllStickyEvents();
        server = ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T> T facade(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    protected static Cache cache() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Key.get(Cache.class, Persistent.class));
    }

    /**
     * Registers the member {@code name} (e-mail name@example.org, password "secret"), logs in and keeps the auth
     * token where the login screens keep it.
     */
    protected static LoginOutput signIn(String name) {
        facade(AuthFacade.class).register(name, "secret", name + "@example.org");
        await(RegisterEvent.class);
        facade(AuthFacade.class).passwordLogin(name + "@example.org", "secret");
        return use(await(LoginEvent.class).loginOutput);
    }

    /** Makes the following calls as the member of this login. */
    protected static LoginOutput use(LoginOutput login) {
        cache().put(CacheId.AUTH_TOKEN, login.getMetaData().getAuthToken());
        return login;
    }

    protected static PostInfo addPost(String text) {
        facade(PostFacade.class).addPost(text, null, null, null, null, false, null);
        return await(PostAddEvent.class).postInfo;
    }

    /**
     * Runs the main looper, where Retrofit delivers its callbacks, until the facade posts a sticky event of this
     * type, and takes it off the bus.
     */
    protected static <T> T await(Class<T> eventType) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final T event = EventBus.getDefault().removeStickyEvent(eventType);
            if (event != null) {
                return event;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + eventType.getSimpleName());
    }

    /** The status string of a failed call's body. */
    protected static String errorStatus(ApiEvent event) {
        return event.getErrorResponseBody().getApiResponseStatus();
    }
}
