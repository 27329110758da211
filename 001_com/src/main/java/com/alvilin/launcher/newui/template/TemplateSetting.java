package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

/**
 * Row of up to three setting tiles. Unlike the fixed-size rows, it accepts any non-empty list.
 */
public class TemplateSetting extends TemplateBaseParent {

    public TemplateSetting(Context context) {
        super(context);
    }

    public TemplateSetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isValid(ModuleBean data) {
        return data != null && data.getList() != null && data.getList().size() > 0;
    }

    @Override
    protected void onFinishInflate() {
        mChildNum = 3;
        super.onFinishInflate();
        mList.add(((TemplateSettingChild) findViewById(R.id.module_container_1)));
        mList.add(((TemplateSettingChild) findViewById(R.id.module_container_2)));
        mList.add(((TemplateSettingChild) findViewById(R.id.module_container_3)));
        headerItem = (HeaderItem) findViewById(R.id.item_header);
    }
    @Override
    protected void updateChildData(ModuleBean data,ImageLoadManager loader) {
        // One tile is shown per item and the rest are hidden. For example, 2 items show slots 0
        // and 1, and slot 2 becomes INVISIBLE but keeps its layout space. Items beyond the three
        // slots in mList are not shown.
        int size = Math.min(data.getList().size(), getChildNum());
        for(int i = 0;i < size;i++){
            mList.get(i).setVisibility(VISIBLE);
            mList.get(i).updateData(data.getList().get(i),loader);
        }
        for(int i = size;i < getChildNum();i++){
            mList.get(i).setVisibility(INVISIBLE);
        }
    }

}
