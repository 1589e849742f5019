package app.core.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {
    /** The MIME type for a file's extension, or null when it has none or is unknown. */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_'));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
