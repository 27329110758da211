/*
 * Header row above a programme list that echoes the active filter choices and a result count.
 * initFieldList adds one text view per CategoryItem in a CategoryList, tagged with that item's
 * field name. showChoicedText and setChoiceTextInfo then find those views by tag to fill and show
 * them, and setChoiceTipVisible shows the tip label only while some field view is on screen. Views
 * are bound in onFinishInflate, and initFieldList must run before any lookup by field, or nothing
 * is found.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.HashMap;
import java.util.Iterator;

public class ProgramListTopLinear extends ScaleLayoutParamsRelativeLayout {

    public static final String CHOICE_FIELD_ORDERBY = "order_by";

    private LayoutInflater mInflater;
    private TextView mChoiceTip;
    private TextView mOtherInfo;
    private LinearLayout mFieldList;
    private int mFieldRightPadding;

    public ProgramListTopLinear(Context context) {
        super(context, null, 0);
        init();
    }

    public ProgramListTopLinear(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ProgramListTopLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The right padding for each field view is scaled once here and applied in initFieldList.
     */
    private void init() {
        mInflater = LayoutInflater.from(getContext());

        // init item right padding
        mFieldRightPadding = ScaleUtil.scaleSize(getContext().getResources().getDimensionPixelSize(R.dimen.program_choice_right_padding));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();

        // set layout params
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        if (layoutParams != null ) {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = ScaleUtil.scaleHeight(45);
            layoutParams.topMargin = ScaleUtil.scaleHeight(20);
            setLayoutParams(layoutParams);
        }

    }

    private void initView() {
        mChoiceTip = (TextView)findViewById(R.id.choice_tip_tv);
        mFieldList = (LinearLayout)findViewById(R.id.choice_field_list);
        mOtherInfo = (TextView)findViewById(R.id.other_info_tv);
    }

    /**
     * Looks the view up by tag equality; an unknown field or a match that is not a TextView is
     * ignored. A matching view is filled and made visible.
     */
    public void setChoiceTextInfo(String choiceField, String content){
        View choiceItemView = mFieldList.findViewWithTag(choiceField);
        if (choiceItemView != null) {
            if (choiceItemView instanceof TextView) {
                TextView itemTextView = (TextView)choiceItemView;
                itemTextView.setText(content);
                if (!itemTextView.isShown()) {
                    itemTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Accepts any tag object; when nothing matches, nothing changes.
     */
    public void setChoiceTextGone(Object choiceField) {
        View choiceItemView = mFieldList.findViewWithTag(choiceField);
        if (choiceItemView != null) {
            choiceItemView.setVisibility(GONE);
        }
    }

    /**
     * Here and in hideOtherInfo, isShown is false when this row or an ancestor is hidden, so
     * nothing changes while the row is not displayed.
     */
    public void hideChoicedText() {
        int len = mFieldList.getChildCount();
        for(int i = 0; i < len; i++) {
            View choiceTextView = mFieldList.getChildAt(i);
            if (choiceTextView != null && choiceTextView.isShown()) {
                choiceTextView.setVisibility(GONE);
            }
        }
        if (mChoiceTip.isShown()) {
            mChoiceTip.setVisibility(GONE);
        }
    }

    public void hideOtherInfo() {
        if (mOtherInfo.isShown()) {
            mOtherInfo.setVisibility(GONE);
        }
    }

    /**
     * Because hasFieldViewShow relies on isShown, the tip is set to GONE whenever the row itself
     * is hidden, even if some field views are marked VISIBLE.
     */
    public void setChoiceTipVisible() {
        if (hasFieldViewShow()) {
            mChoiceTip.setVisibility(VISIBLE);
        } else {
            mChoiceTip.setVisibility(GONE);
        }
    }

    /**
     * Only fields present in the map are shown, and the others keep their current visibility. The
     * tip is updated even for a null or empty map.
     */
    public void showChoicedText(HashMap<String, String> choiceMap){
        if (choiceMap != null && !choiceMap.isEmpty()) {
            Iterator<String> itor = choiceMap.keySet().iterator();
            while (itor.hasNext()) {
                String field = itor.next();
                String content = choiceMap.get(field);
                setChoiceTextInfo(field, content);
            }
        }
        setChoiceTipVisible();
    }

    /**
     * Appends without removing existing children, so a second call adds another set and
     * findViewWithTag then returns the first match. A CategoryItem with null params gets an
     * untagged view that no field lookup reaches, and children that are not CategoryItem get no
     * view.
     */
    public void initFieldList(CategoryList categoryListView) {
        int len = categoryListView.getChildCount();
        for (int i = 0; i < len; i++) {
            View categoryItemView = categoryListView.getChildAt(i);
            if (categoryItemView instanceof CategoryItem) {
                // Inflating with a null root drops the layout file's own root layout params, so
                // addView falls back to mFieldList's default params.
                TextView choiceTextView = (TextView)mInflater.inflate(R.layout.item_choice_text_layout, null);
                CategoryItem.CategoryParams params = ((CategoryItem)categoryItemView).mCategoryParams;
                if (params != null) {
                    choiceTextView.setTag(params.fieldName);
                }
                choiceTextView.setPadding(0, 0, mFieldRightPadding, 0);
                mFieldList.addView(choiceTextView);
            }
        }
    }

    /**
     * Returns true at the first child that isShown, and false when there are no children.
     */
    private boolean hasFieldViewShow() {
        int len = mFieldList.getChildCount();
        for (int i = 0; i < len; i++) {
            View childView = mFieldList.getChildAt(i);
            if (childView != null && childView.isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A negative total leaves the label unchanged; 0 and above show it with the formatted count.
     */
    public void setOtherInfo(int total) {
        if (total >= 0) {
            mOtherInfo.setVisibility(VISIBLE);
            mOtherInfo.setText(getResources().getString(
                    R.string.program_choiced_total, total));
        }
    }

}
