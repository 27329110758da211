/*
 * Binds a GrubItem to a row of the successful-catch history. The constructor finds the views once,
 * forces both content lines visible and hides the status label. bindData then chooses between the
 * success icon and the top text from the success status, fills both content lines, the name and
 * the formatted time, and loads the item image through Glide with the caller's request options.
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
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.widget.tvrecycleview.holder.RVHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RVGrubSuccessHolder extends RVHolder<GrubItem> {
	
	private TextView mTvName;
	private TextView mTvTime;
	private ImageView mIvDollImg;
	private ImageView mIvGrubSuccess;
	private TextView mTvStatus;
	private TextView mTvTop;
	private TextView mTvContentOne;
	private TextView mTvContentTwo;
	private RequestManager mRequestManager;
	protected RequestOptions options;

	public RVGrubSuccessHolder(RequestManager glideRequestManager, RequestOptions options, View layout,
			String nextFocusUp, boolean chooseStyle, boolean doubleClickStyle) {
		super(layout, nextFocusUp, chooseStyle, doubleClickStyle);
		mRequestManager = glideRequestManager;
		this.options = options;
		
		// Uses the same view id that RVGrubHolder uses for its doll status icon.
		mIvGrubSuccess = (ImageView) layout.findViewById(R.id.history_grub_item_doll_status);
		mIvDollImg = (ImageView) layout.findViewById(R.id.history_grub_item_doll_img);
		mTvName = (TextView) layout.findViewById(R.id.history_grub_item_name);
		mTvTime = (TextView) layout.findViewById(R.id.history_grub_item_time);
		mTvStatus = (TextView) layout.findViewById(R.id.history_grub_item_status);
		mTvTop = (TextView) layout.findViewById(R.id.history_grub_success_item_top_tv);
		mTvContentOne = (TextView) layout.findViewById(R.id.history_grub_success_item_content_one);
		mTvContentTwo = (TextView) layout.findViewById(R.id.history_grub_success_item_content_two);
		
		mTvContentOne.setVisibility(View.VISIBLE);
		mTvContentTwo.setVisibility(View.VISIBLE);
		// The status label stays hidden for this holder, because bindData never changes its
		// visibility.
		mTvStatus.setVisibility(View.GONE);
	}

	@Override
	public void bindData(GrubItem data, int position) {
		if (data!=null) {
			if (!TextUtils.isEmpty(data.getSuccessStatus())) {
				// Exactly "0" shows the success icon and hides the top text. Any other non-empty
				// value, such as "1", hides the icon and copies the first content line into the
				// top text. A null or empty status leaves both views as they were.
				if (data.getSuccessStatus().equals("0")) {
					mIvGrubSuccess.setVisibility(View.VISIBLE);
					mTvTop.setVisibility(View.GONE);
				}else {
					mIvGrubSuccess.setVisibility(View.GONE);
					mTvTop.setVisibility(View.VISIBLE);
					mTvTop.setText(getTextString(data.getContentOne()));
				}
			}
			// Both content lines are set on every bind; getTextString turns a null field into an
			// empty string.
			mTvContentOne.setText(getTextString(data.getContentOne()));
			mTvContentTwo.setText(getTextString(data.getContentTwo()));
			mTvName.setText(data.getName());
			mTvTime.setText(formatTime(data.getTime()));
			// Returning false from both callbacks leaves Glide's default handling of a loaded or
			// failed image in place.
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
	 * Returns "" for null or empty input, and any other text unchanged.
	 */
	private String getTextString(String text){
		return TextUtils.isEmpty(text)? "":text;
	}
	
	/**
	 * Parses the string as epoch milliseconds and formats it in the default time zone. A fresh
	 * SimpleDateFormat is made on each call, and a null or non-numeric value throws
	 * NumberFormatException from Long.valueOf.
	 */
	private String formatTime(String mill){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = Long.valueOf(mill);
		return format.format(new Date(time));
	}

}
