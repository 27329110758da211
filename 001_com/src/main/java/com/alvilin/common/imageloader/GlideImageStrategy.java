package com.alvilin.common.imageloader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.d.b.m;
import com.bumptech.glide.d.d.c.b_2;
import com.bumptech.glide.i_2;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.splash.AnimateImageInfo;

public class GlideImageStrategy implements ImageStrategy {
    private static final String TAG = "GlideStrategy";

    com.bumptech.glide.g.c_2 transformOptions = new com.bumptech.glide.g.c_2()
            .b().a(i_2.HIGH)
            .a(false)
            .a(m.c);

    com.bumptech.glide.g.c_2 defaultOptions = new com.bumptech.glide.g.c_2()
            .a(i_2.HIGH)
            .a(false)
            .a(m.c);

    public void preloadImage(Context context, ImageRequest imageRequest) {
        switch (imageRequest.loadMode) {
            case 0: {
                com.bumptech.glide.d_2
                        .b(context)
                        .a(imageRequest.imageUrl)
                        .a(buildRequestOptions(imageRequest))
                        .a(new PreloadListener(this, imageRequest))
                        .a();
                break;
            }
            case 1: {
                LogUtil.d(TAG, "preload with GlideApp " + imageRequest.imageUrl);
                com.bumptech.glide.d.g
                        .d(context)
                        .a_6(imageRequest.imageUrl)
                        .a_6(buildRequestOptions(imageRequest))
                        .a_8(new GlideAppPreloadListener(this, imageRequest))
                        .a();
                break;
            }
        }
    }

    public void onLowMemory(Context context) {
        LogUtil.d(TAG, "onLowMemory");
        com.bumptech.glide.d_2
                .b(context)
                .f();
    }

    public void loadImage(Context context, ImageView imageView, ImageRequest imageRequest) {
        try {
            switch (imageRequest.loadMode) {
                case 0: {
                    com.bumptech.glide.d_2
                            .b(context)
                            .a(imageRequest.imageUrl)
                            .a(buildRequestOptions(imageRequest))
                            .a(b_2.b())
                            .a(new LoadListener(this, imageRequest))
                            .a(imageView);
                    break;
                }
                case 1: {
                    com.bumptech.glide.d.g
                            .d(context)
                            .a_6(imageRequest.imageUrl)
                            .a_6(buildRequestOptions(imageRequest))
                            .a_7(b_2.b())
                            .a_8(new GlideAppLoadListener(this, imageRequest))
                            .a(imageView);
                    break;
                }
            }

        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }

    public void loadIntoTarget(Context context, com.bumptech.glide.g.a.i target, ImageRequest imageRequest) {
        try {
            switch (imageRequest.loadMode) {
                case 0: {
                    com.bumptech.glide.d_2
                            .b(context)
                            .a(imageRequest.imageUrl)
                            .a(buildRequestOptions(imageRequest))
                            .a(b_2.b())
                            .a(new LoadRequestListener(this, imageRequest))
                            .a(target);
                    break;
                }
                case 1: {
                    com.bumptech.glide.d.g
                            .d(context)
                            .a_6(imageRequest.imageUrl)
                            .a_6(buildRequestOptions(imageRequest))
                            .a_7(b_2.b())
                            .a_8(new GlideAppLoadRequestListener(this, imageRequest))
                            .a(target);
                    break;
                }
            }

        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }

    public void loadGif(final Context context,
                        final ImageView iconView,
                        AnimateImageInfo animateInfo,
                        final ImageLoadCallback callback) {
        LogUtil.d(TAG, " loadGif: animateUrl=" + animateInfo.a()
                + ", firstFrameUrl" + animateInfo.b()
                + ", staticImageUrl" + animateInfo.c());
        final ObjectAnimator waitAnim = ObjectAnimator.ofFloat(iconView, "alpha", 1.0f, 0.2f).setDuration(500);
        final ObjectAnimator playAnim = ObjectAnimator.ofFloat(iconView, "alpha", 0.2f, 1.0f).setDuration(500);
        try {
            switch (animateInfo.loadMode) {
                case 0: {
                    com.bumptech.glide.d_2
                            .b(context)
                            .a(animateInfo.c())
                            .a(transformOptions)
                            .a(new StaticImageTarget(this, animateInfo, iconView, context, waitAnim, playAnim, callback));
                    break;
                }
                case 1: {
                    com.bumptech.glide.d.g.d(context)
                            .a_6(animateInfo.c())
                            .a_6(transformOptions)
                            .a(new StaticImageFallbackTarget(this, animateInfo, iconView, context, waitAnim, playAnim, callback));
                    break;
                }
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "load exception");
            e.printStackTrace();
        }
    }
    private com.bumptech.glide.g.c_2 buildRequestOptions(ImageRequest imageRequest) {
        com.bumptech.glide.g.c_2 requestOptions = new com.bumptech.glide.g.c_2();
        if (imageRequest.placeholderRes != 0) {
            requestOptions.b(imageRequest.placeholderRes);
        }

        switch (imageRequest.diskCacheStrategy) {
            case 1:
                requestOptions.a(m.c);
                break;
            case 2:
                requestOptions.a(m.d);
                break;
            case 3:
                requestOptions.a(m.b);
                break;
            case 4:
                requestOptions.a(m.a);
                break;
            default:
                requestOptions.a(m.c);
                break;
        }

        switch (imageRequest.priority) {
            case 4:
                requestOptions.a(i_2.LOW);
                break;
            case 3:
                requestOptions.a(i_2.NORMAL);
                break;
            case 2:
                requestOptions.a(i_2.HIGH);
                break;
            case 1:
                requestOptions.a(i_2.IMMEDIATE);
                break;
            default:
                requestOptions.a(i_2.HIGH);
                break;
        }

        switch (imageRequest.scaleMode) {
            case 0:
                requestOptions.b();
                break;
            case 1:
                requestOptions.e();
                break;
            case 2:
                requestOptions.c();
                break;
            case 3:
                requestOptions.d();
                break;
            default:
                requestOptions.b();
                break;
        }

        if (imageRequest.transformation != null) {
            requestOptions.a(imageRequest.transformation.b(), imageRequest.transformation.a());
        }
        requestOptions.a(imageRequest.skipMemoryCache);
        return requestOptions;
    }

    public void clearRequest(Context context, ImageView iconView, int loadMode) {
        LogUtil.d(TAG,"clear request");
        boolean invalidContext = false;
        Activity activity = (Activity) context;
        if(activity == null || activity.isFinishing() ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
            invalidContext = true;
        }
        if(invalidContext){
            return;
        }
        switch (loadMode) {
            case 0: {
                try {
                    com.bumptech.glide.d_2.b(context).a(iconView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    com.bumptech.glide.d_2.b(context).a(iconView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;    
            }
        }
    }

    public void forceGc() {
        System.gc();
    }

    public void onTrimMemory(Context context, int level) {
        LogUtil.d(TAG, "onTrimMemory level = " + level);
        com.bumptech.glide.d_2
                .b(context)
                .a(level);
    }

    public void clearMemory(Context context) {
        try {
            com.bumptech.glide.d_2.a(context).a();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
