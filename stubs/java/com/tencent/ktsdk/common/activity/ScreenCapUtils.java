// Stands in for the Tencent TV SDK's screen capture for log uploads: draws the activity's window
// into a PNG under AppFilePaths.getScreenCapDir, which the log upload zips with the logs.
package com.tencent.ktsdk.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenCapUtils {
    private static final String TAG = "ScreenCapUtils";

    public static void startScreenCap(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            TVCommonLog.e(TAG, "startScreenCap: window not laid out");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(AppFilePaths.getScreenCapDir(activity));
        if (!dir.exists() && !dir.mkdirs()) {
            TVCommonLog.e(TAG, "startScreenCap: cannot create " + dir);
            return;
        }
        File file = new File(dir, "screencap_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            TVCommonLog.i(TAG, "startScreenCap: " + file);
        } catch (Exception e) {
            TVCommonLog.e(TAG, "startScreenCap: " + e);
        } finally {
            bitmap.recycle();
        }
    }
}
