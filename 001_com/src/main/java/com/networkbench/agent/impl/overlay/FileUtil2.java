/*
 * Chooses the app's file storage directory and writes bitmaps as PNG files.
 */
package com.networkbench.agent.impl.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileOutputStream;

public final class FileUtil2 {

    public static String getStorageDir(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null point");
        }
        // Returns the app-specific external files directory when external storage is mounted, and
        // the internal files directory otherwise. A null context throws.
        return isSDCardMounted() ? context.getExternalFilesDir("")
                .getAbsolutePath() : context.getFilesDir()
                .getAbsolutePath();
    }

    /**
     * @return SDCard是否挂载
     */
    private static boolean isSDCardMounted() {
        return Environment.getExternalStorageState() != null
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless.
     * Any exception is swallowed, so the caller gets no sign that the write failed. The stream is
     * closed in every case.
     */
    public static void saveBitmap(String filePath, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
