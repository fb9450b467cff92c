package sk.ixrenex.android.groupin.core.network.aws;

import android.net.Uri;

import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

import roboguice.util.Ln;

@Singleton
public class S3ObjectUrlGenerator {

    private static final Duration URL_VALIDITY_DURATION = Duration.ofHours(24);

    /**
     * Synchronization covers only single get and put calls. If two threads miss at once, both sign
     * a URL and the later put wins, but each caller still gets a usable URL. Stale entries are
     * replaced, never removed.
     */
    private final Map<String, TemporalCacheItem> cacheMap = Collections.synchronizedMap(new HashMap<>());
    
    private final AmazonS3 amazonS3;

    @Inject
    public S3ObjectUrlGenerator(AmazonS3 amazonS3) {
        this.amazonS3 = amazonS3;
    }

    public String generateUrl(String uriString) {

        Uri uri = Uri.parse(uriString);

        String scheme = uri.getScheme();
        if (!"aws".equals(scheme)) {
            
            Ln.d("Going to return unchanged URI: " + uriString);
            
            return uriString;
        }

        // Reuse the same pre-signed URL for a URI while it is still valid.
        TemporalCacheItem item = cacheMap.get(uriString);
        // A new URL is signed on the first request for a URI and whenever the stored invalidAfter
        // has passed, for example for a URI signed 25 hours ago.
        if (item == null || Instant.now().isAfter(item.invalidAfter)) {

            String bucket = uri.getHost();
            String key = uri.getPath().substring(1);

            // The expiry sent to S3 is now plus 24 hours, converted through ZonedDateTime and
            // Instant to a java.util.Date.
            Date expirationDate = DateTimeUtils.toDate(ZonedDateTime.now().plus(URL_VALIDITY_DURATION).toInstant());
            String url = amazonS3.generatePresignedUrl(bucket, key, expirationDate, HttpMethod.GET).toString();

            Ln.d("Going to return pre-signed URL for bucket " + bucket + " and key " + key + ": " + url);
            
            item = new TemporalCacheItem(url);
            cacheMap.put(uriString, item);
        }

        return item.uri;
    }
    
    private class TemporalCacheItem {
        
        final String uri;
        final Instant invalidAfter;

        public TemporalCacheItem(String uri) {
            this(uri, URL_VALIDITY_DURATION);
        }
        
        public TemporalCacheItem(String uri, Duration validityDuration) {
            this.uri = uri;
            this.invalidAfter = Instant.now().plus(validityDuration);
        }
    }
}
