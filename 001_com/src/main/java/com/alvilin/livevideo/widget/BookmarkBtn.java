/*
 * Bookmark toggle button whose label and selected state follow the faved flag, with the two label
 * string ids replaceable per instance.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.livevideo.R;

public class BookmarkBtn extends InfoControlBtn {
    private int add = R.string.add_to_bookmark;
    private int added = R.string.added_to_bookmark;

    public BookmarkBtn(Context context) {
        super(context);
    }

    public BookmarkBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFaved(boolean b) {
        if (b) {
            setText(added);
        } else {
            setText(add);
        }
        setSelected(b);
    }

    /**
     * Only stores the ids; the shown label changes on the next setFaved call.
     */
    public void setText(int add, int added) {
        this.add = add;
        this.added = added;
    }
}
