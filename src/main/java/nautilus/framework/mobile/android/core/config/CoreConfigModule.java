/*
 * Guice module that wires the library's services. It binds the session and persistent cache
 * interfaces by qualifier annotation, binds the crash log store and the process-wide EventBus, and
 * provides one configured OkHttpClient with a disk response cache. Implementations are chosen
 * here, so swapping one means changing or overriding these bindings.
 */
package nautilus.framework.mobile.android.core.config;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.DefaultPersistentCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;
import nautilus.framework.mobile.android.core.cache.session.DefaultSessionCache;
import nautilus.framework.mobile.android.core.cache.session.Session;
import nautilus.framework.mobile.android.core.crashlog.CrashLogDatabase;
import nautilus.framework.mobile.android.core.crashlog.CrashLogStore;

import roboguice.util.Ln;

/**
 * This module configures the library.
 */
public class CoreConfigModule extends AbstractModule {
    private static final String CACHE_FILE_NAME = "nautilus-cache";

    @Override
    protected void configure() {
        bind(TimedCache.class).annotatedWith(Session.class).to(DefaultSessionCache.class).in(Scopes.SINGLETON);
        bind(Cache.class).annotatedWith(Persistent.class).to(DefaultPersistentCache.class).in(Scopes.SINGLETON);
        // Persistent and PrivatePersistent both resolve to DefaultPersistentCache, which writes to
        // the one table of its open helper, so the two qualifiers read and write the same entries.
        bind(Cache.class).annotatedWith(PrivatePersistent.class).to(DefaultPersistentCache.class).in(Scopes.SINGLETON);
        // No scope is set here, but CrashLogDatabase carries @Singleton, so one instance is
        // shared.
        bind(CrashLogStore.class).to(CrashLogDatabase.class);
        // EventBus.getDefault() returns the process-wide bus, so injected and directly obtained
        // buses are the same object.
        bind(EventBus.class).toInstance(EventBus.getDefault());
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Connects and writes time out after 10 s and reads after 30 s; failed connections are
        // retried.
        okHttpClient.setRetryOnConnectionFailure(true);
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

        // Going through the application context places the directory under the app's cache
        // directory whichever context was injected.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), CACHE_FILE_NAME);
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        Ln.i("OkHttpClient using cache directory %s", cacheDir.getAbsolutePath());
        // Long.MAX_VALUE as the maximum size means the cache is never trimmed for size; the
        // platform may still clear the cache directory.
        com.squareup.okhttp.Cache cache = new com.squareup.okhttp.Cache(cacheDir, Long.MAX_VALUE);
        okHttpClient.setCache(cache);

        return okHttpClient;
    }
}
