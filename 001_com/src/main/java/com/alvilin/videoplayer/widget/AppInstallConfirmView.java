/*
 * Shows a confirmation panel for installing an app, with a title, an icon and two buttons. show
 * fills the title with a formatted string built from the app name, loads the icon by URL through
 * ImageLoaderManager, makes the panel visible, starts an animation and focuses the positive
 * button. hide starts another animation and removes the panel from layout. Both buttons share one
 * click listener given through setButtonListener. The child views are looked up in
 * onFinishInflate, so that must run before setButtonListener or show is called.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class AppInstallConfirmView extends ScaleLayoutParamsLinearLayout {

    
    /**
     * Kept from the constructor so hide and show can load animation and string resources without
     * calling getContext.
     */
    private final Context mContext;

    private ImageView mIcon;

    private Button mPositiveBtn;

    private Button mNegativeBtn;
    
    private TextView mTitle;

    public AppInstallConfirmView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public AppInstallConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public AppInstallConfirmView(Context context) {
        super(context);
        mContext = context;
    }
    
    
    public void hide() {
        // The animation is started and GONE is set in the same call.
        Animation animation = AnimationUtils.loadAnimation(mContext, 2130772003);
        startAnimation(animation);
        setVisibility(View.GONE);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null until inflation completes, so calling setButtonListener or show
        // on a view built only in code would throw.
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (ImageView) findViewById(R.id.app_icon);
        mPositiveBtn = (Button) findViewById(R.id.app_install_tips_positive_button);
        mNegativeBtn = (Button) findViewById(R.id.app_install_tips_negative_button);

        // Links the two buttons both ways, so DPAD left and right move focus between them.
        mPositiveBtn.setNextFocusRightId(R.id.app_install_tips_negative_button);
        mNegativeBtn.setNextFocusLeftId(R.id.app_install_tips_positive_button);
    }
    
    /**
     * Both buttons get the same listener, so the listener has to tell them apart by the view it
     * receives.
     */
    public void setButtonListener(OnClickListener listener) {
        mPositiveBtn.setOnClickListener(listener);
        mNegativeBtn.setOnClickListener(listener);
    }
    
    public void show(final String appName, String iconUrl) {
        // An empty or null name leaves the title as it was, which may be text from an earlier
        // show.
        if (StringUtil.isNotEmpty(appName)) {
            mTitle.setText(mContext.getString(2131624376, appName));
        }
        
        // With no icon URL the image view keeps whatever it showed before.
        if (StringUtil.isNotEmpty(iconUrl)) {
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl(iconUrl);
            builder.setDiskCacheStrategy(3);
            ImageLoaderManager.getInstance().displayImage(mContext, mIcon, builder.build());
        }
        // Visibility is set before the animation starts, so the animation runs on a visible view.
        setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, 2130772002);
        startAnimation(animation);
        // Focuses the positive button so a remote's confirm key acts on it first.
        mPositiveBtn.requestFocus();
    }
}
