/*
 * Binds one GrubItem to a play-history row. The constructor finds the views once, hides the doll
 * status icon and sets the row background. bindData then shows either that icon or a text label
 * depending on the caught status, fills the name and the formatted time, and starts a Glide load
 * of the item image into the doll image view. The Glide manager and request options come from the
 * caller, so every row built with them loads with the same options.
 */
package com.alvilin.wawa.ui.adapter;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RVGrubHolder extends RVHolder<GrubItem> {
	
	private LinearLayout mLinearLayout;
	private TextView mTvName;
	private TextView mTvTime;
	private ImageView mIvDollImg;
	private ImageView mIvDollStatus;
	private TextView mTvStatus;
	private RequestManager mRequestManager;
	protected RequestOptions options;
	
	public RVGrubHolder(RequestManager glideRequestManager, RequestOptions options, View layout,
			String nextFocusUp, boolean chooseStyle, boolean doubleClickStyle) {
		super(layout, nextFocusUp, chooseStyle, doubleClickStyle);
		mRequestManager = glideRequestManager;
		this.options = options;
		
		mLinearLayout = (LinearLayout) layout.findViewById(R.id.history_grub_item_ll);
		mIvDollImg = (ImageView) layout.findViewById(R.id.history_grub_item_doll_img);
		mIvDollStatus = (ImageView) layout.findViewById(R.id.history_grub_item_doll_status);
		// Hidden from the start; only bindData can show it, and only when the caught status is
		// "1".
		mIvDollStatus.setVisibility(View.GONE);
		mTvName = (TextView) layout.findViewById(R.id.history_grub_item_name);
		mTvTime = (TextView) layout.findViewById(R.id.history_grub_item_time);
		mTvStatus = (TextView) layout.findViewById(R.id.history_grub_item_status);
		
		mLinearLayout.setBackgroundResource(R.drawable.wawa_history_item_bottom_bg);
	}

	@Override
	public void bindData(GrubItem data, int position) {
		if (data!=null) {
			// A null or empty status skips this block, so the icon and the label keep the
			// visibility left by the previously bound item.
			if (!TextUtils.isEmpty(data.getCaughtStatus())) {
				// Only the exact string "1" counts as caught. Any other non-empty value, such as
				// "0" or "2", hides the icon and shows the fixed text label instead.
				if (data.getCaughtStatus().equals("1")) {//已抓中
					mIvDollStatus.setVisibility(View.VISIBLE);
					mTvStatus.setVisibility(View.GONE);
				}else {
					mIvDollStatus.setVisibility(View.GONE);
					mTvStatus.setText("未抓中");
					mTvStatus.setVisibility(View.VISIBLE);
				}
			}
			mTvName.setText(data.getName());
			mTvTime.setText(formatTime(data.getTime()));
			// Both listener callbacks return false, so Glide carries on with its normal handling
			// of success and failure for the target view.
			mRequestManager.load(data.getImageUrl())
			.apply(options)
			.listener(new RequestListener<Drawable>() {
				
				@Override
				public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
					return false;
				}
				
				@Override
				public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
					return false;
				}
			}).into(mIvDollImg);
		}
		
	}

	@Override
	public void onItemSelect(View v) {

	}

	@Override
	public void onItemClick(View v) {
		System.out.println("click item");
	}

	@Override
	public void destory() {

	}
	
	/**
	 * Reads the string as epoch milliseconds and prints it as yyyy-MM-dd HH:mm:ss in the device's
	 * default time zone. For example, "1000" is one second after the epoch. A null or non-numeric
	 * value makes Long.valueOf throw NumberFormatException, which propagates out of bindData.
	 */
	private String formatTime(String mill){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = Long.valueOf(mill);
		return format.format(new Date(time));
	}

}
