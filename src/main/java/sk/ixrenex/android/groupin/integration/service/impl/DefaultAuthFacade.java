/*
 * Sends login, password login, registration and password-reset requests through
 * AuthRetrofitService and reports each outcome as a sticky event on the EventBus instead of
 * returning it. Every public method builds its request body, starts the call with a Retrofit
 * callback and returns at once. Success and failure each post the same event type, one built from
 * the response and one from the RetrofitError. Both login paths first copy the cached GCM
 * registration id into the shared injected DeviceInput, so that object is changed on each login.
 * Passwords are sent as a lowercase hex SHA-256 digest built by getPasswordHash.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.integration.model.DeviceInput;
import sk.ixrenex.android.groupin.integration.model.DevicePayload;
import sk.ixrenex.android.groupin.integration.model.LoginInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.PasswordLoginInput;
import sk.ixrenex.android.groupin.integration.model.RegisterInput;
import sk.ixrenex.android.groupin.integration.model.RequestPasswordChangeInput;
import sk.ixrenex.android.groupin.integration.model.SocialPayload;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.RegisterEvent;
import sk.ixrenex.android.groupin.integration.service.event.RequestPasswordChangeEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.AuthRetrofitService;

public class DefaultAuthFacade implements AuthFacade {

    private final AuthRetrofitService authRetrofitService;

    private final EventBus eventBus;

    /**
     * Injected and kept across calls; login and passwordLogin overwrite its push token before each
     * request, so every login carries the GCM id cached at that moment.
     */
    private final DeviceInput deviceInput;

    private final Cache cache;

    private final Cache persistentCache;

    @Inject
    public DefaultAuthFacade(AuthRetrofitService authRetrofitService, EventBus eventBus, DeviceInput deviceInput,
                             @PrivatePersistent Cache cache, @Persistent Cache persistentCache) {
        this.authRetrofitService = authRetrofitService;
        this.eventBus = eventBus;
        this.deviceInput = deviceInput;
        this.cache = cache;
        this.persistentCache = persistentCache;
    }

    /**
     * Example: type GOOGLE with code "abc" sends "Bearer abc" as the remote token, while any other
     * type sends the code unchanged. The result arrives later as a sticky LoginEvent, not as a
     * return value.
     */
    @Override
    public void login(final LoginType type, final String code, final String providerId, final String email) {
        // For google we need to reformat auth code
        final String remoteToken = type == LoginType.GOOGLE ? "Bearer " + code : code;
        // Update device input with GCM token
        deviceInput.setPushToken(persistentCache.get(CacheId.GCM_REGISTRATION_ID, String.class));
        // The social payload bundles the provider id, email, token and the just-updated
        // DeviceInput; the trailing false and 221 are passed through as fixed values.
        final LoginInput loginInput = new LoginInput(type, new SocialPayload(providerId, email, remoteToken, deviceInput), false,
                221);
        Ln.d("Going to call AuthRetrofitService.login()");
        authRetrofitService.login(loginInput, new Callback<LoginOutput>() {
            @Override
            public void success(LoginOutput output, Response response) {
                Ln.d("login() success, going to post sticky");
                // postSticky keeps this LoginEvent as the latest of its type, so a screen that
                // subscribes after the response arrives still receives it.
                eventBus.postSticky(new LoginEvent(output));
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "login() failure");
                // Failures use the same LoginEvent type, built from the RetrofitError, so
                // subscribers tell success from failure by the event's content, not its type.
                eventBus.postSticky(new LoginEvent(error));
            }
        });
    }

    /**
     * Both login methods post LoginEvent, so a subscriber cannot tell from the type which path
     * produced the result.
     */
    @Override
    public void passwordLogin(String username, String password) {
        // Update device input with GCM token
        deviceInput.setPushToken(persistentCache.get(CacheId.GCM_REGISTRATION_ID, String.class));
        // If getPasswordHash returns null, the request is still sent, carrying a null hash.
        final PasswordLoginInput passwordLoginInput = new PasswordLoginInput(username, getPasswordHash(password), false,
                221, new DevicePayload(deviceInput));
        Ln.d("Going to call AuthRetrofitService.passwordLogin()");
        authRetrofitService.passwordLogin(passwordLoginInput, new Callback<LoginOutput>() {
            @Override
            public void success(LoginOutput output, Response response) {
                Ln.d("passwordLogin() success, going to post sticky");
                eventBus.postSticky(new LoginEvent(output));
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "passwordLogin() failure");
                eventBus.postSticky(new LoginEvent(error));
            }
        });
    }

    /**
     * Unlike the login paths this leaves DeviceInput alone; success has no body, so an empty
     * RegisterEvent is posted.
     */
    @Override
    public void register(String username, String password, String email) {
        final RegisterInput registerInput = new RegisterInput(username, getPasswordHash(password), email);
        Ln.d("Going to call AuthRetrofitService.register()");
        authRetrofitService.register(registerInput, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                Ln.d("register() success, going to post sticky");
                eventBus.postSticky(new RegisterEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "register() failure");
                eventBus.postSticky(new RegisterEvent(error));
            }
        });
    }

    @Override
    public void requestPasswordChange(String email) {
        final RequestPasswordChangeInput requestPasswordChangeInput = new RequestPasswordChangeInput(email);
        Ln.d("Going to call AuthRetrofitService.requestPasswordChange()");
        authRetrofitService.requestPasswordChange(requestPasswordChangeInput, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                Ln.d("requestPasswordChange() success, going to post sticky");
                eventBus.postSticky(new RequestPasswordChangeEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "requestPasswordChange() failure");
                eventBus.postSticky(new RequestPasswordChangeEvent(error));
            }
        });
    }

    /**
     * Returns the SHA-256 digest of the password's bytes in the platform default charset as 64
     * lowercase hex characters, or null when the digest cannot be obtained. A null password throws
     * NullPointerException at getBytes.
     */
    private String getPasswordHash(final String password) {
        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            Ln.e("Could not get MessageDigest SHA-256", e);
            return null;
        }
        return new String(encodeHex(messageDigest.digest(password.getBytes())));
    }

    /**
     * Indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    // Lowercase hex encoding, two characters per byte
    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        // l << 1 equals l * 2, two characters per byte, so a 32-byte digest gives 64 characters.
        char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; ++i) {
            // Masking with 240 before shifting drops the sign-extended bits of a negative byte.
            // Example: byte 0xAB (-85) gives 0xA0 >>> 4 = 10, so 'a', then 15 & -85 = 11, so 'b'.
            out[j++] = DIGITS_LOWER[(240 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[15 & data[i]];
        }
        return out;
    }
}
