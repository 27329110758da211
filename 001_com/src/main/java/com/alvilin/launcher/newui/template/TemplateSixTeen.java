/*
 * Five-slot module that mixes tile types: two TemplateSixTeenChild tiles, then a
 * TemplateSevenTeenChild, a TemplateNineChild and a TemplateFourTeenChild. refreshChildData shows
 * or hides the header by title and fills the slots only when the bean has exactly five items;
 * otherwise it loads defaults into all of them. The other overrides forward image loading,
 * recycling and focus requests to every slot, and dispatchKeyEvent replays a zoom animation on
 * certain focused tiles before normal key handling.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public class TemplateSixTeen extends TemplateBaseParent {
    public TemplateSixTeen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TemplateSixTeen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSixTeen(Context context) {
        super(context);
    }

    @Override
    public int getChildNum(){
        return mChildNum;
    }

    @Override
    protected void onFinishInflate() {
        mChildNum = 5;
        super.onFinishInflate();
        // Slot order fixes which item goes where: list item i is given to mList index i, so item 2
        // lands on the TemplateSevenTeenChild.
        mList.add((TemplateSixTeenChild) findViewById(R.id.module_container_1));
        mList.add((TemplateSixTeenChild) findViewById(R.id.module_container_2));
        mList.add((TemplateSevenTeenChild) findViewById(R.id.module_container_3));
        mList.add((TemplateNineChild) findViewById(R.id.module_container_4));
        mList.add((TemplateFourTeenChild) findViewById(R.id.module_container_5));
    }

    private void showHeadItem(String title){
        TextView headerItem = this.headerItem;
        if(headerItem == null){
            return;
        }
        headerItem.setVisibility(VISIBLE);
        this.headerItem.setText(title);
    }

    private void hideHeadItem(){
        TextView headerItem = this.headerItem;
        if(headerItem == null){
            return;
        }
        headerItem.setVisibility(GONE);
    }

    /**
     * Expects a non-null bean; refreshChildData only calls it after ruling out null.
     */
    private void showHeadItem(ModuleBean data){
        if(!TextUtils.isEmpty(data.getTitle())){
            showHeadItem(data.getTitle());
        }else {
            hideHeadItem();
        }
    }

    @Override
    protected void updateChildData(ModuleBean data,ImageLoadManager loader) {
        // Indexes data.getList() up to 4 without a bounds check, so callers must pass a bean that
        // isValid accepted.
        for(int i = 0;i < getChildNum();i++){
            mList.get(i).updateData(data.getList().get(i),loader);
        }
    }

    @Override
    public void viewRecycler() {
        for(int i = 0;i < getChildNum();i++){
            mList.get(i).viewRecycler();
        }
    }

    @Override
    protected boolean isValid(ModuleBean data) {
        // Exactly five, not at least five: a list of 4 or 6 items makes refreshChildData load
        // defaults into all five slots.
        return data != null && data.getList() != null && data.getList().size() == 5;
    }

    @Override
    public void refreshChildData(ModuleBean data, ImageLoadManager loader) {
        if(data == null || TextUtils.isEmpty(data.getTitle())){
            hideHeadItem();
        }else {
            showHeadItem(data);
        }
        if(isValid(data)){
            updateChildData(data,loader);
        }else{
            for(int i = 0;i < getChildNum();i++){
                mList.get(i).onLoadDefaultData();
            }
        }
    }

    @Override
    public void refreshChildImage(){
        for(int i = 0;i < getChildNum();i++){
            mList.get(i).loadImage();
        }
    }

    @Override
    public void onLoadDefaultImage() {
        for(int i = 0;i < getChildNum();i++){
            mList.get(i).onLoadDefaultImage();
        }
    }

    @Override
    public void requestChildFocus(int index) {
        // Indices of 5 or more are ignored; the index must not be negative.
        if(index < getChildNum()){
            mList.get(index).requestFocus();
        }
    }

    private void fixHistoryViewShadow(View view){
        // Runs only when g.isApi17OrLower() returns true; a failure to load or start the animation
        // is printed and swallowed so key handling continues.
        if(com.bumptech.glide.d.g.isApi17OrLower()){
            //背部阴影显示不全，在移动焦点的时候重新添加动画来修正显示
            try{
                Animation animation = AnimationUtils.loadAnimation(view.getContext(),R.anim.zoom_in_fast);
                view.startAnimation(animation);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Focus is read before super.dispatchKeyEvent, so on a key press the animation plays on
        // the tile that held focus when the key went down.
        View focusView = findFocus();
        if(focusView != null){
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                    && focusView instanceof TemplateSixTeenChild){
                fixHistoryViewShadow(focusView);
            }
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    && focusView.getId() == R.id.module_container_2){
                fixHistoryViewShadow(focusView);
            }
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    && focusView instanceof TemplateSevenTeenChild){
                fixHistoryViewShadow(focusView);
            }
        }
        // Always handed on, so the animation never consumes the key.
        return super.dispatchKeyEvent(event);
    }
}
