/*
 * Renders one video card in the list: poster, provider avatar and marquee name, title, upload date
 * and like count. bind stores the VideoItem in the public item field and fills the views.
 * setSelected and setPressed drive a zoom animation and a foreground overlay, which is hidden
 * while the card is selected or pressed. The poster view reports redraws through the
 * ParentInvalidateListener callback, and that callback invalidates the whole window.
 */
package com.alvilin.weishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.util.AnimUtils;
import com.alvilin.common.widget.InvalidateParentImageView;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.weishi.model.VideoItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeiShiItemView extends ScaleLayoutParamsRelativeLayout
        implements InvalidateParentImageView.ParentInvalidateListener {
    private ImageView providerPhoto;
    private TextView uploadDate;
    private MarqueeTextView providerName;
    private TextView videoTitle;
    public InvalidateParentImageView picView;
    private TextView likeCount;
    private View foreground;
    public VideoItem item;
    private SimpleDateFormat dateFormat;

    public WeiShiItemView(Context context) {
        super(context);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    public WeiShiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    public WeiShiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.picView = (InvalidateParentImageView) findViewById(R.id.pic);
        this.providerPhoto = (ImageView) findViewById(R.id.provider_photo);
        this.uploadDate = (TextView) findViewById(R.id.upload_date);
        this.providerName = (MarqueeTextView) findViewById(R.id.provider_name);
        this.videoTitle = (TextView) findViewById(R.id.video_title);
        this.likeCount = (TextView) findViewById(R.id.like_count);
        this.foreground = findViewById(R.id.foreground);

        this.picView.setParentInvalidateListener(this);

        // The marquee is started once at inflation. Later bind calls only change its text.
        this.providerName.startMarquee();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Selecting plays the zoom-in animation. Deselecting clears whatever animation is
        // attached, which drops the zoom transformation.
        if (selected) {
            AnimUtils.startAnimation(getContext(), this, R.anim.my_fav_zoom_in);
        } else {
            Context context = getContext();
            this.clearAnimation();
        }
        // The foreground is hidden while selected and shown otherwise.
        setForegroundVisible(!selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // This shares the foreground with setSelected, so the last call wins. setPressed(false)
        // shows the foreground again even while the card is still selected.
        setForegroundVisible(!pressed);
    }

    private void setForegroundVisible(boolean visible) {
        if (visible) {
            foreground.setVisibility(View.VISIBLE);
        } else {
            foreground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null item is ignored, leaving the previous item and views as they were. The poster is
     * loaded only when selectdIndex is 0; any other value shows weishi_default, so selectdIndex 1
     * shows it even with a valid picUrl. The avatar falls back to the default head drawable when
     * its URL is invalid.
     */
    public final void bind(VideoItem item, ImageLoader imageLoader, int selectdIndex) {
        if (item != null) {
            this.item = item;

            if (selectdIndex == 0) {
                if (ImageLoader.isValidUrl(item.picUrl)) {
                    imageLoader.load(item.picUrl, this.picView, R.drawable.weishi_default);
                } else {
                    this.picView.setImageResource(R.drawable.weishi_default);
                }
            } else {
                this.picView.setImageResource(R.drawable.weishi_default);
            }

            if (ImageLoader.isValidUrl(item.providerHead)) {
                imageLoader.load(item.providerHead, this.providerPhoto, R.drawable.weishi_default_head);
            } else {
                providerPhoto.setImageResource(R.drawable.weishi_default_head);
            }

            videoTitle.setText(item.videoTitle);
            providerName.setText(item.providerName);

            // upload time is given in seconds
            uploadDate.setText(dateFormat.format(new Date(item.uploadTime * 1000L)));

            // Upload seconds were multiplied as a long before formatting, for example 90 to 90000
            // ms. The like count is turned into its decimal string form before setText.
            this.likeCount.setText(new StringBuilder().append(item.likeCount).toString());
        }
    }

    /**
     * Invalidates the root view rather than only this card, so the redraw covers the whole window.
     * Any exception is printed and swallowed, so the image view's callback does not propagate it.
     */
    @Override
    public final void invalidateParent() {
        try {
            getRootView().invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
