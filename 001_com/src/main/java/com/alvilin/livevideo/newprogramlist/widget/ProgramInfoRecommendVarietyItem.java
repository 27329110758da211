/*
 * Shows one section item as a tile with a title, a score, a poster and a tag, and changes its look
 * when it gains or loses focus. The child views are looked up in onFinishInflate, so every other
 * method needs inflation to have finished first. setData stores the item and the image loader,
 * fills the texts and the tag through onLoadData, and then starts the poster load through
 * loadImage. onFocusShow and onNormalShow swap which of title and focusScore is visible, move the
 * score's bottom anchor through one shared ConstraintSet, and pass a scale to g.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.base.R;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.widget.ProgramRecommendBaseItem;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

public class ProgramInfoRecommendVarietyItem extends ScaleLayoutParamsConstrainLayout {

    private TextView title;
    private TextView score;
    private TextView focusScore;
    private ImageView poster;
    private ImageView vipTag;
    private TextView programTag;
    private ProgramRecommendBaseItem mView;
    private ImageLoadManager mImageLoad;
    /**
     * Assigned only in setData, so onLoadData and loadImage must not run before setData has stored
     * a non-null item.
     */
    private LiveVideoSection.SectionItem item;
    private ConstraintSet constraintSet;

    public ProgramInfoRecommendVarietyItem(Context context) {
        super(context);
    }

    public ProgramInfoRecommendVarietyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoRecommendVarietyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The set is created on first use and then reused by both location methods. Reuse works
     * because each caller clones the current layout into it first, which replaces whatever the set
     * held before.
     */
    private ConstraintSet getConstrainSet() {
        if (constraintSet == null) {
            constraintSet = new ConstraintSet();
        }
        return constraintSet;
    }

    /**
     * Cloning the layout first brings every other child's current constraints into the set, so
     * applyTo changes only this one connection: the score's bottom is tied to the top of
     * focusScore.
     */
    private void onFocusLocation() {
        getConstrainSet().clone(ProgramInfoRecommendVarietyItem.this);
        getConstrainSet().connect(score.getId(), ConstraintSet.BOTTOM, focusScore.getId(), ConstraintSet.TOP);
        getConstrainSet().applyTo(ProgramInfoRecommendVarietyItem.this);
    }

    /**
     * Ties the score's bottom back to the poster's bottom, so the score rests on the poster's
     * lower edge again.
     */
    private void onNormalLocation() {
        getConstrainSet().clone(ProgramInfoRecommendVarietyItem.this);
        getConstrainSet().connect(score.getId(), ConstraintSet.BOTTOM, poster.getId(), ConstraintSet.BOTTOM);
        getConstrainSet().applyTo(ProgramInfoRecommendVarietyItem.this);
    }

    public void loadImage() {
        // TextUtils.isEmpty is true for both null and "", so no load is started without a URL.
        // Passing a null callback means nothing is told when the load succeeds or fails.
        if (!TextUtils.isEmpty(item.getPoster())) {
            mImageLoad.load(poster, item.getPoster(), null);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // programTag can be missing from the layout, which is why onLoadData null-checks it before
        // hiding it.
        title = findViewById(R.id.title);
        score = findViewById(R.id.score);
        poster = findViewById(R.id.poster);
        vipTag = findViewById(R.id.focus_vip_tag);
        programTag = findViewById(R.id.program_tag);
        focusScore = findViewById(R.id.focus_score);
    }

    public void onFocusShow() {
        // INVISIBLE keeps the title's space in the layout while focusScore, which holds the same
        // title text, takes its place.
        title.setVisibility(INVISIBLE);
        focusScore.setVisibility(VISIBLE);
        onFocusLocation();
        g.animateScale(this, 1.13f, 1.13f);
    }

    public void onLoadData() {
        title.setText(item.getTitle());
        score.setText(item.getScore());
        // focusScore gets the title, not the score, so the focused look still shows the name.
        focusScore.setText(item.getTitle());
        if (StringUtil.isEmpty(item.getType())) {
            vipTag.setVisibility(View.INVISIBLE);
            if (programTag != null) {
                programTag.setVisibility(View.INVISIBLE);
            }
        } else if ("vip".equals(item.getType())) {
            vipTag.setVisibility(View.VISIBLE);
            if (programTag != null) {
                programTag.setVisibility(View.INVISIBLE);
            }
        } else {
            g.showLabel(programTag, item.getType(), item.getIcon());
            vipTag.setVisibility(View.INVISIBLE);
        }
    }

    public void onNormalShow() {
        // Undoes each step of onFocusShow, ending with a scale of 1.
        title.setVisibility(VISIBLE);
        focusScore.setVisibility(INVISIBLE);
        onNormalLocation();
        g.animateScaleBack(this, 1f, 1f);
    }

    public void setData(LiveVideoSection.SectionItem item, ImageLoadManager mImageLoad) {
        // A null item returns early and leaves whatever the tile showed before. The fields are
        // stored before onLoadData and loadImage because both of them read the fields.
        if (item == null) {
            return;
        }
        this.mImageLoad = mImageLoad;
        this.item = item;
        onLoadData();
        loadImage();
    }

}
