/*
 * Programme card for list screens. It shows a poster through ImageLoaderManager, a title, an
 * episode line that trades places with a mark line on selection, and either a VIP icon or a
 * coloured corner tag. The setItemData forms map data onto updateView, which loads the image (or
 * only the placeholder when loadMode is non-zero), remembers the URL and resets the text lines.
 * refreshImg compares the card's screen position with a window and posts a delayed load or recycle
 * message to ProgramItemImageHandler, and drawChild reloads the poster whenever its bitmap has
 * been recycled. Views are bound in onFinishInflate, which must run before any data or selection
 * call.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramItem extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "ProgramItem";
    protected ImageView mImage;
    protected RelativeLayout mImagePanel;
    protected TextView mProgramTag;
    protected TextView mTitle;
    protected TextView mEpisode;
    protected TextView mMark;
    /**
     * Title sizes in pixels, read once in init and applied by setSelected.
     */
    protected float mDefaultTextSize;
    protected float mSelectedTextSize;
    private Animation mSelectedAnim;
    private Animation mDeselectedAnim;
    /**
     * While false, selection changes only the text size and the mark lines, with no panel
     * animation.
     */
    private boolean mIsShowAnim = false;
    /**
     * Last poster URL given to updateView, recorded even when only the placeholder was requested.
     * refreshImg returns early while it is empty, and drawChild reloads from it.
     */
    String mImageUrl;
    /**
     * Read by refreshImg: a load is scheduled only while this is true and a recycle only while it
     * is false. It starts true and is not changed in this class.
     */
    boolean mIsDefImg = true;
    private ImageView mVipTag;
    private ImageFetcher mImageFetcher;
    private static final int MSG_LOAD_IMG = 1;
    private static final int MSG_RECYCLE_IMG = 2;
    /**
     * Receives MSG_LOAD_IMG and MSG_RECYCLE_IMG from refreshImg.
     */
    Handler mHandler = new ProgramItemImageHandler(this);
    
    public ProgramItem(Context context) {
        this(context, null);
    }

    public ProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the three-argument constructor, which the other two chain to, so every instance
     * has both sizes before inflation finishes.
     */
    protected void init() {
        mDefaultTextSize = getResources().getDimension(R.dimen.program_item_title_size);
        mSelectedTextSize = getResources().getDimension(R.dimen.program_item_title_select_size);
    }
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public ImageView getImageView() {
        return mImage;
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImagePanel = (RelativeLayout)findViewById(R.id.program_image_panel);
        mImage = (ImageView)findViewById(R.id.program_image);
        mEpisode = (TextView)findViewById(R.id.episode);
        mTitle = (TextView) findViewById(R.id.program_title);
        mProgramTag = (TextView) findViewById(R.id.program_tag);
        mMark = (TextView)findViewById(R.id.mark);
        mVipTag = (ImageView) findViewById(R.id.vip_tag);
        mSelectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.program_select_anim);
        mDeselectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.program_desselect_anim);
    }
    
    public void setIsShowAnimation(boolean isShow) {
        mIsShowAnim = isShow;
    }

    @Override
    public void setSelected(boolean selected) {
        // Text size, animation and the mark swap are applied before the framework's selected state
        // is updated.
        setSelected(this,selected);
        super.setSelected(selected);
    }
    
    public void setItemData(Video video) {
        // Field mapping: poster is the image URL and title is the title. infoText ends
        // up on the episode line and mark in the mark, because showInfo takes its arguments
        // in the other order.
        updateView(video.poster, video.title, video.infoText,
                video.mark);
    }
    
    /**
     * Only this Video form refreshes the VIP icon and corner tag; the one-argument form leaves
     * them as they were.
     */
    public void setItemData(Video video, int loadMode) {
        updateView(video.poster, video.title, video.infoText,
                video.mark, loadMode);
        updateTag(video);
    }
    
    /**
     * Same mapping as the Video form, for programme lists.
     */
    public void setItemData(ProgramInfo program, int loadMode) {
        updateView(program.poster, program.title, program.infoText,
                program.mark, loadMode);
    }

    public void setImageFetcher(ImageFetcher fetcher) {
        mImageFetcher = fetcher;
    }

    protected int getLoadingBgId() {
        return R.drawable.program_item_bg;
    }

    /**
     * Always requests picUrl, with no load mode, and records it in mImageUrl after the request is
     * made.
     */
    protected void updateView(String picUrl, String title,
            String shortDesc, String updateInfo) {
        // set image view
        ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
        Context context = getContext();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(picUrl);
        builder.setPlaceholder(getLoadingBgId());
        builder.setDiskCacheStrategy(3);
        imageLoader.displayImage(context, mImage, builder.build());
        mImageUrl = picUrl;
        setTitle(title);
        showInfo(shortDesc, updateInfo);
    }
    
    protected void updateView(String picUrl, String title,
            String shortDesc, String updateInfo, int loadMode) {
        // loadMode 0 fetches picUrl. Any other value requests an empty URL so that only the
        // loading background shows, while mImageUrl still records picUrl for refreshImg and
        // drawChild.
        if (loadMode == 0) {
            ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
            Context context = getContext();
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl(picUrl);
            builder.setPlaceholder(getLoadingBgId());
            builder.setDiskCacheStrategy(3);
            imageLoader.displayImage(context, mImage, builder.build());
        } else {
            ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
            Context context = getContext();
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl("");
            builder.setPlaceholder(getLoadingBgId());
            builder.setDiskCacheStrategy(3);
            imageLoader.displayImage(context, mImage, builder.build());
        }
        mImageUrl = picUrl;
        setTitle(title);
        showInfo(shortDesc, updateInfo);
    }

    protected void setSelected(ProgramItem container, boolean selected) {
        // The title is looked up on container by id rather than taken from mTitle. Sizes use pixel
        // units, which matches getDimension.
        TextView title = (TextView)container.findViewById(R.id.program_title);
        if (selected) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, container.mSelectedTextSize);
            if (mIsShowAnim ) mImagePanel.startAnimation(mSelectedAnim);
            showMark();
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, container.mDefaultTextSize);
            if (mIsShowAnim ) mImagePanel.startAnimation(mDeselectedAnim);
            hideMark();
        }
    }
    
    protected void setTitle(String title) {
        mTitle.setText(title);
        
    }

    /**
     * Acts only while the mark is actually on screen. isShown is false if this view or any
     * ancestor is hidden, so a card that is not displayed keeps its current lines.
     */
    private void hideMark() {
        if (mMark != null && mMark.isShown()) {
            mMark.setVisibility(View.INVISIBLE);
            if (mEpisode != null && !mEpisode.isShown()) {
                mEpisode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty mark is never shown, so the episode line stays. Otherwise the episode line is set
     * to GONE and the mark takes its place.
     */
    private void showMark() {
        if (mMark != null && mMark.getText().length() > 0) {
            mMark.setVisibility(View.VISIBLE);
            if (mEpisode != null && mEpisode.isShown()) {
                mEpisode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each update resets the mark to INVISIBLE, so a mark appears only after the next selection,
     * and forces the episode line visible. A null or empty value becomes "" so that no stale text
     * remains.
     */
    private void showInfo(String updateInfo, String shortDesc) {
        if (mMark != null) {
            mMark.setVisibility(View.INVISIBLE);
            mMark.setText(shortDesc);
        }
        if (mEpisode != null) {
            updateInfo = StringUtil.isEmpty(updateInfo) ? "" : updateInfo;
            mEpisode.setText(updateInfo);
            mEpisode.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Starts by hiding the text tag. If TagIconHelper shows a VIP icon the method stops there,
     * leaving the text tag hidden.
     */
    private void updateTag(Video video) {
        if (video == null) {
            return;
        }
        if (mProgramTag != null) {
            mProgramTag.setVisibility(View.GONE);
        }
        // vip图标
        if (TagIconHelper.showTagIcon(mVipTag, video.vipTypes)) {
            return;
        }
        // cornerTagText is the tag text and cornerTagType names its colour. Unknown colour names fall
        // back to red.
        if (mProgramTag != null && !StringUtil.isEmpty(video.cornerTagText)) {
            mProgramTag.setVisibility(View.VISIBLE);
            // Matching ignores case, so "GREEN" also selects green. A null cornerTagType matches
            // none of the names and gets red.
            if ("green".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.img_vip_exclusive_right_gree);
            } else if ("red".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.img_vip_exclusive_right_red);
            } else if ("blue".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.img_vip_exclusive_right_blue);
            } else if ("orange".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.img_vip_exclusive_right_orange);
            } else if ("purple".equalsIgnoreCase(video.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.img_vip_exclusive_right_purple);
            } else {
                mProgramTag.setBackgroundResource(R.drawable.img_vip_exclusive_right_red);
            }
            mProgramTag.setText(video.cornerTagText);
            // A one-character tag gets 16 scaled units of padding on each side; longer text, for
            // example three characters, gets 7.
            if (video.cornerTagText.length() == 1) {
                mProgramTag.setPadding(
                        ScaleUtil.scaleWidth(16),
                        0,
                        ScaleUtil.scaleWidth(16),
                        0);
            } else {
                mProgramTag.setPadding(
                        ScaleUtil.scaleWidth(7),
                        0,
                        ScaleUtil.scaleWidth(7),
                        0);
            }
        } else {
            if (mProgramTag != null)
                mProgramTag.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns early when there is no URL or no image view. Otherwise it schedules a load when the
     * card lies within the window and a recycle when it does not, 100 ms later.
     */
    public void refreshImg(final int itemLeft, int padLeft, int padRight) {
        if (StringUtil.isEmpty(mImageUrl) || mImage == null) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        int itemWidth = getWidth();
        // The card counts as in range when its left edge plus its width and both pads is at least
        // 0, and its left edge minus its width is at most itemLeft. With width 200 and pads of 50,
        // x = -250 gives -250 + 200 + 100 = 50, which is in range; x = -400 gives -100, which is
        // out of range.
        if ((location[0] + itemWidth + padLeft + padRight >= 0) && ((location[0] - itemWidth) <= itemLeft)) {
            if (mIsDefImg && !mHandler.hasMessages(MSG_LOAD_IMG)) {
                // Every pending message is cleared first, including the opposite one, so only the
                // latest decision runs. The hasMessages check keeps repeated calls from restarting
                // the 100 ms delay.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_LOAD_IMG, 100);
            }
        } else {
            if (!mIsDefImg && !mHandler.hasMessages(MSG_RECYCLE_IMG)) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_IMG, 100);
            }
        }
    }
    
	/**
	 * Runs for each child drawn. Before delegating, it checks whether the poster bitmap was
	 * recycled and, if so, requests mImageUrl again with the fixed program_item_bg placeholder
	 * rather than getLoadingBgId. Any Throwable, including one from super.drawChild, is printed
	 * and true is returned instead of propagating.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		try {
			Drawable drawable = mImage.getDrawable();
			if (drawable instanceof RecycleSafeBitmapDrawable) {
				Bitmap bitmap = ((RecycleSafeBitmapDrawable) drawable).getBitmap();
				if (bitmap.isRecycled()) {
					String url = mImageUrl;
					ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
					Context context = getContext();
					ImageRequest.Builder builder = new ImageRequest.Builder();
					builder.setImageUrl(url);
					builder.setPlaceholder(R.drawable.program_item_bg);
					builder.setDiskCacheStrategy(3);
					imageLoader.displayImage(context, mImage, builder.build());
				}
			}
			return super.drawChild(canvas, child, drawingTime);
		} catch (Throwable e) {
			e.printStackTrace();
			return true;
		}
	}
}
