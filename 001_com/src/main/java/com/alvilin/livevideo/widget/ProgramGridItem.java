/*
 * Grid cell that shows a programme title and a poster image. setItemData fills the title and
 * records the poster URL, loading the image at once only in preview mode 0 with a fetcher set;
 * otherwise the caller can later load getImageUrl() into getImageView(). Selection turns the title
 * white and shows a non-empty delay label, while deselection restores the normal colour and hides
 * the label.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

/**
 * Grid item.

 */
public class ProgramGridItem extends ScaleLayoutParentRelativeLayout  {
    private static final String TAG = "ProgramGridItem";
    private ImageView mImage;
    private String imageUrl;
    private ImageFetcher fetcher;
    public ProgramGridItem(Context context) {
        super(context, null, 0);
    }

    public ProgramGridItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ProgramGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns "" instead of null, so callers can pass the result straight to a loader before any
     * URL is set.
     */
    public String getImageUrl() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        } else {
            return "";
        }
    }

    public ImageView getImageView() {
        return mImage;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.grid_item_image);
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setImageFetcher(ImageFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Shows the programme's title and poster; in fast preview (mode 1) the poster waits for the
     * grid's refresh.
     */
    public void setItemData(ProgramInfo program, int previewMode) {
        ((TextView) findViewById(R.id.description)).setText(program.title);
        setImageUrl(program.poster);
        // The fetcher must be set through setImageFetcher beforehand; with any other mode, or no
        // fetcher, mImage is left as it is here.
        if (previewMode == 0 && fetcher != null) {
            fetcher.loadImage(getImageUrl(), mImage);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Unlike a check-first approach, this restyles on every call, even when the selection
        // state is unchanged.
        setSelected(this, selected);
        super.setSelected(selected);
    }

    private void setSelected(ProgramGridItem item, boolean selected) {
        TextView textview = (TextView) item.findViewById(R.id.description);
        // The delay view may be missing from the layout, which the null checks allow.
        TextView delay = (TextView) item.findViewById(R.id.delay);
        if (selected) {
        	// Opaque white for the selected title.
        	textview.setTextColor(0xFFFFFFFF);
            // A delay label with no text stays hidden even when selected.
            if (delay != null && delay.getText().length() > 0) {
                delay.setVisibility(View.VISIBLE);
            }
        } else {
            textview.setTextColor(getResources().getColor(R.color.grid_item_title_normal));
            // isShown also needs every ancestor visible, so a label inside a hidden parent is left
            // as it is.
            if (delay != null && delay.isShown()) {
                delay.setVisibility(View.INVISIBLE);
            }
        }
    }
}
