/*
 * Binds a program result item the normal way, then highlights the search keyword's start-to-end
 * range within the item title.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.api.impl.types.ProgramInfo;

public class SearchProgramItem extends ProgramResultItem {

    public SearchProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchProgramItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchProgramItem(Context context) {
        super(context);
    }

    @Override
    public void setItemData(ProgramInfo data, int index) {
        super.setItemData(data, index);
        // Uses data's fields directly, so data must not be null.
        mTitle.highLightKeyword(data.title, data.keywordStart, data.keywordEnd);
    }
}
