/*
 * Hosts the filter choice grid in a PopupWindow placed over the container. The constructor
 * inflates the layout, sets the clear view as the category list's left view, and wires four
 * listener classes. Outside touches dismiss the window, dismissal resets the choices, and item and
 * clear clicks reach FilterListener. show sizes the window on first use from the container: a
 * height of 3/7 at a top offset of 4/7, so a container 700 high gets a popup 300 high at y 400,
 * covering the lower part. setContent passes JSON content to the category list.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.CategoryList;
import com.alvilin.livevideo.widget.DeleteChoiceTextView;

import org.json.JSONObject;

/**
 * 异化栏目筛选popupview，用于管理popup本身
 *
 */

public class ProgramFilterPopup {
    private RelativeLayout container;
    private Context context;
    private PopupWindow popupWindow;
    private DeleteChoiceTextView clearView;
    /**
     * Package-private so the listener classes in this package can read these fields.
     */
    CategoryList categoryList;
    FilterListener listener;

    final static String TAG = "ProgramFilter";

    public interface FilterListener{
        void onFilterReset();
        void onFilterLoadData(int type, Object content, String url, String tag);
        void onPopWindowDismiss();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public ProgramFilterPopup(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.program_category_choice, null);
        this.categoryList = (CategoryList)contentView.findViewById(R.id.choiceList);
        this.clearView = (DeleteChoiceTextView) contentView.findViewById(R.id.clearChoice);
        this.categoryList.setLeftView(this.clearView);

        // Created with a 0x0 size; show assigns the real size once.
        this.popupWindow = new PopupWindow(contentView, 0, 0);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setAnimationStyle(R.style.TPopupWindowAnimation);
        this.popupWindow.setTouchInterceptor(new PopupTouchDismissListener(this, popupWindow));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
        this.categoryList.setOnItemClickListener(new FilterItemClickListener(this));
        this.clearView.setOnClickListener(new FilterClearClickListener(this));
    }

    public void show() {

        // A width of 0 marks the first show. Later shows keep that size even if the container's
        // size changes.
        if (this.popupWindow.getWidth() == 0) {
            this.popupWindow.setWidth(this.container.getWidth());
            this.popupWindow.setHeight(3 * this.container.getHeight() / 7);
        }
        this.popupWindow.showAtLocation(this.container, Gravity.TOP, 0, 4 * this.container.getHeight() / 7);
        categoryList.requestFocus();
    }

    public CategoryList getCategoryList() {
        return categoryList;
    }

    /**
     * Expects a GridView whose tag is a String filter type, and a TextView clicked item whose tag
     * holds the filter content. Other types fail the casts.
     */
    final void onCategoryItemSelected(AdapterView<?> adapterView, View view, int position) {
        GridView gridView = (GridView)adapterView;
        TextView textView = (TextView)view;
        String type = (String) gridView.getTag();
        Object filterContent = textView.getTag();
        String tag = (String) textView.getText();
        Log.v(TAG, "category choice add: " + type + " " + tag);
        if (this.listener != null) {
            // The position goes into the listener's type slot, and the grid's tag into its url
            // slot.
            this.listener.onFilterLoadData(position, filterContent, type, tag);
        }
    }

    public void setContent(JSONObject content){
        categoryList.setContent(content);
    }
}
