package app.core.util;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which image addresses have been loaded once, so a list can tell them apart.
 */
public class UriUtils {
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    public static boolean isCached(Uri uri) {
        return cache.containsKey(uri.toString());
    }

    public static Uri getCacheUri(String url) {
        return Uri.parse(url);
    }

    public static void addToCache(Uri localUri, String url) {
        cache.put(url, localUri.toString());
    }
}
