/*
 * Supplies the cells of the number-style episode list, 14 to a page, each built in code. A cell is
 * a LinearLayout with zero-width padding views around a fixed-width FrameLayout that holds a
 * centred title and a top-right trailer badge. getView maps the page-relative position to an
 * absolute index. setData then fills the short number from getItemNum, the prompt text, the
 * trailer badge and the playing or normal style. The ViewHolder stored as the cell's tag is what
 * the chooser view reads to place its prompt.
 */
package com.tencent.ktsdk.common.widget.episode;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.model.BaseVideoItem;
import com.tencent.ktsdk.common.widget.AbsHListView;

import java.util.ArrayList;

public class EpisodeNumChooserAdapter extends EpisodeBaseAdapter implements View.OnHoverListener {
    private Context mContext = null;
    private ArrayList<? extends BaseVideoItem> videoList = null;
    /**
     * Trimmed titles of this length or more are cut to their first 9 characters before getItemNum
     * searches them for markers.
     */
    public static final int CHKTITLELENGH = 10;
    /**
     * Shared field rebound on every getView; it holds the holder of the cell bound most recently.
     */
    private ViewHolder vh = null;

    public EpisodeNumChooserAdapter(Context context) {
        mContext = context;
        setPageSize(14);//默认每页14集
    }

    @Override
    public void setVideoList(ArrayList<? extends BaseVideoItem> list) {
        // The list must not be null, since its size sets the total count that drives paging.
        videoList = list;
        setTotalCount(list.size());
        notifyDataSetChanged();
    }

    @Override
    public ArrayList<? extends BaseVideoItem> getVideoList() {
        return videoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Absolute index of the item: page 1 with a page size of 14 and position 5 gives 19.
        int i = position + getPageIndex() * getPageSize();
        if (convertView == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int winWidth = size.x;
            int y = size.y;

            int marginWidth = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext, "kttv_common_player_menu_margin_left"));
            int layoutHeight = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext,
                    "kttv_common_player_menu_item_height_normal"));
            int paddingWidth = 0;
            // Because paddingWidth is 0, the padding term drops out: a 1920 screen with a 60
            // margin gives (1920 - 120) / 14 = 128 after integer division.
            int centerWidth = (winWidth - marginWidth * 2 - getPageSize() * paddingWidth * 2) / getPageSize();
            convertView = new LinearLayout(mContext);
            // The row wraps its children's width, so the cell width is centerWidth, while the
            // height is the fixed item height.
            convertView.setLayoutParams(new AbsHListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, layoutHeight));

            vh = new ViewHolder();
            vh.leftPadding = new View(mContext);
            vh.leftPadding.setLayoutParams(new LinearLayout.LayoutParams(paddingWidth, layoutHeight));

            vh.rightPadding = new View(mContext);
            vh.rightPadding.setLayoutParams(new LinearLayout.LayoutParams(paddingWidth, layoutHeight));

            vh.centerView = new FrameLayout(mContext);
            vh.centerView.setLayoutParams(new LinearLayout.LayoutParams(centerWidth, layoutHeight));

            vh.title = new TextView(mContext);
            vh.title.setLayoutParams(new FrameLayout.LayoutParams(centerWidth, layoutHeight));
            vh.title.setFocusable(false);
            vh.title.setGravity(Gravity.CENTER);

            vh.trailer = new ImageView(mContext);
            vh.trailer.setImageResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_icon_trailer"));
            // The badge takes 3/5 of the cell in each dimension and sits at the top right, over
            // the title.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((centerWidth * 3) / 5, (layoutHeight * 3) / 5);
            param.gravity = Gravity.TOP | Gravity.RIGHT;
            vh.trailer.setLayoutParams(param);

            vh.centerView.addView(vh.title);
            vh.centerView.addView(vh.trailer);

            ((LinearLayout) convertView).addView(vh.leftPadding);
            ((LinearLayout) convertView).addView(vh.centerView);
            ((LinearLayout) convertView).addView(vh.rightPadding);
            // The tag serves both for view reuse and for the chooser's prompt lookup.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        setData(convertView, vh, i);
        return convertView;
    }


    /**
     * Does nothing on an empty list; pos is absolute and must be below the list size. The playing
     * style applies when pos equals the adapter's mSelectedPosition.
     */
    public void setData(View convertView, ViewHolder vh, final int pos) {
        if (videoList.size() > 0) {
            BaseVideoItem cuttentItem = videoList.get(pos);
            vh.title.setText(getItemNum(cuttentItem,pos));
            vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(
                            ResHelper.getDimenResIDByName(mContext, "kttv_common_detail_episode_item_text_size")));
            vh.mPrompt = cuttentItem.getVStitle();
            vh.position = pos;
            if (cuttentItem.isTrailer) {
                vh.trailer.setVisibility(View.VISIBLE);
            } else {
                vh.trailer.setVisibility(View.GONE);
            }
            if (pos == mSelectedPosition) {
                vh.title.setTextColor(mContext.getResources().getColorStateList(
                        ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_player_episode_text_playing")));

                vh.centerView.setBackgroundResource(
                        ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_player_episode_single_item_bg_playing"));

            } else {
                vh.title.setTextColor(mContext.getResources()
                        .getColorStateList(ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_detail_episode_text_btn_fg")));
                vh.centerView.setBackgroundResource(
                        ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_detail_episode_item_btn_bg"));
            }
            // Both the frame and the title get the hover listener, so hovering either one toggles
            // its own selected state.
            vh.centerView.setOnHoverListener(this);
            vh.title.setOnHoverListener(this);
        }
    }

    /**
     * A null item falls back to the position as its title. Text between "第" and a following "集" or
     * "话" is taken: "第12集" gives "12". Otherwise, when digits precede the marker, everything
     * before it is taken: "12集" gives "12". In any other case the full, untrimmed title is
     * returned.
     */
    public static String getItemNum(BaseVideoItem video, int position) {
        String numTitle = "";
        String title = video == null ?String.valueOf(position) : video.title;
        String titleTmp = "";
        if (title.trim().length() >= CHKTITLELENGH) {
            titleTmp = title.trim().substring(0, CHKTITLELENGH - 1);
        } else {
            titleTmp = title.trim();
        }

        if (titleTmp.contains("集")) {
            if (titleTmp.contains("第") && titleTmp.indexOf("第") < titleTmp.indexOf("集")) {
                numTitle = titleTmp.substring((titleTmp.indexOf("第") + 1), titleTmp.indexOf("集"));
            } else if (titleTmp.matches(".*\\d+集.*")) {
                numTitle = titleTmp.substring(0, titleTmp.indexOf("集"));
            } else {
                numTitle = title;
            }
        } else if (titleTmp.contains("话")) {
            if (titleTmp.contains("第") && titleTmp.indexOf("第") < titleTmp.indexOf("话")) {
                numTitle = titleTmp.substring(
                        (titleTmp.indexOf("第") + 1),
                        titleTmp.indexOf("话"));
            } else if (titleTmp.matches(".*\\d+话.*")) {
                numTitle = titleTmp.substring(0, titleTmp.indexOf("话"));
            } else {
                numTitle = title;
            }
        } else {
            numTitle = title;
        }
        return numTitle;
    }

    public static class ViewHolder {
        private View leftPadding;
        private View rightPadding;
        public FrameLayout centerView;
        private TextView title;
        private ImageView trailer;
        public String mPrompt;
        public int position;
    }

    /**
     * Mirrors hover enter and exit into the view's selected state and returns false, so the event
     * is not consumed.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                v.setSelected(true);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                v.setSelected(false);
                break;
        }
        return false;
    }
}
