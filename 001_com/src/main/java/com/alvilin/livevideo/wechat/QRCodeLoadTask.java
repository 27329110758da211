/*
 * Runnable, posted by WeChatActivity.loadNewQRCode onto the UI thread, that puts the bitmap from
 * g.createQrCode(url, 200) into the activity's QR view; a WriterException is only printed, and the
 * view keeps its previous content.
 */
package com.alvilin.livevideo.wechat;

import com.google.zxing.WriterException;

import android.graphics.Bitmap;

import com.bumptech.glide.d.g;

class QRCodeLoadTask implements Runnable{

    final String url;
    final WeChatActivity activity;
    QRCodeLoadTask(WeChatActivity activity,String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public void run() {
        try {
            Bitmap b = g.createQrCode(url, 200);
            activity.mQRCodeImageView.setImageBitmap(b);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
