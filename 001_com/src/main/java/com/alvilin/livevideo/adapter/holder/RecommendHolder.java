/*
 * Shows one related program in a RecyclerView row. setItemData stores the ProgramInfo in mData,
 * loads its poster, and shows the title, info text and a corner tag. Focus zooms the row about its
 * center and then forwards the event to an optional listener set by setOnFocusChangeListener.
 * onItemSelected replays the focus zoom without a focus event. recyclePoster frees the shown
 * poster bitmap, and refreshPoster loads it again from mData.
 */
package com.alvilin.livevideo.adapter.holder;

import app.display.scale.ScaleUtil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.livevideo.program.model.ProgramInfo;

/** 相关内容holder */
public class RecommendHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnFocusChangeListener {
    private ImageView mPosterView;
    private TextView mInfoText;
    private TextView mTitleText;
    private ImageView mVipTag;
    private TextView mProgramTag;
    /**
     * Last bound program, kept so refreshPoster can reload its poster.
     */
    private ProgramInfo mData;

    private ScaleAnimation mZoomOutAnimation;
    private ScaleAnimation mZoomInAnimation;

    /**
     * Focus zoom factor: a 200-pixel-wide row grows to 220 pixels.
     */
    private static final float SCALE_RATIO = 1.1f;
    /**
     * Optional extra listener, called after the zoom on every focus change.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public RecommendHolder(View view) {
        super(view);
        if (view != null) {
            mPosterView = (ImageView)view.findViewById(R.id.poster);
            mInfoText = (TextView)view.findViewById(R.id.info_text);
            mTitleText = (TextView)view.findViewById(R.id.title);
            mVipTag = (ImageView)view.findViewById(R.id.vip_tag_view);
            mProgramTag = (TextView) view.findViewById(R.id.program_tag);
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
        }
    }

    private void doAnim(boolean isFocus) {
        // -1 is RecyclerView.NO_POSITION: an unbound holder starts no animation.
        if (getAdapterPosition() == -1) {
            return;
        }
        if (isFocus) {
            itemView.startAnimation(mZoomInAnimation);
        } else {
            itemView.startAnimation(mZoomOutAnimation);
        }
    }

    private void initAnim() {
        // Built once. Fill-after keeps the enlarged or normal size after each zoom ends. Zoom-in
        // runs 150 ms and zoom-out 120 ms.
        if (mZoomOutAnimation == null || mZoomInAnimation == null) {
            mZoomOutAnimation = new ScaleAnimation(
                    SCALE_RATIO, 1.0f, SCALE_RATIO, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mZoomOutAnimation.setDuration(120);
            mZoomOutAnimation.setFillAfter(true);
            mZoomOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            mZoomInAnimation = new ScaleAnimation(
                    1.0f, SCALE_RATIO, 1.0f, SCALE_RATIO,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mZoomInAnimation.setDuration(150);
            mZoomInAnimation.setFillAfter(true);
            mZoomInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    private void setPoster(final String posterUrl) {
        // Skipped when the holder was built with a null view. The request uses the default program
        // background as placeholder.
        if (this.itemView != null) {
            ImageLoaderManager loader = ImageLoaderManager.getInstance();
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl(posterUrl);
            builder.setPlaceholder(R.drawable.live_programs_default_bg);
            builder.setDiskCacheStrategy(3);
            loader.displayImage(itemView.getContext(), mPosterView, builder.build());
        }
    }

    private void updateTag(final ProgramInfo pi) {
        if (pi == null) {
            return;
        }
        // mProgramTag is null-checked at each use while mVipTag is not, so the layout must contain
        // vip_tag_view.
        if (mProgramTag != null) {
            mProgramTag.setVisibility(View.GONE);
        }

        // VIP comes first: the VIP icon shows, the corner tag stays hidden, and cornerTagText is
        // ignored.
        if (pi.isVip()) {
            mVipTag.setVisibility(View.VISIBLE);
            mVipTag.setImageResource(R.drawable.live_program_list_vip);
            return;
        }
        mVipTag.setVisibility(View.GONE);
        if (mProgramTag != null) {
            // When the program is not VIP and has no tag text, both tags stay hidden.
            if (StringUtil.isEmpty(pi.cornerTagText)) {
                mProgramTag.setVisibility(View.GONE);
                return;
            }
            mProgramTag.setVisibility(View.VISIBLE);
            // The colour match ignores case, so "Green" picks the green background. A null or
            // unknown type falls back to red.
            if ("green".equalsIgnoreCase(pi.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.epg_tag_green);
            } else if ("red".equalsIgnoreCase(pi.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.epg_tag_red);
            } else if ("blue".equalsIgnoreCase(pi.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.epg_tag_blue);
            } else if ("orange".equalsIgnoreCase(pi.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.epg_tag_orange);
            } else if ("purple".equalsIgnoreCase(pi.cornerTagType)) {
                mProgramTag.setBackgroundResource(R.drawable.epg_tag_purple);
            } else {
                mProgramTag.setBackgroundResource(R.drawable.epg_tag_red);
            }
            mProgramTag.setText(pi.cornerTagText);
            // A one-character tag gets 16 scaled units of padding on each side; longer text gets
            // 7.
            if (pi.cornerTagText.length() == 1) {
                mProgramTag.setPadding(ScaleUtil.scale(16), 0, ScaleUtil.scale(16), 0);
            } else {
                mProgramTag.setPadding(ScaleUtil.scale(7), 0, ScaleUtil.scale(7), 0);
            }
        }
    }

    /**
     * program must not be null. An empty title or info text is hidden with GONE, which collapses
     * its space. updateTag runs last with the same program.
     */
    public void setItemData(ProgramInfo program) {
        mData = program;
        setPoster(program.poster);
        if (StringUtil.isEmpty(program.title)) {
            mTitleText.setVisibility(View.GONE);
        } else {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(program.title);
        }
        if (StringUtil.isEmpty(program.infoText)) {
            mInfoText.setVisibility(View.GONE);
        } else {
            mInfoText.setVisibility(View.VISIBLE);
            mInfoText.setText(program.infoText);
        }
        updateTag(program);
    }

    /**
     * A selected item shows the focus zoom again, for example after its row was rebuilt.
     */
    public void onItemSelected() {
        initAnim();
        doAnim(true);
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Same click feedback as the live program list: a 200 ms fade from half opacity, with the
        // row held at SCALE_RATIO only outside touch mode, so a key click keeps the focus zoom.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                SCALE_RATIO, SCALE_RATIO, SCALE_RATIO, SCALE_RATIO,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        if (! v.isInTouchMode()) {
            animationSet.addAnimation(scaleAnimation);
        }
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        v.startAnimation(animationSet);
    }

    @Override
    public void onFocusChange(View v, boolean isFocus) {
        // Without an item view there are no child views, so neither the zoom nor the external
        // listener runs.
        if (itemView == null) {
            return;
        }
        initAnim();
        doAnim(isFocus);

        if (mOnFocusChangeListener != null) {
            // Any Throwable from the external listener is printed and swallowed, so focus handling
            // in the row continues.
            try {
                mOnFocusChangeListener.onFocusChange(v, isFocus);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void recyclePoster() {
        if (mPosterView != null) {
            try {
                // Works only for a BitmapDrawable. A null or other drawable throws inside the try
                // and is printed, leaving the poster untouched.
                BitmapDrawable bd = (BitmapDrawable)mPosterView.getDrawable();
                Bitmap bmp = bd.getBitmap();
                // The view keeps its reference to the recycled bitmap; call refreshPoster to load
                // the poster again.
                bmp.recycle();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshPoster() {
        // Needs a bound program with a non-empty poster URL and an item view; otherwise nothing is
        // requested. The request matches the one setPoster builds.
        if (mData != null && StringUtil.isNotEmpty(mData.poster) && itemView != null) {
            ImageLoaderManager loader = ImageLoaderManager.getInstance();
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl(mData.poster);
            builder.setPlaceholder(R.drawable.live_programs_default_bg);
            builder.setDiskCacheStrategy(3);
            loader.displayImage(itemView.getContext(), mPosterView, builder.build());
        }
    }
}
