/*
 * Shows the customer service page with a background image. The image URL comes from the online
 * parameter customer_background and is resized to 1280x720 before display. A home page click
 * statistic is recorded each time the page opens.
 */
package com.alvilin.launcher;

import android.os.Bundle;
import com.alvilin.launcher.R;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.imageloader.ResizeTransformation;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;

/**
 * 客服中心页面
 */

public class CustomerServiceActivity extends AlvilinActivity {

    private ImageView mIvMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_service_activity);
        mIvMain = (ImageView) findViewById(R.id.main);
        String bgUrl = OnlineParamsLoader.getString("customer_background");
        // With no configured URL, the image view keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(bgUrl)) {
            ImageLoaderManager.getInstance().
                    displayImage(this, mIvMain,
                            new ImageRequest.Builder().setImageUrl(bgUrl).setDiskCacheStrategy(3)
                                    .setTransformation(new ResizeTransformation(1280, 720)).build());
        }
        // The statistic is keyed by the localized customer_service string.
        HomePageStatistics.getInstance().onClick(getResources().getString(R.string.customer_service));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Displaying resource 0 on destroy replaces the loaded background in the image view.
        ImageLoaderManager.getInstance().displayResource(this, mIvMain, 0);
    }
}
