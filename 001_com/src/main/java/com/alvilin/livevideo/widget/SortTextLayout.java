/*
 * Builds a row of sort-option text views from the first non-empty list given to setData and tracks
 * which option is current. The first option becomes current at once. A click replaces the current
 * orderBy and title, marks the matching child selected through refreshSortLayout, and then
 * notifies the listener. All children share one LayoutParams built in onFinishInflate from scaled
 * dimensions, so setData expects inflation to have finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.SubjectList.SubjectSort;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.ui.ViewScaler;

import java.util.List;

/**
 * Row of sort options. Each child TextView carries option.orderBy as its tag and option.title as its text.
 */
public class SortTextLayout extends ScaleLayoutParamsLinearLayout implements View.OnClickListener {

    @SuppressWarnings("unused")
	private static final String TAG = "OptionsTextLayout";

	private List<SubjectSort> mData;
    
    private OnClickSortListener mListener;
    
    private String mSort;
    private String mTabTitle;
    private LinearLayout.LayoutParams mParams;
    
    public SortTextLayout(Context context) {
        super(context);
    }

    public SortTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both width and height go through scaleWidth, so the option size scales with screen width
        // only.
        int widthLength = ViewScaler.scaleWidth(getContext().getResources().getDimensionPixelSize(R.dimen.sort_text_width));
        int heightLength = ViewScaler.scaleWidth(getContext().getResources().getDimensionPixelSize(R.dimen.sort_text_height));
        mParams = new LinearLayout.LayoutParams(widthLength,heightLength);
        mParams.leftMargin = ViewScaler.scaleWidth(getContext().getResources().getDimensionPixelSize(R.dimen.sort_text_left_margint));
    }
    
    public void setOnClickSortListener(OnClickSortListener listener) {
        mListener = listener;
    }
    
    public List<SubjectSort> getData() {
        return mData;
    }
    
    public void setData(List<SubjectSort> list) {
        // Accepts only the first non-empty list; later calls, even with different options, are
        // ignored while mData is set.
        if(list != null && !list.isEmpty() && mData == null) {
            mData = list;
            updateLayout();
            initSort();
        }
    }
    
    private void initSort() {
        if(mData != null && mData.size() != 0) {
            mSort = mData.get(0).orderBy;
            mTabTitle = mData.get(0).title;
            refreshSortLayout();
        }
    }
    
    private void updateLayout() {
        if(mData != null) {
            removeAllViews();
            for (SubjectSort option : mData) {
                // Every child is added with the single shared mParams instance.
                addView(createText(option), mParams);
            }
        }

    } 
    
    private TextView createText(SubjectSort option) {
        TextView optionTextView = null;
        // Inflated without a parent, so the layout root's own params are dropped and mParams
        // applies instead.
        View view = View.inflate(getContext(), R.layout.sort_text, null);
        optionTextView = (TextView) view.findViewById(R.id.sort_text);
        optionTextView.setText(option.title);
        optionTextView.setTag(option.orderBy);
        optionTextView.setOnClickListener(this);
        return optionTextView;
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            // Without a listener the click changes nothing, not even the selection.
            mSort = (String) v.getTag();
            mTabTitle = (String) ((TextView) v).getText();
            refreshSortLayout();
            mListener.onClickSort();
        }
    }
    
    public String getSort() {
        return mSort;
    }
    
    public String getTabTitle() {
        return mTabTitle;
    }
    
    public void refreshSortLayout() {
        int childCount = getChildCount();
        for(int i =0; i < childCount; i++) {
            View view = getChildAt(i);
            if(view != null) {
                // mSort must already be set by initSort or onClick; tags are compared with equals,
                // so duplicate orderBy values select every matching child.
                if(mSort.equals(view.getTag())) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }
    
    public interface OnClickSortListener{
        public void onClickSort();
    }

}
