/*
 * Works out where the focus border should land for template cells and grid items and hands the
 * offset and size to animateFocus. Template children get a visible border sized from their own
 * target border view: an oval for one and two children, a rounded rectangle otherwise. Other views
 * hide the border but still move it. A pending scroll offset from the enclosing ModuleGridView is
 * subtracted and then reset.
 */
package com.alvilin.launcher.newui.border.animation;

import android.graphics.Rect;
import com.alvilin.launcher.newui.widiget.ModuleGridView;
import android.view.View;

import com.alvilin.launcher.newui.template.TemplateBaseChild;
import com.alvilin.launcher.newui.template.TemplateFiveChild;
import com.alvilin.launcher.newui.template.TemplateNineChild;
import com.alvilin.launcher.newui.template.TemplateOneChild;
import com.alvilin.launcher.newui.template.TemplateTwoChild;

import com.alvilin.ui.DisplayConstants;

public class TemplateBorderAnimator extends FocusBorderAnimator {

    /**
     * A view inside a TemplateFiveChild sits one level deeper, so the grid is three parents up
     * instead of two. Any failed cast is printed and null is returned.
     */
    private ModuleGridView findGridView(View focusView) {
        ModuleGridView gridView = null;
        try {
            if (focusView.getParent() instanceof TemplateFiveChild) {
                gridView = (ModuleGridView) focusView.getParent().getParent().getParent();
            } else {
                gridView = (ModuleGridView) focusView.getParent().getParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gridView;
    }

    @Override
    public void applyBorder(View focusView, View targetView, float scaleX, float scaleY) {
        Rect targetRect = getRelativeRect(targetView);
        int finalw = targetView.getMeasuredWidth();
        int finalh = targetView.getMeasuredHeight();
        int w, h;
        int neww, newh;
        Rect focusRect;
        if (focusView instanceof TemplateBaseChild) {
            if (getFocusBorderView() != null && getFocusBorderView().getVisibility() != View.VISIBLE) {
                getFocusBorderView().setVisibility(View.VISIBLE);
            }
            if (focusView instanceof TemplateTwoChild || focusView instanceof TemplateOneChild) {
                setShape(1);
            } else {
                setShape(2);
            }
            TemplateBaseChild child = (TemplateBaseChild) focusView;
            w = child.getTargetBorderView().getMeasuredWidth();
            h = child.getTargetBorderView().getMeasuredHeight();
            neww = (int) (w * scaleX);
            newh = (int) (h * scaleY);
            focusRect = getRelativeRect(child.getTargetBorderView());
            if (targetView.getWidth() == 0) {
                focusRect.left = (int) (focusRect.left + 60 * DisplayConstants.scale);
                focusRect.right = (int) (focusRect.right + 60 * DisplayConstants.scale);
            }
            ModuleGridView recyclerView = findGridView(focusView);
            if (recyclerView != null) {
                // Zeroing the grid's offset after subtracting it means a later focus event does
                // not subtract the same offset again.
                focusRect.offset(0, -recyclerView.getOffset());
                recyclerView.setOffset(0);
            }
        } else {
            if (getFocusBorderView() != null && getFocusBorderView().getVisibility() != View.INVISIBLE) {
                getFocusBorderView().setVisibility(View.INVISIBLE);
            }
            w = focusView.getMeasuredWidth();
            h = focusView.getMeasuredHeight();
            neww = (int) (w * scaleX);
            newh = (int) (h * scaleY);
            focusRect = getRelativeRect(focusView);
            if (focusView.getParent() != null && focusView.getParent() instanceof TemplateFiveChild) {
                setShape(2);
                ModuleGridView recyclerView = findGridView(focusView);
                if (recyclerView != null) {
                    focusRect.offset(0, -recyclerView.getOffset());
                    recyclerView.setOffset(0);
                }
            }
        }
        // dx and dy give the focus view's position relative to the border view's, both measured in
        // the border's parent.
        int dx = focusRect.left - targetRect.left;
        int dy = focusRect.top - targetRect.top;
        // Subtracting half the growth centres the border on the scaled view. With focusRect.left
        // 100, targetRect.left 20, w 200 and scaleX 1.1, neww is 220 and x is 80 minus 10, giving
        // 70.
        animateFocus(targetView, dx - Math.abs(w - neww) / 2, dy - Math.abs(h - newh) / 2,
                finalw, finalh, neww, newh);
    }

    @Override
    protected void onBorderFocus(View focusView) {
        if (focusView instanceof TemplateBaseChild) {
            ((TemplateBaseChild) focusView).onFocusShow();
            if (focusView instanceof TemplateNineChild) {
                // bringToFront moves the cell to the end of its parent's child order, so it is
                // drawn over its neighbours while scaled.
                focusView.bringToFront();
            }
        }
    }

    @Override
    protected void scaleTo(View view, float scaleX, float scaleY) {
        // Only template children and views directly inside one are scaled; any other focused view
        // keeps its size.
        if (view instanceof TemplateBaseChild) {
            super.scaleTo(view, scaleX, scaleY);
        } else if (view != null && view.getParent() instanceof TemplateBaseChild) {
            super.scaleTo(view, scaleX, scaleY);
        }
    }

    @Override
    protected void onBorderNormal(View normalView) {
        if (normalView instanceof TemplateBaseChild) {
            ((TemplateBaseChild) normalView).onNormalShow();
        }
    }
}
