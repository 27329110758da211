/*
 * Favourite toggle made of an icon and a label. ButterKnife binds both children after inflation,
 * focus changes are copied into their selected state, and setFavStatus swaps the star drawable and
 * the text.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class ActorFavoriteDrawableButton extends ScaleLayoutParamsLinearLayout {


    ImageView mIcon;
    TextView mText;

    public ActorFavoriteDrawableButton(Context context) {
        super(context);
    }

    public ActorFavoriteDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActorFavoriteDrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        // Binding fills mIcon and mText through ActorFavoriteDrawableButton_ViewBinding; before
        // onFinishInflate both fields are null, so no other method works yet.
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Marking the children selected while the button is focused lets any state-dependent
        // drawables or colours on them follow its focus.
        mIcon.setSelected(gainFocus);
        mText.setSelected(gainFocus);
    }

    /**
     * 设置图片和文字
     * @param isNeedFav 是否需要收藏
     */
    public void setFavStatus(boolean isNeedFav) {
        // true shows ic_star_selected with common_fav; false shows ic_star_unselected with
        // common_unfav.
        mIcon.setImageResource(isNeedFav?R.drawable.ic_star_selected:R.drawable.ic_star_unselected);
        mText.setText(isNeedFav?R.string.common_fav:R.string.common_unfav);
    }
}
