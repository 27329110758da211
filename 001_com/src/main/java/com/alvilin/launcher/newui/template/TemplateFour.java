/*
 * Six-child template that also writes a time label for each child after the base refresh. The time
 * views are gathered before the base inflate step and the children after it, both in order one to
 * six. As a result, index i of mTvTimeList pairs with the i-th child and the i-th list item.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

import java.util.ArrayList;
import java.util.List;

public class TemplateFour extends TemplateBaseParent {
    private List<TextView> mTvTimeList;

    public TemplateFour(Context context) {
        super(context);
    }

    public TemplateFour(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFour(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        mChildNum = 6;
        // The list is sized from mChildNum, which is already 6 at this point.
        mTvTimeList = new ArrayList<>(mChildNum);
        mTvTimeList.add((TextView) findViewById(R.id.tv_time_1));
        mTvTimeList.add((TextView) findViewById(R.id.tv_time_2));
        mTvTimeList.add((TextView) findViewById(R.id.tv_time_3));
        mTvTimeList.add((TextView) findViewById(R.id.tv_time_4));
        mTvTimeList.add((TextView) findViewById(R.id.tv_time_5));
        mTvTimeList.add((TextView) findViewById(R.id.tv_time_6));
        super.onFinishInflate();
        mList.add((TemplateThirteenChild) findViewById(R.id.one_view));
        mList.add((TemplateThirteenChild) findViewById(R.id.two_view));
        mList.add((TemplateThirteenChild) findViewById(R.id.three_view));
        mList.add((TemplateThirteenChild) findViewById(R.id.four_view));
        mList.add((TemplateThirteenChild) findViewById(R.id.five_view));
        mList.add((TemplateThirteenChild) findViewById(R.id.six_view));
        headerItem = findViewById(R.id.header_view);
    }

    @Override
    public void refreshChildData(ModuleBean data, ImageLoadManager mImageLoad) {
        super.refreshChildData(data, mImageLoad);
        // Labels are set only when isValid accepts the module. Each label comes from the matching
        // item's second extra field; for example, i = 2 puts item three's value in tv_time_3.
        if(isValid(data)) {
            for (int i = 0; i < mChildNum; i++) {
                mTvTimeList.get(i).setText(data.getList().get(i).getFieldExtra2());
            }
        }
    }
}
