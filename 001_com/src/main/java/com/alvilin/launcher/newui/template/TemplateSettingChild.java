/*
 * Settings tile that can show a "new" mark for an item tagged "upgrade" in fieldExtra1. For such
 * an item onLoadData registers a NotificationController listener once. The mark is hidden on each
 * load and on a click while isRefreshing is set. The controller is released on detach or recycling
 * so a later load can register afresh.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.controller.NotificationController;

public class TemplateSettingChild extends TemplateBaseImageChild {

    private static final String TAG = "TemplateSettingChild";
    public TemplateSettingChild(@NonNull Context context) {
        super(context);
    }

    public TemplateSettingChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSettingChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mIvMark;
    private NotificationController mNotificationController;

    /**
     * Package-visible flag; within this class it is only read and cleared, in onClick.
     */
    boolean isRefreshing;

    /**
     * The null check keeps repeated loads from registering a second controller; onDestroy nulls it
     * so the next upgrade load creates a new one.
     */
    private void init(){
        if(mNotificationController == null){
            mNotificationController = new NotificationController();
            mNotificationController.register("upgrade",new SettingNotifyListener(this));
        }
    }

    private boolean isUpgrade(){
        if(mData == null){
            return false;
        }
        return !TextUtils.isEmpty(mData.getFieldExtra1()) && mData.getFieldExtra1().equals("upgrade");
    }

    /**
     * true shows the history_new drawable on the mark, false removes the mark from layout with
     * GONE.
     */
    final void updateHistoryState(boolean isRefreshing){
        if(isRefreshing){
            mIvMark.setVisibility(View.VISIBLE);
            mIvMark.setImageResource(R.drawable.history_new);
        }else {
            mIvMark.setVisibility(View.GONE);
        }
    }

    private void onDestroy(){
        if(mNotificationController != null){
            mNotificationController.release();
            mNotificationController = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);
        mIvMark = (ImageView) findViewById(R.id.iv_mark);
    }

    @Override
    public void onLoadData() {
        // Reset first because a reused tile may still show the mark from its previous item.
        mIvMark.setVisibility(View.GONE);
        if(isUpgrade()){
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clears the flag and hides the mark before super.onClick handles the click.
        if(isUpgrade() && isRefreshing){
            isRefreshing = false;
            updateHistoryState(isRefreshing);
        }
        super.onClick(v);
    }

    @Override
    public void viewRecycler() {
        onDestroy();
        super.viewRecycler();
    }
}
