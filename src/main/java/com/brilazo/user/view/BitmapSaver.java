/*
 * Single static helper that creates the parent folders, opens a stream, compresses the bitmap at
 * JPEG quality 90 and closes the stream on every path.
 */
package com.brilazo.user.view;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file as a JPEG.
 */
public class BitmapSaver {

    /**
     * Creates the missing parent folders; false when the file cannot be written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A parent folder that cannot be created fails early; a bare file name has no parent and
        // goes straight to opening.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress's own result is returned, so an encoder failure also gives false; an open
            // failure is caught below.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
