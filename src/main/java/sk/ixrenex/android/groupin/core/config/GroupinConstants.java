package sk.ixrenex.android.groupin.core.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed values of the app.
 */
public final class GroupinConstants {

	/**
	 * Public host (no scheme, no trailing slash) of the "-public" twin of each upload bucket, by
	 * bucket name. Share links point at thumbnails there.
	 */
	public static final Map<String, String> BUCKET_PUBLIC_ENDPOINTS;

	static {
		Map<String, String> endpoints = new HashMap<>();
		endpoints.put("network221-media", "127.0.0.1:18081/network221-media-public");
		BUCKET_PUBLIC_ENDPOINTS = Collections.unmodifiableMap(endpoints);
	}

	private GroupinConstants() {
	}
}
