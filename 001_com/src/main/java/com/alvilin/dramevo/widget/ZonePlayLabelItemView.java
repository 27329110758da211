/*
 * Label row with a marquee text view and a red-point image, both bound by ButterKnife after
 * inflation. marquee sets the text's selected state and switches it between white and black.
 * setText reformats two- and three-character titles through string resources.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alvilin.base.R;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ZonePlayLabelItemView extends ScaleLayoutParamsRelativeLayout {
    MarqueeTextView mText;
    ImageView mRedPoint;

    public ZonePlayLabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        if (text.length() == 2){
            text = getResources().getString(R.string.zone_channel_item_two_title_protrait,text.charAt(0),text.charAt(1));
        } else if (text.length() == 3){
            text = getResources().getString(R.string.zone_channel_item_three_title_protrait,text.charAt(0),text.charAt(1),text.charAt(2));
        }
        // mText is null until onFinishInflate binds it, so calling this before inflation finishes
        // throws.
        mText.setText(text);
    }

    public void showPoint(boolean show) {
        // INVISIBLE keeps the dot's space in the layout, so the text does not shift.
        mRedPoint.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void marquee(boolean start) {
        mText.setSelected(start);
        setTextColor(start ? R.color.general_white_font_color : R.color.general_black_font_color);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through resources.
     */
    public void setTextColor(int color) {
        mText.setTextColor(getResources().getColor(color));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Starts unselected, so no row scrolls until marquee(true) is called.
        mText.setSelected(false);
    }
}
