/*
 * Adds the stored auth token to each outgoing Retrofit request as an auth-token header.
 */
package sk.ixrenex.android.groupin.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import retrofit.RequestInterceptor;

import sk.ixrenex.android.groupin.core.cache.CacheId;

@Singleton
public class AuthRequestInterceptor implements RequestInterceptor {

    private final Cache cache;

    @Inject
    public AuthRequestInterceptor(@Persistent Cache cache) {
        this.cache = cache;
    }

    @Override
    public void intercept(RequestFacade request) {
        // The token is read on every request, so a token saved to or removed from the persistent
        // cache applies to the next call. With no token, the request goes out without the header.
        String authToken = cache.get(CacheId.AUTH_TOKEN, String.class);
        if (authToken != null) {
            request.addHeader("auth-token", authToken);
        }
    }
}
