/*
 * An image view that, after each setImageDrawable call, asks an optional listener to redraw its
 * surroundings, and redraws itself only when no image-changed callback is set. The callback
 * interface declares no methods, so here it acts only as a flag that turns off the self redraw.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class InvalidateParentImageView extends RecycleSafeImageView {

    public InvalidateParentImageView(Context context, AttributeSet attrs
            , int defStyle) {
        super(context, attrs, defStyle);
    }

    public InvalidateParentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvalidateParentImageView(Context context) {
        super(context);
    }

    public void setOnImageChangedCallback(OnImageChangedCallback callback) {
        mCallback = callback;
    }

    /**
     * The code checks this field only for null and never calls it, since its interface is empty.
     */
    private OnImageChangedCallback mCallback;
    private ParentInvalidateListener mParentListener;

    /** The listener redraws what lies around the view each time its image changes. */
    public void setParentInvalidateListener(ParentInvalidateListener listener) {
        mParentListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mParentListener != null) {
            mParentListener.invalidateParent();
        }
        // Without a callback the view redraws itself
        if (mCallback == null) {
            invalidate();
        }
    }

    public interface OnImageChangedCallback {

    }

    public interface ParentInvalidateListener {
        void invalidateParent();
    }
}
