/*
 * Opens launcher destinations through implicit intent actions, passing their options as extras,
 * and builds or loads launcher backgrounds. Most starts go through SystemUtil.startActivity.
 */
package com.alvilin.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.setting.DefaultURL;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.R;
import com.alvilin.ui.DisplayConstants;

import java.io.Serializable;

public final class LauncherNavigator {

    /**
     * Read once from DefaultURL when the class loads and not read again.
     */
    public static final String backgroundUrl;

    static {
        backgroundUrl = DefaultURL.getLauncherBackground();
    }

    /**
     * A non-empty vipKey adds the VIP type and a category: "4" (compared ignoring case) gives
     * "101", and any other key gives "103". The key is also compared with each vipBids entry as a
     * string; every match sets the label and pushes the entrance, so the last match's label wins.
     * An exception in that loop is printed and the activity still starts.
     */
    public static void startLiveProgramList(Context context, String vipKey, Serializable parentEvent) {
        Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST");
        if (parentEvent != null) {
            intent.putExtra("parent_events", parentEvent);
        }
        if (!StringUtil.isEmpty(vipKey)) {
            intent.putExtra("intent.extra.VIP_TYPE", vipKey);

            String categoryId;
            if (vipKey.equalsIgnoreCase("4")) {
                categoryId = "101";
            } else {
                categoryId = "103";
            }
            intent.putExtra("intent.extra.CATEGORY_ID", categoryId);

            try {
                for (int i = 0; i < VideoAccountCenter.vipBids.length; i++) {
                    if (vipKey.equalsIgnoreCase(VideoAccountCenter.vipBids[i] + "")) {
                        intent.putExtra("intent.extra.LABEL", VideoAccountCenter.categoryNames[i]);
                        PathStatistics.getInstance().pushEntrance(VideoAccountCenter.categoryNames[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 打开网页.
     */
    public static void startWebView(Context context, String url, Bundle extras) {
        Intent intent = new Intent("alvilin.intent.action.WEB_VIEW");
        intent.putExtra("intent.extra.source_url", url);
        intent.putExtras(extras);
        SystemUtil.startActivity(context, intent);
    }

    public static void startVipAccount(Context context, String entry, Serializable parentEvent) {
        String action = "alvilin.intent.action.VIDEO_VIP_ACCOUNT";
        Intent intent = new Intent(action);
        if (parentEvent != null) {
            intent.putExtra("parent_events", parentEvent);
        }
        intent.putExtra("VipAccountActivity_entry", entry);
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Start 当前正在直播.
     */
    public static void startLiveProgram(Context context, String id) {
        // A non-empty id opens that specific program; otherwise the general live program screen
        // opens.
        Intent intent = new Intent();
        if (!StringUtils.isEmpty(id)) {
            intent.setAction("alvilin.intent.action.LiveProgramVideo");
            intent.putExtra("intent.extra.LIVE_PROGRAM_ITEM_ID", id);
        } else {
            intent.setAction("alvilin.intent.action.LiveProgram");
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Start 直播专题.
     */
    public static void startLiveSubject(Context context, String subjectId, String bgUrl,
                                        String fgUrl) {
        Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT");
        intent.putExtra("intent.extra.SUBJECT_ID", subjectId);
        intent.putExtra("intent.extra.SUBJECT_BG_URL", bgUrl);
        intent.putExtra("intent.extra.SUBJECT_FG_URL", fgUrl);
        intent.putExtra("intent.extra.FROM_SCENE", "launcher");
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Calls context.startActivity directly instead of SystemUtil.startActivity, and sets the
     * action after copying the bundle.
     */
    public static void startRecommendList(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("alvilin.intent.action.RecommendListActivity");
        context.startActivity(intent);
    }

    /**
     * Scales a size from a 720-wide design to the screen width. With screenWidth 1920 and x 100 it
     * gives round(266.67) = 267.
     */
    public static int scaleToScreen(int x) {
        return Math.round(x * DisplayConstants.screenWidth / 720f);
    }

    /**
     * Checks only the prefix; the rest of the string is not validated.
     */
    public static boolean isColorString(String str) {
        return str != null && (str.startsWith("#") || str.startsWith("color:"));
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unknown color format, and it is not
     * caught here. The corner radius comes from a dimension resource, so it follows screen
     * density.
     */
    public static Drawable createColorBackground(Context context, String colorString,
                                                 boolean roundCorner) {
        GradientDrawable color = new GradientDrawable();
        // 设置颜色
        color.setColor(Color.parseColor(colorString));

        if (roundCorner) {
            // 设置圆角半径
            float radius = context.getResources().
                    getDimension(R.dimen.CornerRadius);
            color.setCornerRadius(radius);
        }

        return color;
    }

    /**
     * Lets the metro fetcher load the background URL it already holds.
     */
    public static void loadBackground2(Context context, View backgroundView) {
        if (backgroundView != null) {
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(context);
            fetcher.loadBackground(backgroundView);
        }
    }

    /**
     * Reads "background" from the app's default preferences file. MODE_MULTI_PROCESS makes it
     * re-read a value written by another process. The static ImageFetcher.sBackgroundUrl is
     * overwritten with that value, or with "" when it is unset, before the load.
     */
    public static void loadSavedBackground(Context context, View backgroundView) {
        if (backgroundView != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(context.getPackageName() + "_preferences",
                            Context.MODE_MULTI_PROCESS);
            ImageFetcher.sBackgroundUrl = sharedPreferences.getString("background", "");
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(context);
            fetcher.loadBackground(ImageFetcher.sBackgroundUrl, backgroundView);
        }
    }
}
