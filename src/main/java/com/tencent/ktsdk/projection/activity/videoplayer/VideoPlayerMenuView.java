/*
 * Builds the player's on-screen menu from an inflated layout: a definition list, an optional
 * episode chooser, and a login tip bubble with an arrow. Callers fill the lists through
 * setupDefMenuView and initEpisodeList, then call prepare, which runs once to attach the shared
 * key listener and give the first focus. That listener moves focus up and down between the two
 * lists, and closes the menu through the callback on Back, Menu and, on some boxes, Info. Every
 * key, touch or hover also calls autoDisappear. The definition list's top padding changes with
 * whether episodes are present.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.model.Video;
import android.widget.AdapterView;
import com.tencent.ktsdk.common.widget.episode.EpisodeHListChooserView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import java.util.ArrayList;
import java.util.Map;

public class VideoPlayerMenuView extends RelativeLayout {

    /**
     * makeDisappear is called when the user closes the menu by key; autoDisappear is called on
     * every key, hover and touch event routed through this view.
     */
    public interface VideoPlayerMenuCallBack {
        public void makeDisappear();

        public void autoDisappear();
    }

    private DefinitionView mDefView = null;
    private EpisodeHListChooserView mEpisodeView = null;
    private Context mContext = null;
    private VideoPlayerMenuCallBack mCallBack = null;
    /**
     * Set once by prepare and never cleared here, so later prepare calls do nothing.
     */
    private boolean isReady = false;
    private TextView mLoginTipsView = null;
    private ImageView mTipsArrowView = null;

    /**
     * Attached to both lists. autoDisappear runs for key-down and key-up alike, but only ACTION_UP
     * is handled. Down events return false, so the lists keep their default handling.
     */
    public View.OnKeyListener monKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (mCallBack != null) {
                // 收到事件重新调度一次
                mCallBack.autoDisappear();
            }

            boolean ret = false;
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Up from the definition list moves focus to the episode list only
                            // when episodes exist; otherwise the event is not consumed.
                            if (mDefView
                                    .getFocusedChild() != null
                                    || mDefView.hasFocus()) {
                                if (hasEpisode()) {
                                    if (mEpisodeView != null) {
                                        mEpisodeView.requestFocus();
                                    }
                                    clearLoginTips();
                                    ret = true;
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Down from anywhere inside the episode list returns focus to the
                            // definition list.
                            if ((mEpisodeView != null && mEpisodeView.getFocusedChild() != null)
                                    || (mEpisodeView != null && mEpisodeView.hasFocus())) {
                                mDefView.requestFocus();
                                TVCommonLog.d("", "################ onKeydown focus item:"
                                        + mDefView.getDefinitionFocusItem());
                                clearLoginTips();
                                ret = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Left and Right are never consumed here, so the list still moves its
                            // own selection; the tip is cleared because it points at the old item.
                            if (mDefView.getFocusedChild() != null
                                    || mDefView.hasFocus()) {
                                TVCommonLog.d("", "################ onKey left or right focus item:"
                                        + mDefView.getDefinitionFocusItem());
                                clearLoginTips();
                            }
                            break;
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_MENU:
                        case KeyEvent.KEYCODE_INFO:
                            // the info key only closes the menu on TianWei boxes
                            if (keyCode == KeyEvent.KEYCODE_INFO && !QQVODView.isTianWeiBox()) {
                                break;
                            }
                            // Focus is cleared from both lists and the menu before the callback
                            // hides it.
                            mDefView.clearFocus();
                            if (mEpisodeView != null) {
                                mEpisodeView.clearFocus();
                            }
                            VideoPlayerMenuView.this.clearFocus();
                            if (mCallBack != null) {
                                mCallBack.makeDisappear();
                            }
                            clearLoginTips();
                            ret = true;
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return ret;
        }
    };

    public VideoPlayerMenuView(Context context) {
        this(context, null);
    }

    public VideoPlayerMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        initUI();
    }

    public void clearLoginTips() {
        // Does nothing unless both tip views exist. INVISIBLE keeps their layout space.
        if (mLoginTipsView != null && mTipsArrowView != null) {
            if (mLoginTipsView != null) {
                mLoginTipsView.setVisibility(View.INVISIBLE);
            }
            if (mTipsArrowView != null) {
                mTipsArrowView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Places the tip over the focused definition item. With the list at y 600 and items 80 high,
     * the tip sits at y 555 with height 60, and the arrow sits at its bottom edge (615), at x
     * focusX + 40 - 15.
     */
    public void showLoginTips() {
        if (mLoginTipsView != null && mTipsArrowView != null && mDefView != null) {
            int nItemWidth = mDefView.getListItemWidth();
            int nItemHeight = mDefView.getListItemHeight();
            float fDefViewPosX = mDefView.getX();
            float fDefViewPosY = mDefView.getY();
            int nFocusPosx = mDefView.getDefinitionFocusPosX();

            TVCommonLog.d("", "################getListItemWidth:" + nItemWidth);
            TVCommonLog.d("", "################getListItemHeight:" + nItemHeight);
            TVCommonLog.d("", "################getListPosX:" + fDefViewPosX);
            TVCommonLog.d("", "################getListPosY:" + fDefViewPosY);
            TVCommonLog.d("", "################getDefinitionFocusPosX:" + nFocusPosx);

            mLoginTipsView.setX(nFocusPosx);
            mLoginTipsView.setY(fDefViewPosY - nItemHeight + 35);
            mLoginTipsView.setWidth(nItemWidth);
            mLoginTipsView.setHeight(nItemHeight - 20);

            // Drawables are looked up by resource name at runtime through ResHelper, so the names
            // must exist in the package resources.
            Drawable drawable = mContext.getResources().getDrawable(
                    ResHelper.getDrawableResIDByName(mContext,
                            "kttv_projection_bg_video_player_menu_definition_login_tips1"));
            mLoginTipsView.setBackgroundDrawable(drawable);

            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(),
                    ResHelper.getDrawableResIDByName(mContext,
                            "kttv_projection_bg_video_player_menu_definition_login_tips2"));
            mTipsArrowView.setImageBitmap(bitmap);
            mTipsArrowView.setX(nItemWidth / 2 + nFocusPosx - 15);
            mTipsArrowView.setY(fDefViewPosY - nItemHeight + 35 + nItemHeight - 20);

            mLoginTipsView.setVisibility(View.VISIBLE);
            mTipsArrowView.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        LayoutInflater inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attached to this view, so the findViewById calls below find the inflated children. The
        // tips start hidden.
        inflate.inflate(
                ResHelper.getLayoutResIDByName(mContext, "kttv_projection_layout_video_player_menu"),
                this, true);

        mDefView = (DefinitionView) findViewById(ResHelper.getIdResIDByName(mContext,
                "definition_menu"));
        mEpisodeView = (EpisodeHListChooserView) findViewById(ResHelper.getIdResIDByName(mContext,
                "episode_menu"));
        mLoginTipsView = (TextView) findViewById(ResHelper.getIdResIDByName(mContext, "login_tips"));
        mTipsArrowView = (ImageView) findViewById(ResHelper.getIdResIDByName(mContext,
                "login_tips_arrow"));
        mLoginTipsView.setVisibility(View.INVISIBLE);
        mTipsArrowView.setVisibility(View.INVISIBLE);
    }

    public void setupDefMenuView(String curDef,
                                 ArrayList<String> defList, Map<String, String> defMap) {
        // A new adapter is created on each call. Every index whose entry equals curDef is selected
        // in turn, so the last match wins; with no match, the selection is not changed here.
        DefinitionAdapter mDefAdapter = new DefinitionAdapter(mContext);
        mDefAdapter.setDefinitionList(defList);
        mDefAdapter.setDefinitionMap(defMap);
        mDefView.setAdapter(mDefAdapter);
        for (int i = 0; i < defList.size(); i++) {
            if (TextUtils.equals(defList.get(i), curDef)) {
                mDefView.setSelectionInt(i);
            }
        }
    }

    public void setDefOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (mDefView != null) {
            mDefView.setOnItemClickListener(listener);
        }
    }

    public void setDefSelectionPos(int position) {
        if (mDefView != null) {
            mDefView.setSelectionInt(position);
        }
    }

    public void setDefOnKeyListener(View.OnKeyListener listener) {
        if (mDefView != null) {
            mDefView.setMyOnKeyListner(listener);
        }
    }

    public void setEpisodeOnKeyListener(View.OnKeyListener listener) {
        // The listener is attached only when it is non-null and the chooser reports episodes.
        if (listener != null && hasEpisode()) {
            if (mEpisodeView != null) {
                mEpisodeView.setEpisodeOnKeyListner(listener);
            }
        }
    }

    /**
     * With no episodes, the chooser is hidden, the definition list gets a 60-pixel top padding and
     * takes focus; otherwise the episode list takes focus.
     */
    public void prepare() {
        if (!isReady) {
            if (mDefView != null) {
                setDefOnKeyListener(monKeyListener);
            }
            if (hasEpisode()) {
                setEpisodeOnKeyListener(monKeyListener);
            }
            if (!hasEpisode()) {
                if (mEpisodeView != null) {
                    mEpisodeView.setVisibility(View.GONE);
                }
                mDefView.setPadding(mDefView.getPaddingLeft(), 60,
                        mDefView.getPaddingRight(), mDefView.getPaddingBottom());
                requestLayout();
                mDefView.requestFocus();
            } else {
                if (mEpisodeView != null) {
                    mEpisodeView.requestFocus();
                }
            }
            isReady = true;
        }
    }

    public void setCallBack(VideoPlayerMenuCallBack cb) {
        mCallBack = cb;
    }

    /**
     * Reflects the chooser's own flag, which setEpisodeListVisible forces to false whenever the
     * list is not visible.
     */
    private boolean hasEpisode() {
        return mEpisodeView != null && mEpisodeView.hasEpisode();
    }

    private boolean hasOneEpisode() {
        return mEpisodeView != null && mEpisodeView.hasOneEpisode();
    }

    /**
     * With a single episode, focus goes straight to the definition list; otherwise the menu's own
     * requestFocus picks the descendant.
     */
    public void requestFocusFixOneEpisode() {
        if (!hasOneEpisode()) {
            requestFocus();
        } else if (mDefView != null) {
            mDefView.requestFocus();
        }
    }

    public void initEpisodeList(TVK_PlayerVideoInfo info, ArrayList<Video> episodeList,
                                EpisodeHListChooserView.EpisodeChooseCallback episedeChooseListener) {
        // A null info, null list or empty list returns early and leaves the chooser's previous
        // contents in place.
        if (info == null || episodeList == null || episodeList.size() == 0) {
            return;
        }
        if (mEpisodeView != null) {
            mEpisodeView.setVideoList(info.getCid(), info.getVid(), episodeList,
                    episedeChooseListener);
            mEpisodeView.requestLayout();
        }
    }

    public void playVideo(String videoId) {

        if (mEpisodeView != null) {
            // Forwarded to the chooser along with the id of the video now playing.
            mEpisodeView.onPlayVideo(videoId);
        }
    }

    /**
     * Re-attaches the key listeners and resets the definition list's top padding to match the new
     * state: 60 pixels without episodes, 0 with them.
     */
    public void setEpisodeListVisible(int visibility) {
        if (mEpisodeView != null) {
            mEpisodeView.setVisibility(visibility);
        }
        if (mDefView != null) {
            setDefOnKeyListener(monKeyListener);
        }
        // a hidden episode list is treated as having no episodes
        if (mEpisodeView!= null && mEpisodeView.getVisibility() != View.VISIBLE) {
            mEpisodeView.setHasEpisode(false);
        }
        if (hasEpisode()) {
            setEpisodeOnKeyListener(monKeyListener);
        }
        if (!hasEpisode()) {
            mDefView.setPadding(mDefView.getPaddingLeft(), 60,
                    mDefView.getPaddingRight(), mDefView.getPaddingBottom());
            requestLayout();
        } else {
            mDefView.setPadding(mDefView.getPaddingLeft(), 0,
                    mDefView.getPaddingRight(), mDefView.getPaddingBottom());
            requestLayout();
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The hover event still goes to the normal dispatch, and its result is returned.
        if (mCallBack != null) {
            // 收到事件重新调度一次
            mCallBack.autoDisappear();
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling still falls through to the layout's default, which decides the return
        // value.
        if (mCallBack != null) {
            // 收到事件重新调度一次
            mCallBack.autoDisappear();
        }
        return super.onTouchEvent(event);
    }
}
