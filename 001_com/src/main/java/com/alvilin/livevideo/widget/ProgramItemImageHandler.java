/*
 * Loads a ProgramItem's image on the handler's thread. Message 1 requests the item's URL with its
 * loading placeholder, and message 2 requests an empty URL with the same placeholder. Each sets
 * mIsDefImg to match: false for message 1, true for message 2.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;

class ProgramItemImageHandler extends Handler {

    final ProgramItem programItem;

    /**
     * The no-argument Handler constructor binds to the creating thread's looper, so this must be
     * built on a thread that has one.
     */
    ProgramItemImageHandler(ProgramItem programItem) {
        this.programItem = programItem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ImageRequest.Builder builder;
        switch (msg.what) {
            case 1: {
                ImageLoaderManager mgr = ImageLoaderManager.getInstance();
                Context conetxt = programItem.getContext();
                ImageView imageView = programItem.mImage;
                builder = new ImageRequest.Builder();
                builder.setImageUrl(programItem.mImageUrl);
                builder.setPlaceholder(programItem.getLoadingBgId());
                builder.setDiskCacheStrategy(3);
                mgr.displayImage(conetxt, imageView, builder.build());
                // The flag is set as soon as the request is issued, not when the image finishes
                // loading.
                programItem.mIsDefImg = false;
            }
                break;
            case 2: {
                ImageLoaderManager mgr = ImageLoaderManager.getInstance();
                Context context = programItem.getContext();
                ImageView imageView = programItem.mImage;
                builder = new ImageRequest.Builder();
                builder.setImageUrl("");
                builder.setPlaceholder(programItem.getLoadingBgId());
                builder.setDiskCacheStrategy(3);
                mgr.displayImage(context, imageView, builder.build());
                programItem.mIsDefImg = true;
            }
                break;
            default:
                break;
        }
    }
}
