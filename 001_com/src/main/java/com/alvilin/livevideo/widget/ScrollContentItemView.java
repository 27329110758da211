/*
 * Grid cell that shows a subject's image and title, sized from dimension resources scaled by
 * ViewScaler. The child views, the two zoom animations and the pixel sizes are all resolved once
 * in onFinishInflate, so bindItem and selection changes only work after the layout has been
 * inflated. bindItem sets the title, gives the cell fixed AbsListView layout params when it has
 * none, and asks ImageFetcher to load the image with a loading placeholder. Selecting the cell
 * plays the zoom-in animation with enlarged text, and deselecting plays zoom-out with the normal
 * text size.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.SubjectList.SubjectItem;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

public class ScrollContentItemView extends ScaleLayoutParamsRelativeLayout {

    
    private ImageView imageView;
    private TextView titleView;
    /**
     * Last bound subject, returned by getItem; it stays null until bindItem is first called.
     */
    private SubjectItem item;
 
    private View imageLayout;
    
    public ScrollContentItemView(Context context) {
        super(context);
    }
    
    public ScrollContentItemView(Context context, AttributeSet set) {
        super(context, set);
    }

    public ScrollContentItemView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageLayout = findViewById(R.id.img_layout);
        imageView = (ImageView) findViewById(R.id.img_view);
        titleView = (TextView) findViewById(R.id.title_view);
        // Loaded once here, so every selection change reuses the same two Animation objects.
        zoomInAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.bottom_zoom_in);
        zoomOutAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.bottom_zoom_out);
        //手动设置列大小
        int width = getResources()
                .getDimensionPixelSize(R.dimen.subject_list_column_width);
        // The height keeps the resource aspect ratio under the scaled width, with integer division
        // before rounding: a 200 px width scaled to 300 and a 280 px height give 280 * 300 / 200 =
        // 420.
        itemWidth = ViewScaler.scaleWidth(width);
        itemHeight = Math.round(getResources().getDimensionPixelSize(
                R.dimen.subject_list_column_height) * itemWidth / width);
        textSize = getResources().getDimension(R.dimen.subject_list_text_size);
        // Selected title text is 10% larger than the resource size, so 20 px becomes 22 px.
        focusedTextSize = (float) (textSize * 1.1);
    }
    
    /**
     * Filled in onFinishInflate and read by dispatchSetSelected and bindItem; they hold null or
     * zero before inflation.
     */
    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private int itemWidth;
    private int itemHeight;
    private float textSize;
    private float focusedTextSize;
    
    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (selected) {
            imageLayout.startAnimation(zoomInAnimation);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, focusedTextSize);
        } else {
            imageLayout.startAnimation(zoomOutAnimation);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
    
    public final void bindItem(SubjectItem item) {
        this.item = item;

        titleView.setText(item.title);
        // New params are created only when none exist, so a cell the grid has already laid out
        // keeps the params its parent gave it.
        AbsListView.LayoutParams lp = 
            (AbsListView.LayoutParams) getLayoutParams();
        if (lp == null) {
            setLayoutParams(new AbsListView.LayoutParams(
                    itemWidth, itemHeight));
        }
        if (this.item != null) {
            // load image
            ImageFetcher.getImageFetcher(getContext()).loadImage(this.item.imageUrl, imageView,
                        R.drawable.episode_loading_bg);
        }
    }
    
    public final SubjectItem getItem() {
        return item;
    }
    
    public final Drawable getImageDrawable() {
        return imageView.getDrawable();
    }

    /**
     * Invalidates the parent as well, so the parent repaints with the new pressed state and not
     * only this cell.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (getParent() != null) {
            ((View)getParent()).invalidate();
        }
    }
}
