/*
 * An episode cell that pairs a text label with an indicator whose background is a state list of
 * frame animations. Focus changes go to the label's checkState. When the cell is selected, they
 * also flip the indicator's selected state and restart its animation. setSelected shows or hides
 * the indicator and starts or stops it. onFinishInflate must run first, since it looks up both
 * children and keeps the indicator background.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class EpisodeSelectorViewItem extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener {
    public MyGradientTextView mText;
    private ImageView mAnim;
    private StateListDrawable animationDrawable;
    private static final String TAG = "EpisodeSelectorViewItem";

    public EpisodeSelectorViewItem(Context context) {
        super(context);
    }

    public EpisodeSelectorViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeSelectorViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = findViewById(R.id.episode_text);
        mAnim = findViewById(R.id.anim);
        // The indicator background must be a StateListDrawable, or this cast throws.
        animationDrawable = (StateListDrawable) mAnim.getBackground();
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mText.checkState(hasFocus);
        startAnimAtFocusState(hasFocus);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAnimSelect(selected);
    }

    private void startAnimAtFocusState(boolean hasFocus) {
        if (isSelected()) {
            // The indicator is marked selected only while the cell is unfocused, so the state list
            // can pick a different frame set; the newly current frame set is then started.
            mAnim.setSelected(!hasFocus);
            startAnim(true);
        }
    }

    private void setAnimSelect(boolean selected) {
        // A selected cell that already has focus gets an unselected indicator, which matches the
        // state that startAnimAtFocusState sets.
        mAnim.setSelected(selected && !hasFocus());
        mAnim.setVisibility(selected ? VISIBLE : GONE);
        startAnim(selected);
    }

    private void startAnim(boolean selected) {
        // getCurrent returns the drawable for the indicator's present state, and each state's
        // drawable must be an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) animationDrawable.getCurrent();
        if (selected) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}
