/*
 * Two-child template of shadowed posters plus a header. It draws its children in an order kept by
 * a ViewOrderController.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.widiget.ViewOrderController;

public class TemplateNine extends TemplateBaseParent {

    private ViewOrderController mControlViewBringToFront;

    public TemplateNine(Context context) {
        super(context);
    }

    public TemplateNine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Custom drawing order makes getChildDrawingOrder ask the controller. bringChildToFront
        // also goes through the controller rather than reordering the child list.
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront = new ViewOrderController(this);
    }

    public TemplateNine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // The count is set before the base inflate step. The two children are then appended in
        // layout order.
        mChildNum = 2;
        super.onFinishInflate();
        mList.add((TemplateNineChild) findViewById(R.id.one_view));
        mList.add((TemplateNineChild) findViewById(R.id.two_view));
        headerItem = findViewById(R.id.header_view);
    }
}
