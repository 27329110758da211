/*
 * Shows one program cell in a grid: onFinishInflate finds the child views, setItemData copies an
 * Episode's fields into them, and selection changes the title colour and shows or hides a mark
 * label. The poster is loaded through an ImageFetcher supplied from outside, so setImageFetcher
 * must be called before setItemData, and the layout must be inflated before any data is bound.
 * updateView keeps the poster URL in mImageUrl, and drawChild reads it back to reload the poster
 * whenever the bitmap on screen has been recycled.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;
import com.alvilin.livevideo.R;

import app.display.scale.ScaleUtil;

public class ZoneProgramGridItem extends ScaleLayoutParentRelativeLayout{
    
    private static final String TAG = "ProgramItem";
    
    private ImageView mImage;
    private TextView mEpisode;
    private TextView mTitle;
    private TextView mProgramTag,mMark;
    private ImageView mVipTag;
    private TextView mDuration;
    
    private ImageFetcher mImageFetcher;
    
    private String mImageUrl;
    
    /**
     * With NORMAL_MODE the poster URL is loaded. Any other resultType loads an empty URL into the
     * image instead, but mImageUrl still records the real URL.
     */
    public static final int NORMAL_MODE = 0;
    public static final int FAST_FORWARD_MODE =1;
    
    public ZoneProgramGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZoneProgramGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ZoneProgramGridItem(Context context) {
        this(context, null, 0);
    }
    
    /**
     * The title colour and mark are set before super.setSelected, so both are already changed when
     * the framework redraws the selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        setSelected(this, selected);
        super.setSelected(selected);
    }
    
    /**
     * A cell shows its mark only while selected, and only if showInfo gave it non-empty text.
     */
    private void setSelected(ZoneProgramGridItem item, boolean selected) {
        TextView title = (TextView) item.findViewById(R.id.program_title);
        if (selected) {
            title.setTextColor(Color.WHITE);
            showMark();
        } else {
            title.setTextColor(getResources().getColor(R.color.program_item_title_default));
            hideMark();
        }
    }
    
    
    private void hideMark(){
        if(mMark!=null){
            // isShown is true only when this view and every ancestor are visible, so the mark is
            // hidden only when it is actually on screen.
            if(mMark.isShown()){
                mMark.setVisibility(INVISIBLE);
            }
        }
    }
    
    private void showMark(){
        if(mMark!=null&&mMark.getText().length()>0){
            mMark.setVisibility(VISIBLE);
        }
    }

    /**
     * mImage, mTitle, mVipTag and mDuration are later used without null checks, so the layout must
     * contain those ids. Tag, mark and episode views are optional and checked before use.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mImage = (ImageView) findViewById(R.id.program_image);
        mEpisode = (TextView) findViewById(R.id.program_eps);
        mTitle = (TextView) findViewById(R.id.program_title);
        mProgramTag=(TextView)findViewById(R.id.program_tag);
        mMark=(TextView)findViewById(R.id.program_mark);
        mVipTag = (ImageView) findViewById(R.id.vip_type);
        mDuration = (TextView) findViewById(R.id.duration);
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
    
    public ImageView getImageView() {
        return mImage;
    }

    /**
     * item must be non-null because its fields are read here, before updateTag's own null check.
     * StringUtil.toInt turns the duration text into a number that setDuration treats as seconds.
     */
    public void setItemData(final Episode item, int resultType) {
        // The fields are passed in the order image, title, episodes, mark, duration.
        // The episode parser keeps the poster in playUrl and the info text in releaseDate.
        updateView(item.playUrl, item.title, item.releaseDate, item.mark, StringUtil.toInt(item.duration), resultType);
        updateTag(item);
    }
    
    /**
     * The mark is reset to INVISIBLE on every bind, so a recycled cell never keeps the previous
     * item's mark. Only a later selection reveals it. A null or empty episodes string becomes "".
     */
    private void showInfo(String episodes, String mark){
        if(mMark!=null){
            mMark.setVisibility(INVISIBLE);
            mMark.setText(mark);
        }
        
        if (mEpisode != null) {
            mEpisode.setText(StringUtil.isEmpty(episodes) ? "" : episodes);
            mEpisode.setVisibility(VISIBLE);
        }
    }
    
    private void setTitle(String title){
        mTitle.setText(title);
    }
    
    private int getLoadingBgId(){
        return R.drawable.zone_grid_item_loading_bg;
    }
    
    private void updateView(String image, String title, String episodes, String mark, long duration, int resultType) {
        if (resultType == NORMAL_MODE) {
            mImageFetcher.loadImage(image, mImage);
        } else {
            mImageFetcher.loadImage("", mImage);
        }
        
        // The real URL is stored even when an empty one was loaded. For example, with resultType 1
        // and image "a", "" is loaded, but a later recycled-bitmap reload in drawChild requests
        // "a".
        mImageUrl = image;
        setTitle(title);
        setDuration(duration);
        showInfo(episodes, mark);
    }
    
    /**
     * The time is in seconds and is passed on in milliseconds, so 90 becomes 90000. Zero or a
     * negative value hides the label with INVISIBLE, which keeps its space in the layout.
     */
    private void setDuration(long time) {
        if (time > 0) {
            final String timeStr = DateTimeUtil.formatTimeDynamic(time * 1000);
            mDuration.setText(timeStr);
            mDuration.setVisibility(VISIBLE);
        } else {
            mDuration.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * Both tags are first set to GONE so a reused cell drops the previous item's tag. The VIP tag
     * is never made visible here.
     */
    private void updateTag(final Episode item) {
        if(item != null) {
            if (mProgramTag != null) {
                mProgramTag.setVisibility(View.GONE);
            }
            mVipTag.setVisibility(View.GONE);
            if (mProgramTag != null &&StringUtil.isNotEmpty(item.cornerTagText)) {
                mProgramTag.setVisibility(View.VISIBLE);
                // The colour word is matched case-insensitively to pick a background, with
                // "orange" using the yellow drawable. Any other non-empty text gets the red
                // background and is shown as the label as written.
                if("green".equalsIgnoreCase(item.cornerTagText)) {
                    mProgramTag.setBackgroundResource(R.drawable.program_tag_green_bg);
                } else if ("red".equalsIgnoreCase(item.cornerTagText)) {
                    mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
                } else if ("blue".equalsIgnoreCase(item.cornerTagText)) {
                    mProgramTag.setBackgroundResource(R.drawable.program_tag_blue_bg);
                } else if ("orange".equalsIgnoreCase(item.cornerTagText)) {
                    mProgramTag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
                } else if ("purple".equalsIgnoreCase(item.cornerTagText)) {
                    mProgramTag.setBackgroundResource(R.drawable.program_tag_purple_bg);
                } else {
                    mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
                }
                
                mProgramTag.setText(item.cornerTagText);
                // A one-character label gets 16 scaled width units of side padding and longer
                // labels get 7, so short tags are not drawn as a narrow sliver.
                if (item.cornerTagText.length() == 1) {
                   mProgramTag.setPadding(ScaleUtil.scaleWidth(16), 0, ScaleUtil.scaleWidth(16), 0);
                } else {
                    mProgramTag.setPadding(ScaleUtil.scaleWidth(7), 0, ScaleUtil.scaleWidth(7), 0);
                }
            } else if (mProgramTag != null) {
                mProgramTag.setVisibility(View.GONE);
            }
        }
    }
     
    /**
     * On every child draw, a recycled poster bitmap triggers a reload of mImageUrl with the
     * loading placeholder. Any Exception or Error thrown while drawing is printed and the method
     * returns true instead of letting it reach the caller.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            Drawable drawable = mImage.getDrawable();
            if (drawable instanceof RecycleSafeBitmapDrawable) {
                if (((RecycleSafeBitmapDrawable) drawable).getBitmap().isRecycled()) {
                    mImageFetcher.loadImage(mImageUrl, mImage, R.drawable.program_grid_item_loading_bg);
                }
            }
            return super.drawChild(canvas, child, drawingTime);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return true;
    }
    
}
