/*
 * Base view for one cell of a launcher template. It holds the cell's data item and posts that item
 * to ModuleLauncher when clicked. The hook methods are empty here and are overridden by image and
 * poster cells. A parent template calls updateData, loadImage and the default-data hooks on each
 * cell.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

public class TemplateBaseChild extends ScaleLayoutParamsConstrainLayout implements TemplateObserver,View.OnClickListener{
    /**
     * Set by updateData in subclasses and cleared by viewRecycler, so it may be null when a click
     * arrives.
     */
    public ModuleDetailBean mData;

    public TemplateBaseChild(Context context) {
        super(context);
    }

    public TemplateBaseChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateBaseChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void PreloadImage() {

    }

    public View getPreLoadView() {
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registered after inflation so the whole cell is clickable.
        setOnClickListener(this);
    }


    public void updateData(ModuleDetailBean module, ImageLoadManager loadManager) {
    }

    public void loadImage() {
    }

    public void onLoadData() {
    }

    /**
     * The cell itself gets the focus border unless a subclass picks an inner view.
     */
    public View getTargetBorderView() {
        return this;
    }

    public void onLoadDefaultImage() {

    }

    public void onLoadDefaultData() {
    }

    public void onFocusShow() {
    }

    public void onNormalShow() {
    }

    protected void setEmptyText(TextView textView) {
        textView.setText("");
    }

    @Override
    public void onClick(View v) {
        ModuleLauncher.getInstance().postModuleEvent(mData);
    }

    public void viewRecycler() {
        mData = null;
    }
}
