/*
 * Shows the provider avatar, provider name, upload date and title of one VideoItem inside a scaled
 * relative layout. The child views are looked up once in onFinishInflate, so bind must only be
 * called after inflation. bind then fills every field and makes the view visible.
 */
package com.alvilin.weishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.weishi.model.VideoItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemInfoView extends ScaleLayoutParamsRelativeLayout {
    private ImageView providerHead;
    private TextView providerName;
    private TextView uploadDate;
    private TextView videoTitle;
    /**
     * One formatter per view, pattern year.month.day, used by every bind call. It is created in
     * each constructor because the constructors do not chain to one another.
     */
    private SimpleDateFormat dateFormat;

    public ItemInfoView(Context context) {
        super(context);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    public ItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    public ItemInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.providerHead = (ImageView) findViewById(R.id.provider_head);
        this.providerName = (TextView) findViewById(R.id.provider_name);
        this.uploadDate = (TextView) findViewById(R.id.upload_date);
        this.videoTitle = (TextView) findViewById(R.id.video_title);
    }

    /**
     * An invalid avatar URL shows the default head drawable, and the same drawable is the loader's
     * placeholder. The upload time is multiplied by 1000L, so the product is computed in long
     * arithmetic; for example, 90 becomes 90000 ms. The visibility check at the end also undoes a
     * GONE set earlier by a caller.
     */
    public final void bind(VideoItem item, ImageLoader imageLoader) {
        if (ImageLoader.isValidUrl(item.providerHead)) {
            imageLoader.load(item.providerHead, this.providerHead, R.drawable.weishi_default_head);
        } else {
            providerHead.setImageResource(R.drawable.weishi_default_head);
        }

        providerName.setText(item.providerName);

        // upload time is given in seconds
        uploadDate.setText(dateFormat.format(new Date(item.uploadTime * 1000L)));

        videoTitle.setText(item.videoTitle);

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }
}
