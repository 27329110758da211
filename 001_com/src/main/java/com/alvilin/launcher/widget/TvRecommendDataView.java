/*
 * A recommendation tile that loads a background image and shows a label split into title, episodes
 * and channel. The label mode in the data decides whether the title is always shown, shown only
 * while showLabel(true) is in effect, or hidden. showLabel also swaps the label backdrop between
 * its focus and normal drawables. onDraw restores a placeholder and reloads the image when the
 * background bitmap is missing or recycled.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.launcher.model.ImageData;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class TvRecommendDataView extends ScaleLayoutParamsRelativeLayout implements ItemData.LabelListener {
    private static final String TAG = "TvRecommendDataView";
    
    private ItemData mData;
    //label
    private TextView mLabel;
    private TextView mEpisodes;
    private TextView mChannel;
    private View mLabelBg;

    /**
     * Label mode: 1 keeps the title visible, 0 shows it only through showLabel, and -1 hides it
     * and leaves the backdrop untouched.
     */
    private int mLabelState = -1;
    
    
    public TvRecommendDataView(Context context) {
        super(context);
    }

    public TvRecommendDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TvRecommendDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabelBg= findViewById(R.id.label_bg);
        mLabel = (TextView) findViewById(R.id.label);
        mEpisodes = (TextView) findViewById(R.id.episodes);
        mChannel = (TextView) findViewById(R.id.channel);
    }

    public void setData(ImageData data) {
        if (data == null) {
            return;
        }
        
        mData = data;
        
        ImageFetcher.getMetroFetcher(getContext()).loadImage(data.background, data.defBackground, this, R.drawable.launcher_bg_blue, true, false, false);
        
        initLabel(data.label, data.showLabel);
    }
    
    private void initLabel(String label, String mode) {
        //init state
        if (!StringUtil.isEmptyString(mode)) {
            try {
                mLabelState = Integer.parseInt(mode);
            } catch (Exception e) {
                e.printStackTrace();
                mLabelState = -1;
            }
        }
        // Any mode other than 0 or 1, or an empty label, forces -1; for example, mode "2" with a
        // label still hides it.
        if ((mLabelState == 1 || mLabelState == 0) && !StringUtil.isEmptyString(label)) {
            setLableText(label);
        } else {
            mLabelState = -1;
        }
        //回复标签
        switch (mLabelState) {
        case -1:
        case 0:
            mLabel.setVisibility(View.INVISIBLE);
            break;
        case 1:
            mLabel.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void showLabel(boolean show) {
        // if label show animation 
        if (mLabelState == 0) {
            // Only in mode 0 does focus drive the title, setting its selected state along with its
            // visibility.
            mLabel.setSelected(show);
            mLabel.setVisibility(show ? View.VISIBLE :View.INVISIBLE);
        }
        // show label bg
        if (mLabelState != -1 && mLabelBg!= null) {
            mLabelBg.setBackgroundResource(show ? R.drawable.metro_label_bg_focus : R.drawable.metro_label_bg);
        }
    }
    
    private void setLableText(String label) {
        if (!StringUtil.isEmptyString(label)) {
            // Example: "Title:12:News" sets title "Title", episodes "12" and channel "News"; parts
            // past the third are ignored, and missing parts leave those views unchanged.
            String[] strs = label.split(":");
            if (strs != null) {
                if (strs.length > 0) {
                    mLabel.setText(strs[0]);
                }
                if (strs.length > 1) {
                    mEpisodes.setText(strs[1]);
                }
                if (strs.length > 2) {
                    mChannel.setText(strs[2]);
                }
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getBackground();
        if (d != null) {
            // A usable bitmap draws normally; a missing background or a missing or recycled bitmap
            // triggers retryDrawBackground.
            if (d instanceof SafeBitmapDrawable || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    super.onDraw(canvas);
                } else {
                    retryDrawBackground();
                }
            } else {
                super.onDraw(canvas);
            }
        } else {
            retryDrawBackground();
        }
    }
    
    private void retryDrawBackground() {
        // The placeholder shows until the fetcher delivers; with no data set, only the placeholder
        // is applied.
        setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext()).loadImage(mData.background, mData.defBackground, this, R.drawable.launcher_bg_blue, true, false, false);
        }
    }
}
