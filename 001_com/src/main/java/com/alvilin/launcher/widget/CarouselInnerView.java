/*
 * Shows one carousel slide: a background image loaded asynchronously, an optional corner flag and
 * an optional text label, all filled from a CarouselItem by init. The child views and the shared
 * load-options builder are created in onFinishInflate, so init may only be called after inflation
 * has finished.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.launcher.model.CarouselItem;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class CarouselInnerView extends ScaleLayoutParamsRelativeLayout {

    private ImageView mBgView;
    private ImageView mFlagView;
    private TextView mLabelView;

    public CarouselInnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CarouselInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselInnerView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBgView = (ImageView) findViewById(R.id.background);
        mFlagView= (ImageView) findViewById(R.id.flag);
        mLabelView = (TextView) findViewById(R.id.label);

        // One builder serves every init call. Each call overwrites its URL, while options already
        // set on it, such as disk caching, stay set.
        paramsBuilder = new ImageLoadOptions.Builder();
    }

    private ImageLoadOptions.Builder paramsBuilder;

    /**
     * A null item is ignored, which leaves the previous image, flag and label on screen. The image
     * arrives later through the target callback, while the flag and label are set at once.
     */
    public void init(final CarouselItem item) {
        if(item != null){
            ImageLoader.getInstance().load(getContext(), new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                    mBgView.setImageDrawable((Drawable) resource);
                }
            }, paramsBuilder.setUrl(item.getImageUrl()).enableDiskCache().build());

            setFlag(item.getFlag());
            setLabel(item.getLabelType(), item.getLabel());
        }
    }

    public ImageView getBgView(){
        return mBgView;
    }

    /**
     * 设置角标显示
     * @param flagStr 角标类型，不显示则设置null
     */
    private void setFlag(String flagStr){
        if("qeyy".equals(flagStr)){
            mFlagView.setVisibility(VISIBLE);
            mFlagView.setImageResource(R.drawable.corner_qeyy);
        }else if("djjc".equals(flagStr)){
            mFlagView.setVisibility(VISIBLE);
            mFlagView.setImageResource(R.drawable.corner_djjc);
        }else{
            // INVISIBLE rather than GONE keeps the flag's space in the layout. Any other string,
            // including null, hides the flag.
            mFlagView.setVisibility(INVISIBLE);
        }
    }

    private void setLabel(int labelType, String label) {
        switch (labelType){
            case -1:
            case 0:
                mLabelView.setVisibility(INVISIBLE);
                break;
            case 1:
                if(StringUtil.isNotEmpty(label)){//label不为空才显示
                    mLabelView.setVisibility(VISIBLE);
                    mLabelView.setText(label);
                }else{
                    mLabelView.setVisibility(INVISIBLE);
                }
                break;
            // Any label type other than -1, 0 or 1 leaves the label's visibility and text as the
            // previous item set them.
            default:
                break;
        }
    }
}
