/*
 * Row in a data clearing list showing a title, an info line, a delete label and a left icon.
 * setData fills the texts from a DataClearEntry and records its type, which callers read back
 * through getType. Selecting the row shows the delete label and hides the left icon and bottom
 * line, and deselecting reverses that. All of these views are looked up in onFinishInflate, so the
 * setters rely on inflation having finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.entity.livevideo.DataClearEntry;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class DataClearItemView extends ScaleLayoutParamsRelativeLayout {

    private TextView mTitle;
    private TextView mInfo;
    private TextView mDelete;
    private View mLeftIcon;
    /**
     * Type copied from the last entry passed to setData; 0 until then.
     */
    private int mType;
    private View mBottomLine;

    public DataClearItemView(Context context) {
        super(context);
    }

    public DataClearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataClearItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getType() {
        return mType;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(com.alvilin.base.R.id.title);
        mInfo = (TextView) findViewById(com.alvilin.base.R.id.info);
        mDelete = (TextView) findViewById(R.id.delete_all);
        mLeftIcon = findViewById(R.id.left_icon);
        mBottomLine = findViewById(R.id.bottom_line);
    }

    public void setData(DataClearEntry item) {
        mTitle.setText(item.title);

        int count = item.count;
        // Display styles 0 to 2 format the count into the info text, and style 3 the size text.
        // Any other style leaves the previous info text in place.
        switch (item.displayStyle) {
        case 0:
            mInfo.setText(getResources().getString(
                    R.string.data_clear_info_count, count));
            break;
        case 1:
            mInfo.setText(getResources().getString(R.string.data_clear_info_records,
                    count));
            break;
        case 2:
            mInfo.setText(getResources().getString(R.string.data_clear_info_pictures,
                    count));
            break;
        case 3:
            mInfo.setText(getResources().getString(
                    R.string.data_clear_info_size, item.sizeText));
            break;

        default:
            break;
        }
        mType = item.type;

        // The delete label follows count even for display style 3, so a size-styled entry with
        // count 0 still shows the empty label.
        if(count == 0) {
            mDelete.setText(R.string.delete_all_empty);
        } else {
            mDelete.setText(R.string.delete_all);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE keeps each hidden view's space, so the row's layout does not
        // shift when selection changes.
        if (selected) {
            mDelete.setVisibility(View.VISIBLE);
            mLeftIcon.setVisibility(View.INVISIBLE);
            mBottomLine.setVisibility(View.INVISIBLE);
        } else {
            mDelete.setVisibility(View.INVISIBLE);
            mLeftIcon.setVisibility(View.VISIBLE);
            mBottomLine.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftIcon(int resId) {
        // resId is applied as the icon view's background, not as an image source.
        mLeftIcon.setBackgroundResource(resId);
    }
}
