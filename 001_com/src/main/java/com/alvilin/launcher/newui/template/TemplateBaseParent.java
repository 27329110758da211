/*
 * Base for a launcher template made of a fixed number of child cells plus an optional header. A
 * subclass sets mChildNum, calls this onFinishInflate to create mList, and then adds its cells.
 * Every loop here reads the first mChildNum entries, so mList must hold at least that many.
 * refreshChildData shows the header when the module has a title. It gives each cell its item only
 * when the item count matches exactly; otherwise every cell shows default data. Image loading,
 * default images, focus and recycling are forwarded to each cell.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

import java.util.ArrayList;
import java.util.List;

public class TemplateBaseParent extends ScaleLayoutParamsConstrainLayout implements TemplateChildHost {
    private static final String TAG = "TemplateBaseImageChild";
    protected HeaderItem headerItem;
    protected List<TemplateBaseChild> mList;

    protected int mChildNum;

    private List<View> mImageChildViews;

    public TemplateBaseParent(Context context) {
        super(context);
    }

    public TemplateBaseParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateBaseParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildNum() {
        return mChildNum;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reads mChildNum as the initial capacity, so the subclass sets it before calling here.
        mList = new ArrayList<>(getChildNum());
    }

    private void hideHeadItem() {
        TextView headerItem = this.headerItem;
        if (headerItem == null) {
            return;
        }
        headerItem.setVisibility(View.GONE);
    }

    private void showHeadItem(ModuleBean moduleBean) {
        if (!TextUtils.isEmpty(moduleBean.getTitle())) {
            showHeadItem(moduleBean.getTitle());
        } else {
            hideHeadItem();
        }
    }

    private void showHeadItem(String title) {
        if (headerItem == null) {
            return;
        }
        headerItem.setVisibility(View.VISIBLE);
        headerItem.setData(title);
    }

    @Override
    public List<View> getPreLoadViews() {
        // Built once on the first call and returned as is afterwards, so later changes to mList
        // are not reflected.
        if (mImageChildViews == null) {
            mImageChildViews = new ArrayList<>();
            for (int i = 0; i < getChildNum(); i++) {
                mImageChildViews.add(mList.get(i).getPreLoadView());
            }
        }
        return mImageChildViews;
    }

    protected boolean isValid(ModuleBean moduleBean) {
        // The count must match exactly: for a template of 5 cells, a module with 4 or 6 items is
        // rejected.
        return moduleBean != null && moduleBean.getList() != null && moduleBean.getList().size() == getChildNum();
    }

    protected void updateChildData(ModuleBean moduleBean, ImageLoadManager loadManager) {
        for (int i = 0; i < getChildNum(); i++) {
            // Cell i gets item i of the module, so the order in which cells were added decides the
            // placement.
            mList.get(i).updateData(moduleBean.getList().get(i), loadManager);
        }
    }

    @Override
    public void refreshChildData(ModuleBean moduleBean, ImageLoadManager loadManager) {
        // showHeadItem repeats the title check, so an empty title hides the header either way.
        if (moduleBean != null && !TextUtils.isEmpty(moduleBean.getTitle())) {
            showHeadItem(moduleBean);
        } else {
            hideHeadItem();
        }
        if (isValid(moduleBean)) {
            updateChildData(moduleBean, loadManager);
        } else {
            for (int i = 0; i < getChildNum(); i++) {
                mList.get(i).onLoadDefaultData();
            }
        }
    }


    @Override
    public void refreshChildImage() {
        for (int i = 0; i < getChildNum(); i++) {
            mList.get(i).loadImage();
        }
    }

    @Override
    public void onLoadDefaultImage() {
        for (int i = 0; i < getChildNum(); i++) {
            mList.get(i).onLoadDefaultImage();
        }
    }

    @Override
    public void requestChildFocus(int position) {
        // Positions at or beyond the child count are ignored.
        if (position < getChildNum()) {
            mList.get(position).requestFocus();
        }
    }

    @Override
    public void viewRecycler() {
        for (int i = 0; i < getChildNum(); i++) {
            mList.get(i).viewRecycler();
        }
    }
}
