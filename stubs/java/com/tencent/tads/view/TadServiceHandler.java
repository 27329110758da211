// Stands in for the Tencent ad SDK's handler of services an ad asks of the host app (QR codes,
// status updates, login, share, dialogs, permissions), which KTTV_IMediaPlayerInstance supplies.
package com.tencent.tads.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.tads.main.AdServiceHandler;

public interface TadServiceHandler extends AdCoreServiceHandler, AdServiceHandler {
    Bitmap generateQRCode(int width, int height, int margin, String content);

    void onTadStatusUpdate(String status);

    void showLoginPanel(Activity activity, String url, String title);

    String getLoginStatus();

    Object getExtendInfo(String key);

    void shareToWXFriend(Activity activity, String title, String summary, String shareUrl, String iconUrl, AdServiceListener listener);

    void shareToWXTimeLine(Activity activity, String title, String summary, String shareUrl, String iconUrl, AdServiceListener listener);

    void showSharePanel(Activity activity, String title, String summary, String shareUrl, String iconUrl, boolean useCgi, AdServiceListener listener);

    void showProgressBar(Activity activity, AdServiceListener listener);

    void hideProgressBar(Activity activity);

    void scanQRCode(Activity activity, AdServiceListener listener);

    boolean handleIntentUri(Context context, String uri);

    void registerLoginStatusListener(AdServiceListener listener);

    void unregisterLoginStatusListener(AdServiceListener listener);

    AdCoreServiceHandler.LoadingService generateAdLoadingService();

    void pauseActivity(Activity activity);

    void resumeActivity(Activity activity);

    String createUriFromVid(String vid);

    void gotoGooglePlay(Activity activity, String packageOrUrl);

    boolean showCustomDialog(Activity activity, String message, String content,
                             DialogInterface.OnClickListener positiveClickListener, String negativeButEnabledText,
                             DialogInterface.OnClickListener negativeClickListener, DialogInterface.OnCancelListener cancelListener);

    boolean checkPermission(Context context, String permission);

    void requestPermission(Activity activity, String permission, AdServiceListener listener);

    String fetchMid(Context context);

    CommonLPTitleBar customTitleBar(Context context);
}
