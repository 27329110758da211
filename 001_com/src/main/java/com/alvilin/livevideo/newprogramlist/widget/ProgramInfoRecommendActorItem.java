/*
 * A recommendation card for an actor that shows a poster, a title and a corner tag chosen from the
 * item's type. setData stores the item and the image loader, fills the text and tags, then starts
 * the poster load. It must run before loadImage or onLoadData, which both read those fields.
 * onFocusShow and onNormalShow swap the plain title for the focus text view and pass the card to
 * g's scale calls with factors 1.13 and 1.0.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.LiveVideoSection.SectionItem;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramRecommendBaseItem;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

public class ProgramInfoRecommendActorItem extends ScaleLayoutParamsConstrainLayout {
    private TextView title;
    private ProgramRecommendBaseItem mView;
    private ImageLoadManager mImageLoad;
    private SectionItem item;
    private ImageView poster;
    private ImageView vipTag;
    private TextView programTag;
    private TextView focusScore;

    public ProgramInfoRecommendActorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgramInfoRecommendActorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoRecommendActorItem(Context context) {
        super(context);
    }

    public void loadImage(){
        // Passes the poster address straight to the loader with no extra options.
        mImageLoad.load(poster, item.getPoster(), null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title id comes from the base module's resources, not from this module's.
        title = findViewById(com.alvilin.base.R.id.title);
        poster = findViewById(R.id.poster);
        vipTag = findViewById(R.id.vip_img);
        programTag = findViewById(R.id.program_channel_corner);
        focusScore = findViewById(R.id.focus_score);
    }

    public void onFocusShow() {
        title.setVisibility(INVISIBLE);
        focusScore.setVisibility(VISIBLE);
        g.animateScale(this,1.0f+0.13f,1.0f+0.13f);
    }

    public void onLoadData() {
        title.setText(item.getTitle());
        // The focus text view shows the same title, which onFocusShow reveals in place of the
        // plain title.
        focusScore.setText(item.getTitle());
        // An empty type hides both tags, "vip" shows only the VIP icon, and any other type goes to
        // g.showLabel together with the item's icon while the VIP icon is hidden.
        if (StringUtil.isEmpty(item.getType())) {
            vipTag.setVisibility(View.INVISIBLE);
            // The corner tag view may be absent from the layout, so hiding it is guarded.
            if (programTag != null) {
                programTag.setVisibility(View.INVISIBLE);
            }
        } else if ("vip".equals(item.getType())) {//VIP
            vipTag.setVisibility(View.VISIBLE);
            if (programTag != null) {
                programTag.setVisibility(View.INVISIBLE);
            }
        } else {//角标
            g.showLabel(programTag, item.getType(), item.getIcon());
            vipTag.setVisibility(View.INVISIBLE);
        }
    }

    public void onNormalShow() {
        title.setVisibility(VISIBLE);
        focusScore.setVisibility(INVISIBLE);
        g.animateScaleBack(this, 1.0f, 1.0f);
    }

    public void setData(SectionItem item, ImageLoadManager mImageLoad) {
        // A null item is ignored, and the card keeps its previous content and loader.
        if (item == null) {
            return;
        }
        this.mImageLoad = mImageLoad;
        this.item = item;
        onLoadData();
        loadImage();
    }
}
