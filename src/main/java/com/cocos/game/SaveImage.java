/*
 * Copies an image file into the device's shared pictures through MediaStore and answers JavaScript
 * by callback key. The result is either the new content URI or the error message.
 */
package com.cocos.game;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.raldarel.plugins.manager.PluginError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class SaveImage {
    private static final String TAG = "SaveImage";

    /**
     * Copies the image file at path into the device's pictures and answers key with its content
     * uri; a failure answers key's error with its message.
     */
    public static void save(String path, String key) {
        // The callback is made first, so every failure, including a file that cannot be opened,
        // still answers the key.
        CocosCallback callback = new CocosCallback(key);
        try (InputStream in = new FileInputStream(path)) {
            String name = new File(path).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // Guessed from the file extension, e.g. "a.png" gives "image/png"; an unknown
            // extension gives null, and no MIME type is set.
            String mimeType = URLConnection.guessContentTypeFromName(name);
            if (mimeType != null) {
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            }
            // RELATIVE_PATH exists only from Android 10 (Q); on older versions MediaStore picks
            // the location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            ContentResolver resolver = AppActivity.getContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the row cannot be created; throwing sends this case to the
            // catch and the error answer.
            if (uri == null) {
                throw new IOException("MediaStore insert failed: " + name);
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Copies in 8 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            Log.d(TAG, "saved " + path + " to " + uri);
            // Runs only after the output stream has been closed by its try-with-resources block.
            callback.success(uri.toString());
        } catch (Exception e) {
            Log.e(TAG, "save", e);
            // getMessage may be null for some exceptions, and it is passed as it is.
            callback.error(new PluginError(-1, e.getMessage(), null));
        }
    }
}
