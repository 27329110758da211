/*
 * Holds the fields every launcher tile shares: size, gravity, text, image addresses, a timed
 * window, an optional backup tile and the listeners the tile reports to. Subclasses build the
 * view, name the images to fetch and decide whether a background is drawn. Pages rescale tiles
 * through scaleLayoutParams, which acts only when hasSize holds.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.view.View;

import com.alvilin.launcher.app.LauncherNavigator;

public abstract class ItemData implements Data{
    public int index;
    public int width;
    public int height;
    public Gravity gravity;

    public String label;
    public String subjectBackground;
    public String subjectForeground;

    public String background;
    public String defBackground;
    public String link;
    public String icon;
    public String defIcon;
    public String hint;
    public String clickEvent;
    public String content;
    public String cornerType;
    public String url;
    public String pageName;

    public String apiUrl;
    public String icon1;
    public String startTime;
    public String endTime;
    public String backupId;
    public String icon2;
    public String defIcon1;
    public String defIcon2;

    /**
     * Tile used in place of this one. Page.scaleLayout scales it along with its owner, and
     * TvRecommendData passes it to mNotifyChangeListener when its own time window cannot be shown.
     */
    public ItemData backupData;

    public String showLabel;//ItemData支持显示label参数

    public boolean drawReflection;
    public abstract String getAction();

    public LinkListener mLinkListener;
    public NotifyChangeListener mNotifyChangeListener;

    /**
     * A zero on either side means the size was never given.
     */
    public boolean hasSize() {
        return width != 0 && height != 0;
    }

    /**
     * Both sides go through LauncherNavigator.scaleToScreen, or neither does. A 0x200 tile keeps
     * both its 0 and its 200 unchanged.
     */
    public void scaleLayoutParams() {
        if (hasSize()) {
            width = LauncherNavigator.scaleToScreen(width);
            height = LauncherNavigator.scaleToScreen(height);
        }
    }

    public enum Gravity {
        left, right, top, bottom, center
    }

    public void setLinkListener(LinkListener listener) {
        mLinkListener = listener;
    }
    public void setNotifyChangeListener(NotifyChangeListener l) {
        mNotifyChangeListener = l;
    }

    public void onItemClick(Context context) {
        if (mLinkListener != null) {
            LinkListener listener = mLinkListener;
        }
    }

    public interface LinkListener {
    }

    public abstract View createView(Context context);

    public interface NotifyChangeListener {
        /**
         * Receives the tile's backupData when the reporting tile switches over to it, as
         * TvRecommendData does when its window has ended or cannot be parsed.
         */
        void onChangeData(ItemData backupData);
    }

    public interface LabelListener {
        void showLabel(boolean isShow);
    }
    
    /**
     * May contain null entries; TvData returns its background and icon exactly as they are.
     */
    public abstract String[] getImageUrls();
    public abstract boolean hasBackground();

    /** Puts the placeholder back where a bitmap was shown; tiles without one have nothing to do. */
    public void resetBackgroundBitmap() {
    }

    /** Lets go of the bitmaps the tile holds; tiles without one have nothing to do. */
    public void recycleBitmap(Context context) {
    }
}
