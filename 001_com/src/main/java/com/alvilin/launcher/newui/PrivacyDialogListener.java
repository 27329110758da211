/*
 * Reacts to the privacy dialog's three buttons. Cancel closes the activities via finishAll,
 * confirm stores acceptance and loads installed apps, and detail opens the privacy detail screen.
 */
package com.alvilin.launcher.newui;

import android.app.Activity;
import android.content.Intent;

import com.alvilin.launcher.appdownload.AppBindUtil;
import com.alvilin.launcher.privacy.PrivacyDetailActivity;
import com.alvilin.launcher.privacy.PrivacyDialog;

class PrivacyDialogListener implements PrivacyDialog.DialogListener {

    final NewUiMainActivity activity;

    PrivacyDialogListener(NewUiMainActivity newUiMainActivity) {
        activity = newUiMainActivity;
    }

    @Override
    public void onCancel() {
        activity.finishAll();
    }

    @Override
    public void onConfirm() {
        // The acceptance flag is written with apply, so it is saved asynchronously while loading
        // the installed apps starts at once.
        activity.getSharedPreferences("tog_pref", 0).edit().putBoolean("key_is_accept_privacy", true).apply();
        AppBindUtil.loadInstalledApps(activity);
    }

    @Override
    public void onDetail() {
        Activity context = this.activity;
        context.startActivity(new Intent(context, PrivacyDetailActivity.class));
    }

}
