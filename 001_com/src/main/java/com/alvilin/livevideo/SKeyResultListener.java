package com.alvilin.livevideo;

import android.content.Intent;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.LoadingView;
import com.tencent.ktsdk.main.TvTencentSdk;

/**
 * The TV ticket for the VIP present page: with a ticket the page opens in the web view and the
 * loading screen closes; without one the loading screen says that the present cannot be opened.
 */
class SKeyResultListener implements TvTencentSdk.OnTVSKeyListener {
    final VipPresentLoadingActivity activity;

    SKeyResultListener(VipPresentLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTVSKeySuccess(String tvSkey) {
        String url = activity.getTryVipFinalUrl(tvSkey);
        if (StringUtil.isEmpty(url)) {
            onTVSKeyFailed(-1, "empty ticket");
            return;
        }
        Intent intent = new Intent("alvilin.intent.action.WEB_VIEW");
        intent.putExtra("intent.extra.source_url", url);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onTVSKeyFailed(int result, String msg) {
        LogUtil.w("VipPresentLoadingActivity", "no TV ticket: " + result + " " + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LoadingView) activity.findViewById(R.id.loading_view))
                        .setInfoText(activity.getString(R.string.vip_present_failed));
            }
        });
    }
}
