/*
 * Base for template modules that fill a fixed set of child views, held in mList, from a
 * ModuleBean's detail list, and that control which child draws on top. Each constructor builds a
 * ViewOrderController that handles both bringChildToFront and the drawing order.
 * setChildrenDrawingOrderEnabled(true) is what makes the framework ask getChildDrawingOrder at
 * all. On a data update, isValid runs first, then updateChildData fills one child per detail and
 * hides the rest.
 */
package com.alvilin.launcher.newui.template.assort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.template.TemplateBaseParent;
import com.alvilin.launcher.newui.widiget.ViewOrderController;

/**
 * 辅助父类模块
 */
public abstract class TemplateAssortBase extends TemplateBaseParent {
    /**
     * Shared by bringChildToFront and getChildDrawingOrder, so both consult the same controller
     * instance.
     */
    private ViewOrderController mControlViewBringToFront;

    public TemplateAssortBase(Context context) {
        this(context, null);
    }

    public TemplateAssortBase(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront = new ViewOrderController(this);
    }

    public TemplateAssortBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront = new ViewOrderController(this);
    }

    @Override
    public void bringChildToFront(View child) {
        // Does not call super, so ViewGroup's own reordering of the child list doesn't run, and
        // the controller alone decides how the child comes forward.
        mControlViewBringToFront.bringChildToFront(this, child);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return mControlViewBringToFront.getDrawingOrder(childCount, index);
    }

    @Override
    protected boolean isValid(ModuleBean moduleBean) {
        // Guarantees that updateChildData can read getList() without a null check.
        return moduleBean != null && moduleBean.getList() != null;
    }

    @Override
    protected void updateChildData(ModuleBean moduleBean , ImageLoadManager loader) {
        // Details beyond the slots in mList are not shown. For example, 3 details and 5
        // children show slots 0 to 2 and hide slots 3 and 4.
        int detailsSize = Math.min(moduleBean.getList().size(), mList.size());
        int i = 0;
        for (; i < detailsSize; i++) {
            mList.get(i).setVisibility(VISIBLE);
            mList.get(i).updateData(moduleBean.getList().get(i), loader);
        }
        // Continues from the first unused index up to getChildNum(), not up to mList.size().
        for (; i < getChildNum(); i++) {
            mList.get(i).setVisibility(INVISIBLE);
        }
    }

}
