/*
 * A dialog that only passes caller text to setters inherited from UpgradeDialog for the title,
 * message and button label.
 */
package com.alvilin.upgrade.widget;

import android.content.Context;

import com.alvilin.launcher.widget.UpgradeDialog;

public class DownloadTimeoutDialog extends UpgradeDialog {
    
    private static final String TAG = "DownloadTimeoutDialog";

	public DownloadTimeoutDialog(Context context) {
		super(context);
	}
	
	/**
	 * 设置消息内容
	 */
	public void setMsgInfo(String msgId, String tips) {
		// The msgId string is used directly as the title.
		setDialogTitle(msgId);
		setInfo(tips);
	}
	
    /**
     * 设置按钮名字
     */
    public void setBtnInfo(String btnTips) {
        setOkeyButtonTitle(btnTips);
    }
}
