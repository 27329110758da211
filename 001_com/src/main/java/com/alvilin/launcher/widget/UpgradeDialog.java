/*
 * Builds a settings-styled dialog with a title, a message, and OK and cancel buttons, using a
 * scaled width taken from resources. The online parameter upgrad_dialog_cancel_button_config
 * decides whether the cancel button appears. The OK button takes focus, so a remote or keyboard
 * lands on it first. Callers set texts and listeners after construction through the setters.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.base.setting.OnlineParamsLoader;
import app.display.scale.ScaleUtil;

public class UpgradeDialog extends Dialog {
    private TextView mInfo;
    private Button mOkeyButton;
    private TextView mTitle;
    private Button mCancelButton;

    public UpgradeDialog(Context context) {
        super(context, R.style.SettingsDialogTheme);
        init();
    }

    private void init() {
        int dialogWithd = (int) getContext().getResources().getDimension(R.dimen.dialog_upgrade_width);
        // The resource width is passed through ScaleUtil.scaleHorizontal before it is used as the
        // content width; the height wraps the content.
        int dialogWidth = ScaleUtil.scaleHorizontal(dialogWithd);
        View dialog = View.inflate(getContext(), R.layout.item_set_dialog, null);
        // setContentView must run before the findViewById calls, because they search the inflated
        // layout.
        setContentView(dialog, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle = (TextView) findViewById(R.id.title);
        mInfo = (TextView) findViewById(R.id.info);
        mOkeyButton = (Button) findViewById(R.id.btn_setting_dialog_ok);
        mCancelButton = (Button) findViewById(R.id.btn_setting_dialog_cancel);
        mOkeyButton.setFocusable(true);
        mOkeyButton.setFocusableInTouchMode(true);
        mOkeyButton.requestFocus();

        // 在线配置，是否显示取消选项
        int config = OnlineParamsLoader.getInt("upgrad_dialog_cancel_button_config");
        // Only the value 1 shows the cancel button. Any other value, such as 0, hides it and gives
        // the lone OK button its own left, right and bottom margins.
        if (config == 1) {
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mCancelButton.setVisibility(View.GONE);
            // The cast relies on the OK button's parent in item_set_dialog being a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mOkeyButton.getLayoutParams();
            params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.dialog_upgrade_btns_margin_left_only_one);
            params.rightMargin = (int) getContext().getResources().getDimension(R.dimen.dialog_upgrade_btns_margin_right_only_one);
            params.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.dialog_upgrade_btns_margin_bottom_to_parent);
            mOkeyButton.setLayoutParams(params);
        }
    }

    public void setCancelButtonTitle(int text) {
        mCancelButton.setText(text);
    }

    public void setDialogTitle(int text) {
        mTitle.setText(text);
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * A null listener leaves that button's current listener in place rather than clearing it.
     */
    public void setOkeyAndCancelListener(View.OnClickListener okeyListener, View.OnClickListener cancelListener) {
        if (okeyListener != null) {
            mOkeyButton.setOnClickListener(okeyListener);
        }

        if (cancelListener != null) {
            mCancelButton.setOnClickListener(cancelListener);
        }
    }

    public void setOkeyButtonTitle(int value) {
        mOkeyButton.setText(value);
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The int overloads take string resource ids, not literal numbers.
     */
    public void setInfo(int message) {
        mInfo.setText(message);
    }

    public void setOkeyButtonTitle(String title) {
        mOkeyButton.setText(title);
    }
}
