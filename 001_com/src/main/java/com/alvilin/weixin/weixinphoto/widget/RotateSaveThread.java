package com.alvilin.weixin.weixinphoto.widget;

import android.os.Message;

import com.alvilin.base.util.ImageUtils;

import java.io.File;

/**
 * Writes the photo layout's rotated bitmap over the photo's file, then posts the result (16, arg1
 * the rotated position, obj whether it was written) to the layout's handler.
 */
class RotateSaveThread extends Thread {
    final PhotoLayout layout;
    final File file;

    RotateSaveThread(PhotoLayout layout, File file) {
        this.layout = layout;
        this.file = file;
    }

    @Override
    public void run() {
        boolean saved = ImageUtils.saveBitmap2SD(file, layout.tempCurrentRotate, 3);
        Message msg = layout.mUiHandler.obtainMessage(16, layout.rotatePosition, 0, Boolean.valueOf(saved));
        layout.mUiHandler.sendMessage(msg);
    }
}
