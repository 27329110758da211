/*
 * Three-child template: two TemplateFourTeenChild posters around a TemplateNineChild, plus a
 * header. It draws its children in an order kept by a ViewOrderController.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.widiget.ViewOrderController;

public class TemplateFourteen extends TemplateBaseParent {

    private ViewOrderController mControlViewBringToFront;

    public TemplateFourteen(Context context) {
        super(context);
    }

    public TemplateFourteen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Enabling the custom drawing order makes getChildDrawingOrder take effect.
        // bringChildToFront goes through the controller instead of ViewGroup's default, which
        // moves the child to the end of the child list.
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront = new ViewOrderController(this);
    }

    public TemplateFourteen(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront = new ViewOrderController(this);
    }

    @Override
    public void bringChildToFront(View child) {
        mControlViewBringToFront.bringChildToFront(this, child);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return mControlViewBringToFront.getDrawingOrder(childCount, i);
    }

    @Override
    protected void onFinishInflate() {
        // The count is set before the base inflate step. mList then holds the children in layout
        // order, with the middle one a different child type.
        mChildNum = 3;
        super.onFinishInflate();
        mList.add((TemplateFourTeenChild) findViewById(R.id.one_view));
        mList.add((TemplateNineChild) findViewById(R.id.two_view));
        mList.add((TemplateFourTeenChild) findViewById(R.id.three_view));
        headerItem = findViewById(R.id.header_view);
    }
}
