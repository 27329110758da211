/*
 * Image tile that can carry a "new" mark for an item tagged "history" in fieldExtra1. The mark
 * follows fieldExtra2: updateTag shows it when that field is non-empty, and a click clears the
 * field and hides it. For history items onLoadData registers a NotificationController listener
 * once, released again on detach or recycling.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.controller.NotificationController;

public class TemplateSixTeenChild extends TemplateBaseImageChild {
    public TemplateSixTeenChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TemplateSixTeenChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSixTeenChild(Context context) {
        super(context);
    }

    protected ImageView mIvMark;

    private NotificationController mNotificationController;

    private void init(){
        if(mNotificationController == null){
            mNotificationController = new NotificationController();
            mNotificationController.register("history",new SixTeenNotifyListener(this));
        }
    }

    private boolean isHistory(){
        if(mData == null){
            return false;
        }
        return !TextUtils.isEmpty(mData.getFieldExtra1()) && mData.getFieldExtra1().equals("history");
    }
    
    final void updateHistoryState(boolean isRefreshing){
        if(isRefreshing){
            mIvMark.setVisibility(View.VISIBLE);
            mIvMark.setImageResource(R.drawable.history_new);
        }else {
            mIvMark.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvMark = (ImageView) findViewById(R.id.iv_mark);
    }

    @Override
    public void onLoadData() {
        // A history item only registers the listener here; for any other item updateTag is called
        // but returns without changing the mark.
        if(isHistory()){
            init();
        }else{
            updateTag();
        }
    }

    @Override
    public void updateTag() {
        if(isHistory()){
            // A null or empty fieldExtra2 hides the mark; any other value shows it.
            updateHistoryState(!TextUtils.isEmpty(mData.getFieldExtra2()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    private void onDestroy(){
        if(mNotificationController != null){
            mNotificationController.release();
            mNotificationController = null;
        }
    }

    @Override
    public void onClick(View v) {
        if(isHistory() && !TextUtils.isEmpty(mData.getFieldExtra2())){
            // Nulling fieldExtra2 in the shared bean keeps the mark hidden on later updateTag
            // calls until the field is set again.
            mData.setFieldExtra2(null);
            updateHistoryState(false);
        }
        super.onClick(v);
    }

    @Override
    public void viewRecycler() {
        onDestroy();
        // Released before the base recycling runs, so a recycled tile registers anew on its next
        // history load.
        super.viewRecycler();
    }
}
