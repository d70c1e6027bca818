/*
 * Reads a path from file URIs only; unlike FileUtils.getPath, content and document URIs give null.
 */
package app.sensor.chart;

import android.net.Uri;

public class UriUtils {

    /**
     * Path of a file URI; null for any other URI.
     */
    public static String getPathFromUri(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
