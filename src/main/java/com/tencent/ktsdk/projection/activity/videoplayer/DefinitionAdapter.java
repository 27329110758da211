/*
 * Builds the rows of a horizontal definition picker: each row is a horizontal LinearLayout holding
 * a zero-width spacer, a fixed-width centre box with a check image and a label, and a second
 * spacer. The caller supplies the list of definition keys and a map from each key to its display
 * label. It also sets which position is selected; that row gets the check image, a highlighted
 * background and the playing text colour. Rows also listen for hover, and hover enter or exit
 * toggles the hovered view's selected state.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.widget.AbsHListView;

import java.util.ArrayList;
import java.util.Map;

public class DefinitionAdapter extends BaseAdapter implements View.OnHoverListener {

    private ArrayList<String> mDefList = null;
    private Context mContext = null;
    /**
     * Holder of the row most recently passed through getView; every call replaces it, and setData
     * works on the holder it is given as a parameter.
     */
    private ViewHolder vh = null;
    /**
     * -1 matches no position, so no row shows the check image until setSelection is called with a
     * real index.
     */
    private int mSelectedPosition = -1;
    /**
     * Label lookup used by setData; it must be set before rows are bound, because each row's text
     * is mDefMap.get(key).
     */
    private Map<String, String> mDefMap = null;

    public DefinitionAdapter(Context context) {
        mContext = context;
    }

    public void setDefinitionList(ArrayList<String> list) {
        mDefList = list;
        // Triggers a rebind of every visible row, whereas setDefinitionMap does not, so the map
        // should be set before the list.
        this.notifyDataSetChanged();
    }

    public ArrayList<String> getDefinitionList() {
        return mDefList;
    }

    public void setDefinitionMap(Map<String,String> defMap){
        this.mDefMap = defMap;
    }

    public Map<String,String> getDefinitionMap(){
        return mDefMap;
    }

    public void setSelection(int position) {
        // Only records the index; the check image moves on the next rebind, so callers follow this
        // with notifyDataSetChanged as DefinitionView.setSelectionInt does.
        this.mSelectedPosition = position;
    }

    public int getSelection() {
        return mSelectedPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and setData are not reached before a list is
        // set.
        return (mDefList != null) ? mDefList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mDefList != null) ? mDefList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The screen width from the default display sets each row's width, so all rows share
            // one fixed width however long their label is.
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int winWidth = size.x;
            convertView = new LinearLayout(mContext);
            ((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
            AbsHListView.LayoutParams HLVParams = new AbsHListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout)convertView).setLayoutParams(HLVParams);

            int marginWidth = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext,"kttv_common_player_menu_margin_left"));
            int paddingWidth = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext,"kttv_common_item_video_player_menu_padding_width"));
            int layoutHeight = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext,"kttv_common_video_clarity_menu_item_height"));
            // Fits seven rows across the screen after two side margins and fourteen paddings; for
            // example winWidth 1920, margin 60 and padding 10 give (1920 - 120 - 140) / 7 = 237
            // px, with integer division dropping the fraction.
            int centerWidth = (winWidth - marginWidth * 2 - paddingWidth *14 ) /7;
            // The spacer views are built with this zeroed width, while centerWidth above still
            // leaves room for the fourteen paddings.
            paddingWidth = 0 ;
            vh = new ViewHolder();

            LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(paddingWidth,layoutHeight);
            vh.leftPadding = new View(mContext);
            vh.leftPadding.setLayoutParams(LLParams);
            vh.rightPadding = new View(mContext);
            vh.rightPadding.setLayoutParams(LLParams);

            vh.centerView = new LinearLayout(mContext);
            LinearLayout.LayoutParams LLParams1 = new LinearLayout.LayoutParams(centerWidth,layoutHeight);
            vh.centerView.setOrientation(LinearLayout.HORIZONTAL);
            vh.centerView.setLayoutParams(LLParams1);
            vh.centerView.setGravity(Gravity.CENTER);

            vh.defText = new TextView(mContext);
            vh.selectImage = new ImageView(mContext);
            vh.centerView.addView(vh.selectImage);
            vh.centerView.addView(vh.defText);

            ((LinearLayout) convertView).addView(vh.leftPadding);
            ((LinearLayout) convertView).addView(vh.centerView);
            ((LinearLayout) convertView).addView(vh.rightPadding);

            // The tag lets a recycled row skip construction, and DefinitionView.dispatchKeyEvent
            // reads the same tag to find centerView.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        setData(convertView, vh, position);
        return convertView;
    }

    public void setData(View convertView, ViewHolder vh, int pos) {
        if (mDefList.size() > 0) {
            String cuttentItem = mDefList.get(pos);

            // A key with no entry in the map yields null text.
            vh.defText.setText(mDefMap.get(cuttentItem));
            vh.defText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(ResHelper.getDimenResIDByName(mContext, "kttv_common_video_player_menu_text_size")));
            vh.position = pos;
            // Only the row whose position equals mSelectedPosition gets the check image, the
            // selected background and the playing text colour.
            if (pos == mSelectedPosition) {
                vh.selectImage.setVisibility(View.VISIBLE);
                vh.selectImage.setImageResource(ResHelper.getDrawableResIDByName(mContext,
                        "kttv_common_sel_player_definition_select"));
                // The 8 px left padding separates the label from the check image that sits before
                // it in centerView.
                vh.defText.setPadding(8,0,0,0);
                vh.centerView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext,
                        "kttv_common_sel_player_definition_select_item_bg"));
                vh.defText.setTextColor(mContext.getResources().getColorStateList(
                        ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_player_episode_text_playing")));
                vh.selectImage.setOnHoverListener(this);
            } else {
                // GONE rather than INVISIBLE takes the image out of layout, so the label alone is
                // centred in the box.
                vh.selectImage.setVisibility(View.GONE);
                vh.defText.setTextColor(mContext.getResources().getColorStateList(
                        ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_detail_episode_text_btn_fg")));
                vh.centerView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext,
                        "kttv_common_sel_player_definition_single_item_bg"));
            }

            // Listeners are attached on every bind, so recycled rows keep reporting hover.
            vh.centerView.setOnHoverListener(this);
            vh.defText.setOnHoverListener(this);
        }
    }

    public static class ViewHolder {
        public int position;
        private TextView defText;
        private ImageView selectImage;
        public LinearLayout centerView; // 中间的内容本体 textview和image
        private View leftPadding;
        private View rightPadding;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                view.setSelected(true);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                view.setSelected(false);
                break;
        }
        // Returning false leaves the hover event unconsumed, so the view's own hover handling
        // still runs after the selected state is toggled.
        return false;
    }
}
