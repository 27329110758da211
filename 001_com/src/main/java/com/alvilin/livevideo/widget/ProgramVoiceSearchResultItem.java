/*
 * A selectable list item that shows a video's poster, title, a mark text revealed only while
 * selected, and either a VIP icon or a coloured corner tag. setItemData works only after
 * onFinishInflate has bound the child views. It requests the poster through the shared image
 * loader and remembers its URL, so drawChild can request it again if the displayed bitmap has been
 * recycled. setSelected swaps the title colour and shows or hides the mark, which updateView
 * always leaves invisible.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

import app.display.scale.ScaleUtil;

/**
 *  自定义的电影搜索结果的每一个Item项布局
 */
public class ProgramVoiceSearchResultItem extends ScaleLayoutParentRelativeLayout {
    private static final String TAG = "ProgramVoiceSearchResultItem";

    public ProgramVoiceSearchResultItem(Context context) {
		super(context, null, 0);
	}

	public ProgramVoiceSearchResultItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ProgramVoiceSearchResultItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * INVISIBLE keeps the mark's layout space, so toggling it on selection does not shift the
	 * other children.
	 */
	private ImageView mImage;
	private TextView mTitle;
	private TextView mMark;

    /**
     * URL of the last poster requested by updateView; drawChild reuses it to reload the image
     * after its bitmap has been recycled.
     */
    private String mImageUrl;

    private ImageView mVipTag;
    private TextView mProgramTag;

    private void hideMark() {
    	// isShown is true only when the mark and every ancestor are visible, so a detached or
    	// hidden item is left as it is.
    	if (mMark!= null && mMark.isShown()) {
    		mMark.setVisibility(View.INVISIBLE);
    	}
    }

    private void setTitle(String title) {
        mTitle.setText(title);
    }

    private void showInfo(String info) {
        if (mMark != null) {
            mMark.setVisibility(View.INVISIBLE);
            mMark.setText(info);
        }
    }

    private void showMark() {
    	// An empty mark text keeps the mark hidden, so selecting an item that has no mark shows
    	// nothing extra.
    	if (mMark != null && mMark.getText().length() > 0) {
    		mMark.setVisibility(View.VISIBLE);
    	}
    }

    private void updateTag(Video video) {
        if (video == null) {
            return;
        }
        if (mProgramTag != null) {
            // The text tag is hidden first; when showTagIcon returns true the method stops, so
            // that result wins over the corner text tag.
            mProgramTag.setVisibility(View.GONE);
        }
        if (TagIconHelper.showTagIcon(mVipTag, video.vipTypes)) {
            return;
        }
        if (mProgramTag != null && StringUtil.isNotEmpty(video.cornerTagText)) {
            mProgramTag.setVisibility(View.VISIBLE);
            // The colour name is read from video.cornerTagType and the label from video.cornerTagText.
            // Any other colour, including null, falls back to red.
            if ("green".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.topic_tag_green_bg);
            } else if ("red".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.topic_tag_red_bg);
            } else if ("blue".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.topic_tag_blue_bg);
            } else if ("orange".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.topic_tag_orange_bg);
            } else if ("purple".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.topic_tag_purple_bg);
            } else {
                mProgramTag.setBackgroundResource(R.drawable.topic_tag_red_bg);
            }
            mProgramTag.setText(video.cornerTagText);
            // Single-character labels get wider side padding (16, scaled) than longer ones (7,
            // scaled); for example "A" gets 16 on each side and "HD" gets 7.
            if (video.cornerTagText.length() == 1) {
                int padding_16 = ScaleUtil.scaleSize(16);
                mProgramTag.setPadding(padding_16, 0, padding_16, 0);
            } else {
                int padding_7 = ScaleUtil.scaleSize(7);
                mProgramTag.setPadding(padding_7, 0, padding_7, 0);
            }
        } else {
            if (mProgramTag != null) {
                mProgramTag.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Requests the poster into mImage, records its URL for drawChild, sets the title and stores
     * the info as mark text while keeping the mark hidden until the item is selected.
     */
    private void updateView(String imgpath, String title, String info) {
		ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
		ImageRequest.Builder builder = new ImageRequest.Builder();
		builder.setImageUrl(imgpath);
		builder.setDiskCacheStrategy(3);
		imageLoader.displayImage(getContext(), mImage, builder.build());

		mImageUrl = imgpath;
		
		mTitle.setText(title);
		if (mMark != null) {
			mMark.setVisibility(View.INVISIBLE);
			mMark.setText(info);
		}
	}

	/**
	 * Before each child is drawn, checks whether the poster's bitmap has been recycled and
	 * re-requests it from mImageUrl. Any Throwable from the check or the draw is printed and
	 * swallowed, and the method then returns true, so one broken bitmap does not abort the drawing
	 * pass.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = true;
		try {
			Drawable icon = mImage.getDrawable();
			if (icon instanceof RecycleSafeBitmapDrawable) {
				Bitmap bm = ((RecycleSafeBitmapDrawable)icon).getBitmap();
				if (bm.isRecycled()) {
					ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
					ImageRequest.Builder builder = new ImageRequest.Builder();
					builder.setImageUrl(mImageUrl);
					builder.setDiskCacheStrategy(3);
					imageLoader.displayImage(getContext(), mImage, builder.build());
				}
			}
            result = super.drawChild(canvas, child, drawingTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return result;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The other methods null-check mMark and mProgramTag but not mImage and mTitle, so any
		// layout used here must provide those two ids.
		mImage = (ImageView) findViewById(R.id.cover_image);
		mTitle = (TextView) findViewById(R.id.title);

        mProgramTag = (TextView) findViewById(R.id.program_tag);
        mMark = (TextView) findViewById(R.id.mark);

        mVipTag = (ImageView) findViewById(R.id.vip_tag);
	}

	public void setItemData(Video video) {
        // video must not be null here even though updateTag checks for null, because updateView
        // reads its fields first.
        updateView(video.poster, video.title, video.mark);
        updateTag(video);
    }

	@Override
	public void setSelected(boolean selected) {
		// Selected items get white title text and show their mark; unselected ones go back to
		// text_dark and hide it. The super call then records the selected state.
		if (selected) {
			mTitle.setTextColor(0xffffffff);
			showMark();
		} else {
			mTitle.setTextColor(getResources().getColor(R.color.text_dark));
			hideMark();
		}
		super.setSelected(selected);
	}
}
