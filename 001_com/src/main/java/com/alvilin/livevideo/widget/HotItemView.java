/*
 * Shows one recommended item as a clickable tile with a title, a poster image and a tag. Every
 * view update goes through a Handler and runs 100 ms after it is requested, on the thread that
 * created the view. setData queues MSG_INIT, which fills in the title and tag but keeps the
 * loading placeholder. refreshImg then uses the tile's screen position to queue either
 * MSG_LOAD_IMG or MSG_RECYCLE_IMG. mIsDefImg and mIsInit record what last ran so that repeated
 * refreshImg calls do not queue the same work again. A click opens the program and, when a label
 * is set, logs a statistics event.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.impl.types.HotItemInfo;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.livevideo.R;

import java.util.HashMap;

public class HotItemView extends ScaleLayoutParamsRelativeLayout implements
		View.OnClickListener {

	private HotItemInfo mData;
	private TextView mTitleView;
	private ImageView mImageView;
	private ImageView mTag;
	private ImageFetcher mImageFetcher;
	private String mLabel;
	
	/**
	 * True while the placeholder, not the poster, is shown. refreshImg loads an image while this
	 * or !mIsInit holds, and recycles only when it is false.
	 */
	private boolean mIsDefImg = true;
	/**
	 * Set only by MSG_INIT and reset by setData, so a tile whose init is still pending counts as
	 * needing a load.
	 */
	private boolean mIsInit = false;
	
	private static final int MSG_LOAD_IMG = 1;
	private static final int MSG_RECYCLE_IMG = 2;
	private static final int MSG_INIT = 3;
	/**
	 * Tiles up to this many item widths past either side of the screen still count as visible, so
	 * their images load before they scroll in.
	 */
	private static final int PRELOAD_ITEM_NUMBER = 2;
	
	Handler mHandler = new Handler(){
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_IMG: 
				if(null == mData){
					break;
				}
				// Needs setImageFetcher to have been called before this message is handled.
				mImageFetcher.loadImage(mData.imageUrl, mImageView, R.drawable.program_grid_item_loading_bg);
				mIsDefImg = false;
				mTitleView.setText(mData.title);

				// A newFlag of 1 shows the fixed new-movie badge; any other value uses the tag
				// drawable resolved from tagUrl.
				if (mData.newFlag == 1)
					mTag.setBackgroundResource(R.drawable.new_movie_hint);
				else
					mTag.setBackgroundDrawable(Program.getTagDrawable(
							getContext(), mData.tagUrl));
				break; 
				
			case MSG_RECYCLE_IMG: 
				// Loads with an empty URL and the loading placeholder, which returns the tile to
				// its default look while it is off screen.
				mImageFetcher.loadImage("", mImageView, R.drawable.program_grid_item_loading_bg);
				mTag.setBackgroundResource(0);
				mIsDefImg = true;
				break; 
			case MSG_INIT: 
				if(null == mData){
					break;
				}
				// Shows only the placeholder; the poster is loaded later, when refreshImg finds
				// the tile on screen.
				mImageFetcher.loadImage("", mImageView, R.drawable.program_grid_item_loading_bg);
				mIsDefImg = true;
				mTitleView.setText(mData.title);
				if (mData.newFlag == 1)
					mTag.setBackgroundResource(R.drawable.new_movie_hint);
				else
					mTag.setBackgroundDrawable(Program.getTagDrawable(
							getContext(), mData.tagUrl));
				mIsInit = true;
				break;
			default: break;
			}
			
		}
	};

	public HotItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotItemView(Context context) {
		this(context, null);
	}

	public HotItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setData(HotItemInfo data, String label) {
		mLabel = label;
		mData = data;
		mIsInit = false;
		if (mData != null) {
			// Drops any queued init, load or recycle for the previous item, so it cannot paint
			// over the new data.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(MSG_INIT, 100);
		}
	}
	
	public void refreshImg(int screenWidth, int leftPadding, int itemWidth){
		
		if (null == mData  
				|| StringUtil2.isEmpty(mData.imageUrl)
				|| null==mImageView) {
			return;
		}
		int[] location = new int[2];
		int viewHeight = getHeight();
		int screenHeight = (int)ApplicationInfo.sHeightPixels;
		getLocationOnScreen(location);
		// Widened visibility test. E.g. with itemWidth 200 and screenWidth 1920, any x from
		// -400-leftPadding to 2320 passes, and the tile must also overlap the screen vertically,
		// with itemWidth of slack below.
		if (location[0]+leftPadding+itemWidth*PRELOAD_ITEM_NUMBER >=0
				&& location[0]-itemWidth*PRELOAD_ITEM_NUMBER<=screenWidth
				&& viewHeight+location[1] >= 0
				&& location[1] <= screenHeight+itemWidth) {
			// in screen
			if((mIsDefImg || !mIsInit) && !mHandler.hasMessages(MSG_LOAD_IMG)){
				// Loads only when the poster is not shown yet and no load is already queued;
				// clearing first cancels a pending recycle.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_IMG, 100);
			}
		} else {
			// Recycles only a tile that currently shows its poster, and queues at most one recycle
			// at a time.
			if(!mIsDefImg && !mHandler.hasMessages(MSG_RECYCLE_IMG)){
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_IMG, 100);
			}
		}
	}
	
	public void setImageFetcher(ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleView = (TextView) findViewById(R.id.hit_item_textview);
		mImageView = (ImageView) findViewById(R.id.program_imageview);
		mTag = (ImageView) findViewById(R.id.program_tag);
	}

	@Override
	public void onClick(View v) {
		linkTo();
	}
	
	private void init(){
		setOnClickListener(this);
	}

	/**
	 * Does nothing without data. The statistics event is sent only for a non-empty label, under
	 * the key event_recommend with the label as its value.
	 */
	public void linkTo() {
		if (mData != null) {
			TimeUtil.openProgram(getContext(), mData.id,
					mData.type, mData.source, mData.title);
			if(!StringUtil2.isEmpty(mLabel)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event_recommend", mLabel);
				DataStatistics.onEvent(getContext(), "event_recommend", map );
			}
		}
	}
	
	public HotItemInfo getData(){
		return mData;
	}
	
	/**
	 * Expects an image fetcher to have been set.
	 */
	public void onDestory(){
		mHandler.removeCallbacksAndMessages(null);
		mImageFetcher.cleanPreloadImage();
	}
}
