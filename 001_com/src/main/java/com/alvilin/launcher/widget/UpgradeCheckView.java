/*
 * Shows either the installed version with a no-upgrade text, or an upgrade title with notes, plus
 * one button that starts an upgrade through the UpgradeManager instance. onFinishInflate finds the
 * views, fills in the version text and wires the listeners, so the other methods need it to have
 * run first. setUpgradeInfo switches from the version display to the upgrade display.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.upgrade.UpgradeManager;
import com.alvilin.base.R;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * 文件描述：升级界面
 */
public class UpgradeCheckView extends ScaleLayoutParamsRelativeLayout implements View.OnKeyListener,View.OnClickListener{

    private View mUpgradeLayout;
    private TextView mTitleView;
    private TextView mReadmeView;
    private Button mOkButton;
    private TextView mVersionTextView;
    private TextView mNoUpgradeTextView;
    
    private UpgradeManager mManager;
    
    public UpgradeCheckView(Context context) {
        super(context);
    }
    
	public UpgradeCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpgradeCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNoUpgradeTextView = (TextView)findViewById(R.id.tv_no_upgrade);
        mVersionTextView = (TextView)findViewById(R.id.tv_current_version);
        // The version name from ApplicationInfo is formatted into the upgrade_current_version
        // string.
        mVersionTextView.setText(getResources().getString(R.string.upgrade_current_version,ApplicationInfo.getVersionName()));
        mUpgradeLayout = findViewById(R.id.upgrade_layout); 
        mTitleView = (TextView)findViewById(R.id.title);
        ScrollView scrollView = (ScrollView)findViewById(R.id.upgrade_scroll);
        // Enter and center keys pressed while the scroll view has focus are passed to the OK
        // button by onKey.
        scrollView.setOnKeyListener(this);
        mReadmeView = (TextView)findViewById(R.id.info);
        mOkButton = (Button) findViewById(R.id.btn_setting_dialog_ok);
        mOkButton.setOnClickListener(this);
        
        mManager = UpgradeManager.getInstance(getContext());
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// DOWN goes to the button's onKeyDown and UP to its onKeyUp, so the button handles the
    	// press and release as its own key events. Other actions and other keys return false and
    	// continue normally.
    	if(keyCode == KeyEvent.KEYCODE_ENTER
          || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
    		int action = event.getAction();
    		if(action == KeyEvent.ACTION_DOWN){
    			return mOkButton.onKeyDown(keyCode, event);
    		}else if(action == KeyEvent.ACTION_UP){
    			return mOkButton.onKeyUp(keyCode, event);
    		} 
    	}
    	return false;
    }
    
    public void setButtonClickable(boolean mark){
    	mOkButton.setClickable(mark);
    }
    
    public void setButtonTitle(String title){
        mOkButton.setText(title);
    }
    
    public void setDownloadTimeoutListener(UpgradeManager.DownloadTimeoutListener listener){
        // Ignored if called before onFinishInflate has fetched the manager.
        if(mManager != null){
            mManager.setDownloadTimeoutListener(listener);
        }
    }
    
    public void setUpgradeInfo(String title,String readme){
        // Shows the upgrade title and notes and hides the no-upgrade and version texts. Nothing in
        // this class switches back.
        mUpgradeLayout.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
        mReadmeView.setText(readme);
        mNoUpgradeTextView.setVisibility(View.GONE);
        mVersionTextView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        try {
            // Exceptions from starting the upgrade are printed rather than thrown out of the click
            // handler.
            if (mManager != null) {
                mManager.startUpgradeByUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
