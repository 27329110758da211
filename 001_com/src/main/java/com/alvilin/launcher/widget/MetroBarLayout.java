/*
 * Lays out a row of focusable bars, makes itself their focus listener, and shows the
 * eye-protection bar only outside touch mode when that feature is enabled. When focus enters the
 * row from outside, it is sent back to the child that held it last. Two indexes let onFocusChange
 * pass a gain or a loss on only to the child that is actually gaining or losing focus.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.view.View.OnFocusChangeListener;

import com.alvilin.eyeprotect.EyeProtectOnlineParams;

import com.alvilin.livevideo.R;
import com.alvilin.tog.widget.BlockChainIntegralBar;

public class MetroBarLayout extends RelativeLayout implements OnFocusChangeListener{
    private int mCurrFocusIndex = -1;
    /**
     * Starts at 0, so the first child is the target the first time focus enters from outside.
     */
    private int mLastFocusIndex = 0;
    
    public MetroBarLayout(Context context) {
        super(context);
    }
    
    public MetroBarLayout(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    public MetroBarLayout(Context context,AttributeSet attrs,int defstyle){
        super(context,attrs,defstyle);
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        Log.d("ziv", "MetroBarLayout.onFinishInflate() - on finish inflate");
        // All four ids must be in the inflated layout with these types, because none of the
        // results is null-checked.
        SearchBar searchBar = (SearchBar) findViewById(R.id.search_bar);
        EyeProtectBar eyeProtectBar = (EyeProtectBar) findViewById(R.id.eye_protect_bar);
        QQAccountBar qqAccountBar = (QQAccountBar) findViewById(R.id.qq_account_bar);
        BlockChainIntegralBar signInBar = (BlockChainIntegralBar) findViewById(R.id.block_chain_integral_bar);
        searchBar.setOnFocusChangeListener(this);
        eyeProtectBar.setOnFocusChangeListener(this);
        qqAccountBar.setOnFocusChangeListener(this);
        signInBar.setOnFocusChangeListener(this);
        
        // eyeProtectBar is only shown outside touch mode when eye protection is available
        boolean hide = !(!isInTouchMode() && EyeProtectOnlineParams.isEnabled());
        if(hide){
            eyeProtectBar.setVisibility(View.GONE);
        }else{
            eyeProtectBar.setVisibility(View.VISIBLE);
        }
    }
    
    
    public void requestChildFocus(View child, View focused) {
        View focus = getRootView().findFocus();
        int indexFocus = indexOfChild(focus);
        Log.d("ziv", "MetroBarLayout.requestChildFocus() - indexFocus = "+indexFocus);
            View lastFocus;
            if (indexFocus < 0 && mLastFocusIndex != -1) {
                // indexFocus < 0 - 焦点从本栏之外进入，恢复上次有焦点的控件
                lastFocus = getChildAt(mLastFocusIndex);
                if (lastFocus != null) {
                    // The remembered child is named as current before super runs, so the child
                    // focused only for this moment fails the test in onFocusChange and its gain is
                    // not passed on. requestFocus then re-enters this method from inside the row.
                    mCurrFocusIndex = indexOfChild(lastFocus);
                    super.requestChildFocus(child, focused);
                    mLastFocusIndex = mCurrFocusIndex;
                    lastFocus.requestFocus();
                    return;
                }
            }
            // super unfocuses the old child while mLastFocusIndex still names it, so its loss is
            // passed on. The new child's gain passes afterwards because mCurrFocusIndex already
            // names it.
            mCurrFocusIndex = indexOfChild(child);
            super.requestChildFocus(child, focused);
            mLastFocusIndex = mCurrFocusIndex;
    }
    

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Example: with current 2 and last 0, a loss on child 0 and a gain on child 2 are passed
        // on, while a gain on child 1 is dropped.
        if((hasFocus || mLastFocusIndex == indexOfChild(v))
                && (!hasFocus ||(mCurrFocusIndex == indexOfChild(v)))) {
            if (v instanceof SearchBar) {
                ((SearchBar) v).onFocusChanged(hasFocus);
            } else if (v instanceof EyeProtectBar) {
                ((EyeProtectBar) v).onFocusChanged(hasFocus);
            } else if(v instanceof BlockChainIntegralBar){
                ((BlockChainIntegralBar) v).onFocusChanged(hasFocus);
            }else if(v instanceof QQAccountBar){
                ((QQAccountBar) v).onFocusChanged(hasFocus);
            }
        }
    }
    
}
