/*
 * Shows the episodes of a list as pages of four equal-width items for a horizontal list, building
 * each item view in code rather than from a layout file. getView turns the list-relative position
 * into an absolute index using the page index and page size kept by the base adapter, creates or
 * reuses a row, and hands it to setData. setData fills the title, shows or hides the trailer
 * badge, and styles the item as playing when its index equals mSelectedPosition. The adapter also
 * listens for hover events on each item and mirrors them into the view's selected state.
 */
package com.tencent.ktsdk.common.widget.episode;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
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

public class EpisodeProgramChooserAdapter extends EpisodeBaseAdapter implements View.OnHoverListener{
	/**
	 * Caches the child views of one row; it is stored as the row's tag so a recycled row is
	 * rebound without rebuilding its children, and position keeps the absolute index last bound to
	 * it.
	 */
	public static class ViewHolder {
		private View leftPadding;
		public FrameLayout centerView;
		private View rightPadding;
		private TextView title;
		public int position;
		private ImageView trailer;
	}
	private Context mContext = null;
	private ArrayList<BaseVideoItem> videoList = null;
	/**
	 * Overwritten on every getView call, so it only refers to the holder of the row bound most
	 * recently.
	 */
	private ViewHolder vh = null;
	public EpisodeProgramChooserAdapter(Context ctx, int vid){
		mContext = ctx;
		// Four items per page; getView uses this both for the index offset and to split the screen
		// width.
		setPageSize(4);
	}

	@Override
	public void setVideoList(ArrayList<? extends BaseVideoItem> videos){
		if(videoList != null){
			videoList.clear();
		} else {
			videoList = new ArrayList<BaseVideoItem>();
		}
		videoList.addAll(videos);
		setTotalCount(videos.size());
	}

	@Override
	public ArrayList<BaseVideoItem> getVideoList(){
		return videoList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Absolute index into videoList: for example page index 2, page size 4 and position 1 give
		// 2 * 4 + 1 = 9.
		int pos = position + getPageIndex() * getPageSize();
		if(convertView == null){

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point displaySize = new Point();
			display.getSize(displaySize);
			int winWidth = displaySize.x;
			int y = displaySize.y;
			int marginWidth = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext, "kttv_common_player_menu_margin_left"));
			int layoutHeight = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext, "kttv_common_player_menu_item_height_large"));
			int paddingWidth = 0;
			// With paddingWidth at 0 this is the screen width less both side margins, divided by
			// the page size; for example a 1920 px screen with 60 px margins gives (1920 - 120) /
			// 4 = 450 px per item.
			int centerWidth = (winWidth - marginWidth * 2 - getPageSize() * paddingWidth * 2) / getPageSize();


			convertView = new LinearLayout(mContext);
			// The row uses AbsHListView's own layout params, with a fixed height and
			// content-driven width.
			convertView.setLayoutParams(new AbsHListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight));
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
			vh.title.setEllipsize(TextUtils.TruncateAt.END);
			vh.title.setMaxLines(2);
			vh.title.setPadding(10, 0,10, 0);

			vh.trailer = new ImageView(mContext);
			vh.trailer.setImageResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_icon_trailer"));
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext, "kttv_common_detail_singel_episode_icon_tailer_width")),mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext, "kttv_common_detail_singel_episode_icon_tailer_height")));
			param.gravity = Gravity.RIGHT  | Gravity.TOP;
			vh.trailer.setLayoutParams(param);
			vh.trailer.setFocusable(false);


			vh.centerView.addView(vh.title);
			vh.centerView.addView(vh.trailer);
			((LinearLayout) convertView).addView(vh.leftPadding);
			((LinearLayout) convertView).addView(vh.centerView);
			((LinearLayout) convertView).addView(vh.rightPadding);
			// Tagging the row with its holder lets the else branch below recover the child views
			// when this row is recycled.
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Binding runs for both new and recycled rows, so every field that varies per item has to
		// be set in setData.
		setData(convertView, vh, pos);
		return convertView;
	}

	public void setData(View convertView, ViewHolder vh, int pos){
		// An empty list leaves the row with whatever it showed before; otherwise pos must be below
		// the list size or get throws.
		if (videoList.size() > 0) {
			BaseVideoItem cuttentItem = videoList.get(pos);
			vh.title.setText(cuttentItem.title);
			vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(ResHelper.getDimenResIDByName(mContext, "kttv_common_detail_episode_item_text_size")));

			vh.position = pos;
			if (cuttentItem.isTrailer ) {
				vh.trailer.setVisibility(View.VISIBLE);
			} else {
				vh.trailer.setVisibility(View.GONE);
			}

			// Only the item whose absolute index matches mSelectedPosition gets the playing text
			// colour and background; every other item is reset to the normal style, which clears
			// the style a recycled row may still carry.
			if(pos == mSelectedPosition){
				vh.title.setTextColor(mContext.getResources().getColorStateList(ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_player_episode_text_playing")));
				vh.centerView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_player_episode_single_item_bg_playing"));
			}else{
				vh.title.setTextColor(mContext.getResources().getColorStateList(ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_player_episode_text_normal")));
				vh.centerView.setBackgroundResource(ResHelper.getDrawableResIDByName(mContext, "kttv_common_sel_detail_episode_item_btn_bg"));
			}

			vh.centerView.setOnHoverListener(this);
			vh.title.setOnHoverListener(this);

		}
	}
	@Override
	public boolean onHover(View view, MotionEvent motionEvent) {
		// Enter marks the view selected and exit clears it; returning false leaves the hover event
		// unconsumed so other handling still runs.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				view.setSelected(true);
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				view.setSelected(false);
				break;
		}
		return false;
	}
}
