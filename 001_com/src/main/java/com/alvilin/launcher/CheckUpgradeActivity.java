/*
 * Displays pending upgrade details and the download state. onCreate wires the view, registers a
 * receiver for APK download progress and success broadcasts, and binds the backend service. Once
 * the service is bound, checkUpgradeState clears the sticky upgrade notification and fills in the
 * title and notes from UpgradeManager. It switches the button to install when no download is
 * running and a saved APK matches the expected MD5. The view reports download timeouts back
 * through showDownloadTimeoutDialog.
 */
package com.alvilin.launcher;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import app.time.ApkDownloader;
import app.upgrade.UpgradeManager;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.launcher.widget.UpgradeCheckView;
import com.alvilin.upgrade.widget.DownloadTimeoutDialog;

import java.io.File;
import java.util.Map;

public class CheckUpgradeActivity extends AlvilinActivity implements UpgradeManager.DownloadTimeoutListener {

    /**
     * Set in onCreate and cleared in onDestroy, so a late timeout callback shows no dialog for a
     * destroyed activity.
     */
    private CheckUpgradeActivity mActivity;
    UpgradeCheckView mUpgradeView;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_upgrade);
        mUpgradeView = (UpgradeCheckView) findViewById(R.id.view_check_upgrade);
        mUpgradeView.setDownloadTimeoutListener(this);
        mActivity = this;
        initDownloadReceiver();
        bindBackendService();
    }

    @Override
    protected void onBindBackendService() {
        // Upgrade state is read only once the backend service is bound.
        checkUpgradeState();
    }

    private void checkUpgradeState() {
        NotificationDispatcher.removeSticky("alvilin.intent.action.UPGRADE_NOTIFICATION");
        try {
            UpgradeManager manager = UpgradeManager.getInstance(this);
            // A missing manager, missing info or null map leaves the view unchanged. Any exception
            // is only printed.
            if(manager != null && manager.hasUpgradeInfo()) {
                Map<String, String> map = manager.getUpgradeInfoMap();
                if(map != null) {
                    String md5 = map.get("md5");
                    mUpgradeView.setUpgradeInfo(map.get("title"), map.get("upgradeInfo"));
                    // Checking isDownloading first avoids hashing an APK that is still being
                    // written.
                    if(!ApkDownloader.getInstance().isDownloading() && checkDownloadSuccess(md5)) {
                        mUpgradeView.setButtonTitle(getResources().getString(R.string.upgrade_install));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for the APK on external storage first, under the download directory's cache folder. It
     * falls back to internal storage when that file is absent. It returns true only when a file
     * exists and its MD5 matches md5 ignoring case. A null md5 yields false because
     * equalsIgnoreCase(null) is false.
     */
    private boolean checkDownloadSuccess(final String md5) {
        //check file exists.
        File saveFile = null;
        String filePath = null;
        if(FileUtil.isSDCardAvailable(1) && FileUtil.isSDCardMounted()) {
            filePath = FileUtil.getDownloadFileExternalDirPath() + "/cache/alvilin_livevideo.apk";
        }
        if(!StringUtil.isEmpty(filePath)) {
            saveFile = new File(filePath);
        }
        if(saveFile == null || !saveFile.exists()) {
            if(FileUtil.isDataDirAvailable(this, 1)) {
                filePath = FileUtil.getInternalFileName("alvilin_livevideo.apk").getAbsolutePath();
            }
            if(!StringUtil.isEmpty(filePath)) {
                saveFile = new File(filePath);
            }
        }
        if(saveFile != null && saveFile.exists()) {
            String saveMd5 = Md5Util.getMD5StringOfFile(saveFile);
            if(saveMd5.equalsIgnoreCase(md5)) {
                return true;
            }
        }
        return false;
    }

    private void initDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
        intentFilter.addAction("alvilin.intent.action.APK_DOWNLOAD_SUCCESS");
        mReceiver = new UpgradeProgressReceiver(this);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mActivity = null;
    }

    @Override
    public void showDownloadTimeoutDialog() {
        if(mActivity == null) return;
        final DownloadTimeoutDialog dialog = new DownloadTimeoutDialog(this);
        // The escaped literals are shown as the dialog title and message, and the one below as its
        // single button label.
        dialog.setMsgInfo("\u4e0b\u8f7d\u5931\u8d25",
                "\u9000\u51fa\u91cd\u8bd5\u6216\u624b\u52a8\u68c0\u67e5\u66f4\u65b0\u53ef\u91cd\u8bd5\u5347\u7ea7, \u6216\u4f9d\u65e7\u4f7f\u7528\u65e7\u7248");

        dialog.setBtnInfo("\u786e\u5b9a");
        dialog.show();

        DownloadTimeoutClickListener keyListener = new DownloadTimeoutClickListener(this, dialog);

        UpgradeCancelClickListener clickListener = new UpgradeCancelClickListener(this, dialog);

        dialog.setOkeyAndCancelListener(keyListener, clickListener);
    }

}
