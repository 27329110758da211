/*
 * Startup screen that shows a cached splash bitmap if one is found, otherwise a loading indicator,
 * and later either hides itself or hands over to SplashLauncher. splashState records what is on
 * screen: -1 nothing, 2 loading, and the image values noted in showSplash. showSplash does nothing
 * once the state is not -1, and only dismissal sets it back to -1. dismissSplash picks the delay
 * and the outcome from this state.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.base.util.Logger;
import com.alvilin.launcher.util.SplashLauncher;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.imageloader.CacheManager;
import com.alvilin.launcher.model.Splash;
import com.alvilin.livevideo.R;

public class SplashView extends RelativeLayout {
    private ImageView loadingView;
    private ImageView imageView;

    private int splashState = -1;
    /**
     * The bitmap on screen; it is recycled when a new one replaces it or when the view stops being
     * visible.
     */
    private Bitmap splashBitmap;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = (ImageView) findViewById(R.id.loading);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE releases the image; the ImageView is cleared before the
        // recycle so it does not draw a recycled bitmap.
        if (visibility != View.VISIBLE && splashBitmap != null) {
            imageView.setImageBitmap(null);
            splashBitmap.recycle();
        }
    }

    public final void showSplash(Splash splash) {
        boolean showSplash = false;
        // The splash's own image is used only when its dates are valid and it is non-empty,
        // otherwise defaultValue; if that is empty too, or the cache returns no bitmap, the
        // loading view shows instead.
        if (splash != null && !hasSplash()) {
            String imageUrl = splash.isDateValid() ? splash.image : null;
            if (StringUtils.isEmpty(imageUrl)) {
                imageUrl = splash.defaultValue;
            }
            if (!StringUtils.isEmpty(imageUrl)) {
                Bitmap bitmap = CacheManager.getInstance(getContext()).getBitmap(imageUrl, false);
                if (bitmap == null) {
                    Logger.log("SplashView", "can't find splash bitmap, so don't show splash.");
                    showSplash = false;
                } else {
                    setLoadingVisible(false);
                    setImageVisible(true);

                    if (splashBitmap != null) {
                        splashBitmap.recycle();
                    }
                    imageView.setImageBitmap(bitmap);
                    splashBitmap = bitmap;

                    showSplash = true;

                    // 1: default image shown, 0: special image shown
                    splashState = StringUtils.isEqual(imageUrl, splash.defaultValue) ? 1 : 0;
                }
            }
        }

        // Reached when no image was shown and nothing is on screen yet; state 2 then blocks
        // further showSplash calls until dismissal.
        if (!showSplash && !hasSplash()) {
            setLoadingVisible(true);
            setImageVisible(false);

            splashState = 2;
        }
    }

    /**
     * State 0 waits 5000 ms and then launches; every other state, including -1 and loading, waits
     * 2000 ms and then hides the view. Nothing happens when the view is already GONE.
     */
    public final void dismissSplash(SplashListener l) {
        if (getVisibility() != View.GONE) {
            if (splashState == 0) {
                scheduleDismiss(5000, true, l);
            } else {
                scheduleDismiss(2000, false, l);
            }
        }
    }

    /**
     * Only this view's own visibility counts, not its ancestors' as in View.isShown.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * A positive delay reposts this method with delay 0; that zero-delay call does the work,
     * resets the state and notifies the listener.
     */
    private void scheduleDismiss(int delay, final boolean launch, final SplashListener l) {
        if (delay > 0) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    scheduleDismiss(0, launch, l);
                }
            }, delay);
        } else {
            if (launch) {
                SplashLauncher.launch(getContext(), this);
            } else {
                setVisibility(View.GONE);
            }
            splashState = -1;
            if (l != null) {
                l.onSplashDismissed();
            }
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setImageVisible(boolean visible) {
        if (visible) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private boolean hasSplash() {
        return splashState != -1;
    }

    public interface SplashListener {
        public void onSplashDismissed();
    }
}
