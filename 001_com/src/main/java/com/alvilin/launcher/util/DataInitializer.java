package com.alvilin.launcher.util;

import android.content.Context;
import android.database.Cursor;

import com.alvilin.providers.VideoProvider;

/**
 * The older home's data work once its pages are in (view.MainTopView's load task).
 */
public final class DataInitializer {
    private static boolean initialized;

    private DataInitializer() {
    }

    /** Later calls are ignored. */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    /**
     * Whether a chased drama has new episodes (a record whose update flag is not 256, the value
     * VideoDBWriter.changeUpdateFlagToNormal writes once it is seen): the settings tab then shows
     * its update mark.
     */
    public static Boolean refreshIcons(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VideoProvider.CONTENT_RECORD, null,
                    "is_movie != 1 and like_state = ? and update_flag != ?", new String[] {"1", "256"}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
