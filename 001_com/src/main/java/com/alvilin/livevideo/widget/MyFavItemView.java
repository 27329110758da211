/*
 * Builds one tile of a favourites grid. onFinishInflate looks up the child views once. setData,
 * setPosterBitmap or setWeboxAd then fill the same tile in one of three modes. setData can write
 * owner and device fields back into the Bookmark it is given before drawing, so the caller's
 * object changes. In non-touch (focus) mode a dimming shadow layer covers each tile: setSelected
 * lifts it and zooms the focused tile, and setPressed only reacts on a selected tile. Enabled
 * state ties these together: data and ad tiles are enabled, poster-only tiles are disabled, which
 * stops setPressed from showing the shadow on them.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.common.cache.CacheManager;
import com.alvilin.common.cache.ContentTypeManager;
import com.alvilin.common.entity.livevideo.AdInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.DateUtils;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.ProviderUtils;
import com.alvilin.weixin.WeixinService;
import com.alvilin.weixin.data.WeixinUser;

import java.util.List;

/**
 * MyFavItemView is a tile view for a bookmark,
 * including poster, owner icon and name, title, play info and progress.
 */
public class MyFavItemView extends ScaleLayoutParamsRelativeLayout {

    private ImageView tagIcon;
    private ImageView posterView;
    private ImageView userIcon;
    private RelativeLayout userIconLayout;
    private ImageView likeIcon;
    private MarqueeTextView userNameView;
    private MarqueeTextView programTitleView;
    private ScaleTextView programInfoView;
    private CircleProgressView progressView;
    private View deleteIcon;
    private View shadowLayer;
    private RelativeLayout bottomLayout;
    /**
     * Mirrors the delete icon's visibility so callers can read it without querying the view.
     */
    private boolean deleteIconShown = false;

    /**
     * Constructor.
     * @param context Contenxt from which current view was built(i.e. Activity).
     */
    public MyFavItemView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor.
     * @param context from which current view was built.
     * @param attrs AttributeSet contains all attributes of current view
     *        from xml file.
     */
    public MyFavItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Constructor.
     * @param context Contenxt from which current view was built(i.e. Activity)
     * @param attrs AttributeSet contains all attributes of current view
     *        from xml file.
     * @param defStyle the default style to apply to this view. If 0, no style
     *        will be applied.
     */
    public MyFavItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Padding given in the layout is rescaled here, once, after inflation.
        ViewScaler.scalePadding(this);
        tagIcon = (ImageView) findViewById(R.id.tag);
        posterView = (ImageView) findViewById(R.id.poster);
        userIcon =  (ImageView) findViewById(R.id.usr_icon);
        userIconLayout = (RelativeLayout) findViewById(R.id.usr_icon_layout);
        likeIcon =  (ImageView) findViewById(R.id.like_icon);
        userNameView = (MarqueeTextView) findViewById(R.id.usr_name);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        programTitleView = (MarqueeTextView) findViewById(R.id.program_title);
        programInfoView = (ScaleTextView) findViewById(R.id.program_info);
        userNameView.enableRootRedraw();
        programTitleView.enableRootRedraw();
        progressView = (CircleProgressView) findViewById(R.id.progress);
        deleteIcon = findViewById(R.id.delete_icon);
        shadowLayer = findViewById(R.id.shadow_layer);

        // Only in focus-driven (non-touch) mode do tiles start dimmed by the shadow; setSelected
        // later removes it from the focused tile.
        if (!isInTouchMode()) {
            shadowLayer.setVisibility(VISIBLE);
        }
        Drawable deleteDrawable = deleteIcon.getBackground();
        if (deleteDrawable != null) {
            // Alpha runs from 0 to 255, so 200 leaves the delete icon about 78% opaque and the 150
            // below leaves the shadow about 59% opaque.
            deleteDrawable.setAlpha(200);
        }

        Drawable shadowDrawable = shadowLayer.getBackground();
        if (shadowDrawable != null) {
            shadowDrawable.setAlpha(150);
        }
    }

    /**
     * Set the current view as selected.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Touch mode skips both branches, so the shadow and zoom follow focus selection only.
        if (selected) {
            if (!isInTouchMode()) {
                shadowLayer.setVisibility(INVISIBLE);
                Context context = getContext();
                setVisibility(VISIBLE);
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.my_fav_zoom_in));
            }
        } else {
            if (!isInTouchMode()) {
                shadowLayer.setVisibility(VISIBLE);
                Context context = getContext();
                // Clearing the animation drops the zoom-in effect when the tile loses selection.
                clearAnimation();
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressing an unselected tile changes nothing. On the selected tile, the shadow shows
        // while it is pressed and hides on release or when the tile is disabled.
        if (isSelected()) {
            if (isEnabled() && pressed) {
                shadowLayer.setVisibility(VISIBLE);
            } else {
                shadowLayer.setVisibility(INVISIBLE);
            }

            // The parent is invalidated as well, so the shadow change is redrawn at once.
            if (getParent() != null) {
                ((View) getParent()).invalidate();
            }
        }
    }

    /**
     * Fills the tile from a bookmark, writing owner and device fields back into it first. userList
     * is searched only when the bookmark carries a weixinId. imageLoader loads the owner icon and
     * the poster, each with a placeholder drawable.
     */
    public final void setData(final Bookmark bookmark, final CacheManager imageLoader,
            List<WeixinUser> userList) {
        Log.i("MyFavItemView", "setData title : " + bookmark.title + ";"
                + " type : " + bookmark.deviceType);
        // A deviceType of -1 with no weixinId marks a bookmark of this device, so the owner name
        // and icon come from the local device through ProviderUtils.
        if (bookmark.deviceType == -1 && StringUtils.isEmpty(bookmark.weixinId)) {
            getContext();
            bookmark.deviceType = ProviderUtils.getDeviceType();
            getContext();
            bookmark.deviceCode = ProviderUtils.getDeviceCode();
            getContext();
            bookmark.ownerName = ProviderUtils.getDeviceName();
            getContext();
            bookmark.ownerIcon = ProviderUtils.getDeviceTag();
        } else if (!StringUtils.isEmpty(bookmark.weixinId)) {
            // If the user is not in the list, the owner name and icon already on the bookmark
            // stay. The device fields are set to the local device in either case.
            WeixinUser user = WeixinService.findWeixinUser(userList, bookmark.weixinId);
            if (user != null) {
                bookmark.ownerName = user.nickName;
                bookmark.ownerIcon = user.logoUrl;
            }
            getContext();
            bookmark.deviceType = ProviderUtils.getDeviceType();
            getContext();
            bookmark.deviceCode = ProviderUtils.getDeviceCode();
        }
        // The owner icon is either one of two keywords, "tv" or "webox", which pick bundled
        // drawables, or any other value, which is handed to the image loader with the head-image
        // placeholder.
        if (bookmark.ownerIcon.equals("tv")) {
            userIcon.setImageResource(R.drawable.default_user_icon);
        } else if (bookmark.ownerIcon.equals("webox")) {
            userIcon.setImageResource(R.drawable.default_user_icon_webox);
        } else {
            imageLoader.loadImage(bookmark.ownerIcon, userIcon, R.drawable.ic_weixin_head_img);
        }
        imageLoader.loadImage(bookmark.posterUrl, posterView, R.drawable.my_fav_loading_bg);
        userNameView.setText(bookmark.ownerName);
        ContentType type = ContentTypeManager.getInstance()
                .getContentType(getContext(), bookmark.typeId);
        boolean firstType = false;
        if (type != null) {
            firstType = ProviderUtils.isFirstType(type.type);
        }
        // A null episodeInfo becomes an empty string, so the info line reads "<play history>/"
        // rather than containing "null".
        String episodes = bookmark.episodeInfo == null ? "" : bookmark.episodeInfo;
        programTitleView.setText(bookmark.title);
        if (!StringUtils.isEmpty(bookmark.playDate)) {
            programInfoView.setText(formatPlayHistory(bookmark.playDate) + "/" + episodes);
        } else {
            programInfoView.setText(episodes);
        }
        // For first-type content the info line is replaced by position and duration. For example,
        // position 300 with duration 1800 gives the formatted 300, then "/", then the formatted
        // 1800. With duration 0, only the position is shown.
        if (firstType) {
            String playHistory = formatPlayHistory(DateUtils.formatTime(bookmark.position));
            if (bookmark.duration > 0) {
                playHistory = playHistory + "/" + DateUtils.formatTime(bookmark.duration);
            }
            programInfoView.setText(playHistory);
        }
        //tag
        tagIcon.setVisibility(View.GONE);
        // The three checks run in order and each later match overrides the icon, so invalid beats
        // liked, and liked beats updated. With no match the tag stays gone.
        if (bookmark.updated) {
            tagIcon.setImageResource(R.drawable.updated_icon);
            tagIcon.setVisibility(View.VISIBLE);
        }
        if (bookmark.likeState == 1) {
            tagIcon.setImageResource(R.drawable.like_tag_icon);
            tagIcon.setVisibility(View.VISIBLE);
        }
        if (!bookmark.isValid()) {
            tagIcon.setImageResource(R.drawable.invalid_icon);
            tagIcon.setVisibility(View.VISIBLE);
        }

        float progress = 0;
        if (bookmark.duration > 0) {
            // Percent of the way through: position 450 of duration 1800 gives 25.
            progress = (float) bookmark.position / bookmark.duration * 100f;
        }
        // Values below 1, including the 0 left when duration is 0, are raised to 1 so the ring
        // always shows a sliver. The int cast then truncates, so 37.9 becomes 37.
        if (progress < 1f) {
            progress = 1f;
        }
        progressView.setProgress((int) progress);
        if (bookmark.followState == 1) {
            int deviceType = bookmark.deviceType;
            getContext();
            // The follow badge appears only when the bookmark's deviceType matches this device,
            // which the branches above may already have set. First-type content gets the fav icon;
            // other content gets the zhui icon.
            if (deviceType == ProviderUtils.getDeviceType()) {
                likeIcon.setVisibility(VISIBLE);
                int resId = R.drawable.zhui_icon;
                if (firstType) {
                    resId = R.drawable.fav_icon;
                }
                likeIcon.setImageResource(resId);
            } else {
                likeIcon.setVisibility(INVISIBLE);
            }
        } else {
            likeIcon.setVisibility(INVISIBLE);
        }
        // These are shown again because setPosterBitmap hides them when the tile is reused.
        userIconLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        setEnabled(true);
    }

    public final void setPosterBitmap(Bitmap bitmap) {
        // Owner and bottom bars are hidden for a poster-only tile, and setData shows them
        // again.
        userIconLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);
        // A null or recycled bitmap cannot be drawn, so the bundled welcome background is used
        // instead.
        if (bitmap == null || bitmap.isRecycled()) {
            posterView.setImageResource(R.drawable.weixin_welcome_bg);
        } else {
            posterView.setImageBitmap(bitmap);
        }
        // Disabled, so setPressed never shows the shadow on this tile; setData or setWeboxAd
        // enable it again.
        setEnabled(false);
    }

    public final void setWeboxAd(AdInfo adInfo, Bitmap bitmap) {
        // Any exception while filling the ad is only printed. The tile is still enabled by the
        // call after the catch.
        try {
            userIcon.setImageResource(R.drawable.default_user_icon_webox);
            progressView.setVisibility(GONE);
            // A missing ad, or an empty title or message, falls back to a string resource, decided
            // separately for each field.
            if (adInfo == null || StringUtils.isEmpty(adInfo.title)) {
                programTitleView.setText(getContext().getString(R.string.webox_ad_title));
            } else {
                programTitleView.setText(adInfo.title);
            }
            if (adInfo == null || StringUtils.isEmpty(adInfo.message)) {
                programInfoView.setText(getContext().getString(R.string.webox_ad_message));
            } else {
                programInfoView.setText(adInfo.message);
            }
            if (bitmap == null || bitmap.isRecycled()) {
                posterView.setImageResource(R.drawable.ad_welcome_bg);
            } else {
                posterView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEnabled(true);
    }

    private String formatPlayHistory(String date) {
        // The date is passed as the format argument of the mf_play_history string resource.
        return getContext().getString(R.string.mf_play_history, date);
    }

    public final void setDeleteIconShown(boolean shown) {
        deleteIconShown = shown;
        if (shown) {
            deleteIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so hiding it does not shift the
            // layout.
            deleteIcon.setVisibility(INVISIBLE);
        }
    }

    public final boolean isDeleteIconShown() {
        return deleteIconShown;
    }
}
