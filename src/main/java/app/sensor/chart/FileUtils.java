/*
 * Turns a URI picked from the system into a filesystem path, trying the cheap cases first. It uses
 * a file URI's own path, then two document providers whose IDs carry the path, then the provider's
 * _data column. Any case it cannot resolve yields null.
 */
package app.sensor.chart;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class FileUtils {

    /**
     * Absolute path of the file a picked URI stands for, or null when the URI gives no path.
     * Handles file URIs, the external storage and downloads documents, and content URIs that
     * report a _data column.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // The path is already in the URI, so no lookup is needed.
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:Download/fw.zip" is Download/fw.zip on the primary storage.
                String[] split = documentId.split(":");
                // Other volumes, or an ID without a colon, give null rather than a guessed path.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            // Downloads IDs with the raw: prefix hold the absolute path after it. Other downloads
            // documents, and documents from other providers, fall through to the content query
            // below.
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())
                    && documentId.startsWith("raw:")) {
                return documentId.substring("raw:".length());
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int column = cursor.getColumnIndex("_data");
                // A provider without the column reports -1, and an empty result fails moveToFirst;
                // both end in null.
                if (column >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(column);
                }
            } finally {
                // Runs on every exit, including the return inside the try.
                cursor.close();
            }
        }
        return null;
    }
}
