/*
 * Loads a splash screen for the launcher on a background thread, shows it when asked, then
 * dismisses it after a delay and tells a listener. preloadBitmap tries the cached splash in this
 * order: an animation drawn over a background bitmap, then a dated image, then a default image,
 * and finally the bundled splash resource. It keeps the results in static fields, which every
 * instance shares. showSplash shows the result at once if it is ready; otherwise a handler polls
 * every 50 ms until preloading finishes. showSplashThen must follow showSplash, because the delay
 * it picks depends on the displayState that showing recorded.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.common.cache.util.FileNameUtils;
import com.alvilin.common.cache.util.UrlUtils;
import com.alvilin.common.constant.AppConstants;
import com.alvilin.base.util.Logger;
import com.alvilin.common.util.StorageUtils;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.launcher.model.Animation;
import com.alvilin.launcher.model.AnimationFrame;
import com.alvilin.launcher.model.Splash;
import com.alvilin.launcher.util.CommonUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;

import java.io.File;

public class SplashView extends RelativeLayout {

    /**
     * Called once, when dismissSplash reaches its zero-delay pass.
     */
    public interface SplashDoneListener {
        void onSplashDone();
    }

    /**
     * Both views are looked up in onFinishInflate and stay null before then, which is why most
     * helpers check them for null.
     */
    private ImageView splashImageView;
    private ImageView splashAnimationView;

    // data
    private static Splash cachedSplash;
    /**
     * Holds either the animation's background or the still image, whichever preloading settled on;
     * the animation path and the still path both write it.
     */
    private static Bitmap splashBitmap;
    private static AnimationDrawable splashAnimation;
    /**
     * Set only at the end of the still-image path; a successful animation returns before this, so
     * in that case only animationReady is set. Both flags are volatile because the preload thread
     * writes them and the UI thread reads them.
     */
    private static volatile boolean preloadFinished = false;
    /**
     * True when the date-valid image was chosen; showSplashImage uses it to record SPLASH_IMAGE
     * rather than SPLASH_DEFAULT.
     */
    private static boolean usingSecondaryImage = false;
    private static volatile boolean animationReady = false;

    // state
    private int displayState = -1;
    private int defaultDelay;
    /**
     * Taken from the animation's duration and used by showSplashThen as a postDelayed delay in
     * milliseconds; it stays 0 if no animation has been shown.
     */
    private int animationDelay;

    public static void preloadBitmap(final Context context) {
        Logger.d("SplashView", "start preload splash bitmap");
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null result skips all cached sources and falls through to the bundled
                    // resource below.
                    cachedSplash = LauncherSettings.loadSplash(context);
                    if (cachedSplash != null) {
                        Animation anim = cachedSplash.getAnimation();
                        if (anim != null && anim.isValid()) {
                            // The background must decode before any frames are tried; without it
                            // the animation path is skipped entirely.
                            splashBitmap = loadBitmap(context, anim.background);
                            if (splashBitmap != null) {
                                splashAnimation = new AnimationDrawable();
                                // On success this returns before preloadFinished is set, so
                                // showSplash relies on animationReady to detect this case.
                                if (loadAnimationFrames(context, splashAnimation, anim)) {
                                    animationReady = true;
                                    return;
                                }

                                // A partial frame set is recycled here, and the code falls through
                                // to the still-image choice.
                                CommonUtil.recycleDrawable(splashAnimation);
                                System.gc();
                            }
                        }

                        // An empty URL makes loadBitmap return null, which leads to the
                        // bundled-resource fallback below.
                        String imageUrl = "";
                        // An image whose date is valid takes priority over defaultValue.
                        if (cachedSplash.isDateValid() && !StringUtils.isEmpty(cachedSplash.image)) {
                            imageUrl = cachedSplash.image;
                            usingSecondaryImage = true;
                        } else if (!StringUtils.isEmpty(cachedSplash.defaultValue)) {
                            imageUrl = cachedSplash.defaultValue;
                        }
                        // recycle
                        if (splashBitmap != null) {
                            // Frees the animation background decoded above before the still image
                            // replaces it.
                            splashBitmap.recycle();
                        }
                        splashBitmap = loadBitmap(context, imageUrl);
                    }
                    // Reached when there is no cached splash, or when every cached file was
                    // missing or failed to decode.
                    if (splashBitmap == null) {
                        splashBitmap = loadDefaultSplashBitmap(context.getResources());
                    }

                    preloadFinished = true;
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                Logger.d("SplashView", "finish load splash bitmap: " + splashBitmap);
            }
        }.start();
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        splashImageView = (ImageView) findViewById(R.id.image);
        splashAnimationView = (ImageView) findViewById(R.id.animation);
        // Only the delay comes from a constant; the animation delay is set later, when an
        // animation is shown.
        defaultDelay = AppConstants.SPLASH_DELAY;
    }

    /**
     * Needs an inflated view. If data is not ready yet, the work moves to refreshHandler, which
     * repeats the same image-or-built-in choice once preloading is done.
     */
    public final void showSplash() {
        if ((preloadFinished || animationReady) && splashBitmap != null) {
            Logger.d("SplashView", "splash bitmap already ready, show it");
            if (!showSplashImage()) {
                showDefaultSplash();
            }
        } else {
            refreshHandler.sendEmptyMessage(REFRESH_MESSAGE_SHOW);
        }
    }

    public final void showSplashThen(SplashDoneListener listener) {
        // A hidden view returns here without calling the listener.
        if (getVisibility() == GONE) {
            return;
        }

        // displayState is -1 when nothing was shown, so that case uses the default delay.
        switch (displayState) {
            case SPLASH_IMAGE:
                dismissSplash(defaultDelay, listener);
                break;
            case SPLASH_ANIMATION:
                dismissSplash(animationDelay, listener);
                break;
            default:
                dismissSplash(defaultDelay, listener);
                break;
        }
    }

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns false when there is no cached splash, the views are missing, or a splash is already
     * showing. It also returns false when neither branch fits: for example, with
     * usingSecondaryImage false and defaultValue empty, even a loaded bundled bitmap is refused
     * and the caller shows the built-in splash instead.
     */
    private boolean showSplashImage() {
        boolean result = false;

        if (cachedSplash != null && splashImageView != null && !isSplashShowing()) {
            // The background bitmap goes in the image view and the looping frames play in the view
            // above it.
            if (animationReady && splashAnimationView != null && splashAnimation != null) {

                splashImageView.setImageDrawable(
                        new SafeBitmapDrawable(getContext().getResources(), splashBitmap));
                showSplashImageView();

                setAnimationVisible(true);

                splashAnimationView.setImageDrawable(splashAnimation);
                splashAnimation.start();

                Animation animation = cachedSplash.getAnimation();
                // If getAnimation is null here, animationDelay keeps its previous value.
                if (animation != null) {
                    animationDelay = animation.duration;
                }

                displayState = SPLASH_ANIMATION;
                result = true;
            } else if ((usingSecondaryImage || !StringUtils.isEmpty(cachedSplash.defaultValue))
                    && splashBitmap != null) {
                Logger.d("SplashView", "set splash bitmap");
                splashImageView.setImageDrawable(
                        new SafeBitmapDrawable(getContext().getResources(), splashBitmap));
                showSplashImageView();

                setAnimationVisible(false);

                if (usingSecondaryImage) {
                    displayState = SPLASH_IMAGE;
                } else {
                    // Reached when the bitmap came from defaultValue.
                    displayState = SPLASH_DEFAULT;
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Shows whatever splashBitmap holds, normally the bundled resource. If it is null, the view is
     * still made visible without a new drawable. Either way the state is recorded as
     * SPLASH_BUILTIN.
     */
    private void showDefaultSplash() {
        if (!isSplashShowing()) {
            if (splashBitmap != null) {
                Logger.d("SplashView", "set default splash bitmap");
                splashImageView.setImageDrawable(
                        new SafeBitmapDrawable(getContext().getResources(), splashBitmap));
            }
            showSplashImageView();
            setAnimationVisible(false);
            displayState = SPLASH_BUILTIN;
        }
    }

    /**
     * With a positive delay, it reposts itself with 0 through View.postDelayed. For example, a
     * delay of 3000 runs the zero branch 3000 ms later.
     */
    private void dismissSplash(int delay, final SplashDoneListener listener) {
        if (delay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissSplash(0, listener);
                }
            }, delay);
        } else {
            // Only the animation state has a running AnimationDrawable that needs stopping.
            if (displayState == SPLASH_ANIMATION && splashAnimationView != null) {
                Drawable drawable = splashAnimationView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    Logger.i("SplashView", "stop splash animation");
                    ((AnimationDrawable) drawable).stop();
                }
            }
            // Resetting to -1 makes isSplashShowing false, so a later showSplash may display
            // again.
            displayState = -1;
            if (listener != null) {
                listener.onSplashDone();
            }
        }
    }

    /**
     * Detaches both drawables before recycling them, so the views never draw a recycled bitmap. It
     * needs the inflated views, and any throwable is only printed.
     */
    public final void releaseSplashImages() {
        try {
            Drawable drawable = splashImageView.getDrawable();
            splashImageView.setImageDrawable(null);
            Drawable animation = splashAnimationView.getDrawable();
            splashAnimationView.setImageDrawable(null);

            CommonUtil.recycleDrawable(animation);
            CommonUtil.recycleDrawable(drawable);
            System.gc();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void showSplashImageView() {
        if (splashImageView != null) {
            splashImageView.setVisibility(VISIBLE);
        }
    }

    private void setAnimationVisible(boolean visible) {
        if (splashAnimationView != null) {
            if (visible) {
                splashAnimationView.setVisibility(VISIBLE);
            } else {
                splashAnimationView.setVisibility(GONE);
            }
        }
    }

    private boolean isSplashShowing() {
        return displayState != -1;
    }

    /**
     * Builds a looping AnimationDrawable, adding each frame with frame.speed as its duration in
     * milliseconds. It returns false on the first frame file that is missing or fails to decode;
     * frames added before that stay in the drawable for the caller to recycle. An empty frame list
     * returns true with no frames, and an OutOfMemoryError returns false.
     */
    private static boolean loadAnimationFrames(Context context, AnimationDrawable animation,
            Animation anim) {
        boolean result = false;
        if (context != null && animation != null && anim != null) {
            try {
                animation.setOneShot(false);

                if (anim.frames.size() > 0) {
                    for (AnimationFrame frame : anim.frames) {
                        Bitmap bitmap = loadBitmap(context, frame.url);
                        if (bitmap != null) {
                            animation.addFrame(new BitmapDrawable(bitmap), frame.speed);
                        } else {
                            return false;
                        }
                    }
                }

                result = true;
            } catch (OutOfMemoryError e) {
                Logger.i("SplashView", "out of memory when init splash animation");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns null for a null context, an empty URL, a file absent from both caches, or a failed
     * decode.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (context != null && !StringUtils.isEmpty(url)) {
            File file = getCachedSplashFile(context, url);
            if (file != null && file.exists()) {
                bitmap = decodeBitmapSafely(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * The local names are swapped relative to the bitmap dimensions, but both branches start from
     * the smaller side divided by 1280 and rounded. The loop then raises the factor until the
     * sampled pixel count is at most 1280*1280*2 = 3,276,800. For 4000x3000, round(3000/1280) = 2
     * and 12,000,000/4 = 3,000,000, so the result is 2. For 1920x1080 the result is 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        int width = options.outHeight;
        int height = options.outWidth;
        int maxSize = 1280;
        int inSampleSize = 1;

        if (width > maxSize || height > maxSize) {
            try {
                int reqWidth;
                if (height > width) {
                    reqWidth = maxSize;
                    // For a smaller side under 640 this rounds to 0; the float division below then
                    // gives Infinity, so the loop lifts the factor to at least 1.
                    inSampleSize = Math.round((float) width / (float) maxSize);
                } else {
                    reqWidth = maxSize;
                    inSampleSize = Math.round((float) height / (float) maxSize);
                }

                float totalPixels = width * height;
                float totalReqPixelsCap = reqWidth * reqWidth * 2f;

                while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                    inSampleSize++;
                }

            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes, first reading only the bounds, then decoding with the computed sample
     * size. A file that decodes to null or to an empty bitmap is deleted so it is not retried.
     * Every failure path returns null.
     */
    private static Bitmap decodeBitmapSafely(String path) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, options);

            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                try {
                    new File(path).delete();
                    return null;
                } catch (Exception e) {
                    // nothing
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * Applies the same two-pass sampling to R.drawable.splash and returns null if decoding fails.
     */
    private static Bitmap loadDefaultSplashBitmap(Resources resources) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, R.drawable.splash, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, R.drawable.splash, options);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    // Finds the cached copy of url in the internal "metro" folder, then in the external one.
    private static File getCachedSplashFile(Context context, String url) {
        try {
            if (!UrlUtils.isEmpty(url)) {
                File cacheFolder = StorageUtils.getCacheDir(context, "metro");
                File externalFolder = StorageUtils.getExternalCacheDir(context, "metro");
                // The same URL always maps to the same name, so this lookup finds files saved
                // under that naming.
                String cacheName = getCacheFileName(url);
                File file = new File(cacheFolder, cacheName);
                if (file.exists()) {
                    return file;
                }

                file = new File(externalFolder, cacheName);
                if (file.exists()) {
                    return file;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return null;
    }

    private static String getCacheFileName(String url) {
        try {
            if (!UrlUtils.isEmpty(url)) {
                String ext = FileNameUtils.getExtension(url);
                String name = url;
                if (name.length() >= 1024) {
                    name = name.substring(name.length() - 1024, name.length());
                }
                name = name.replaceAll("[\\W]", "_");
                if (!UrlUtils.isEmpty(ext)) {
                    name = name + "." + ext;
                }
                return name;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return "";
    }

    private static final int REFRESH_MESSAGE_SHOW = -1;

    /**
     * Created without a Looper, so it runs on the thread that builds the view. Each message either
     * shows the splash or, while preloadFinished is false, reposts itself after 50 ms.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_MESSAGE_SHOW:
                    if (preloadFinished) {
                        if (!showSplashImage()) {
                            showDefaultSplash();
                        }
                    } else {
                        // delay 50ms
                        Logger.d("SplashView", "send refresh splash message delay 50ms");
                        refreshHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE_SHOW, 50L);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Values for displayState, with -1 meaning nothing is shown; only SPLASH_ANIMATION changes the
     * dismiss delay.
     */
    private static final int SPLASH_IMAGE = 0;
    private static final int SPLASH_ANIMATION = 3;
    private static final int SPLASH_DEFAULT = 1;
    private static final int SPLASH_BUILTIN = 2;
}
