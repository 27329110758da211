/*
 * Reports the outcome of one image load: a Drawable or an error message.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

public interface ImageLoadCallback { 
    void onLoadSuccess(Drawable drawable);
    void onLoadFailed(String errorMsg);
}
