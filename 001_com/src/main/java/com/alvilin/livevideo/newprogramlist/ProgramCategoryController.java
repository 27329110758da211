/*
 * Manages a vertical grid of category labels plus a separate filter label view, and turns label
 * clicks into OnCategoryListener calls. setCategories prepares an incoming list: it drops the
 * first "search" entry, lifts the first "filter" entry out into filterCategory, and shows or hides
 * filterView to match. It then picks the initially focused entry, fires the initial load callbacks
 * and appends the rest to the adapter. onItemClick compares the clicked item with currentCategory:
 * a repeat click only re-fires filter or search, while a new one fires the callback its action
 * selects. Check marks move between views through selectedView. The listener must be set before
 * setCategories for the initial callbacks to reach it.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import androidx.leanback.widget.VerticalGridView;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.alvilin.account.AccountUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.newprogramlist.widget.FilterItemLableFilter;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;
import app.display.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramCategoryController implements
TvDataAdapter.ItemEventListener {

    /**
     * Each callback carries the url of the chosen category. Which one fires depends on the
     * category's action and on whether it was already current.
     */
    public interface OnCategoryListener {
        public void onCategoryTotalDataListener(String url, boolean isClearData);
        public void onCategoryFilterListener(String url, boolean isLoadDataOnce);
        public void onCategorySearchListener(String url);
        public void onCategoryDataListener(String url);
        public void onCategoryRecommendsListener(String url);
    }

    OnCategoryListener listener;
    VerticalGridView gridView;
    ReplaceCategoryAdapter adapter;
    /**
     * The "filter" entry that setCategories removes from the grid's list. When a later list has no
     * filter entry, this keeps its previous value.
     */
    RecommendList.RecommendItem filterCategory;

    private int selectedPosition; // 默认获得焦点的分类位置
    private View selectedView;//记录点击当前Focused的item

    private String categoryId = "";//定义当前分类id
    /**
     * Takes the old categoryId at every click, just before categoryId is overwritten.
     */
    private String previousCategoryId = "";
    private String categoryType = "";
    private List<RecommendList.RecommendItem> categories = new ArrayList<RecommendList.RecommendItem>();

    private FilterItemLableFilter filterView;

    public ProgramCategoryController(Context context,
            VerticalGridView recyclerView,
            FilterItemLableFilter filterView) {
        gridView = recyclerView;
        this.filterView = filterView;
        adapter = new ReplaceCategoryAdapter(context, categories);
        gridView.setAdapter(adapter);
        // In touch mode outside TV mode, the grid switches to a plain vertical list with a 20dp
        // item decoration.
        if (gridView.isInTouchMode() && !AccountUtil.isTvMode()) {
            // 20dp between the items of the list (leanback's grid takes androidx decorations)
            gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : ScaleUtil.dp2px(20);
                }
            });
            gridView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

        // Routes the adapter's item clicks and focus changes to onItemClick and onItemFocus below.
        adapter.listener = this;
        gridView.setItemAlignmentOffsetPercent(50); //设置居中
        filterView.setOnClickListener(new ToggleClickListener(this));

        gridView.setOnKeyInterceptListener(new LastItemKeyInterceptor(this));
    }

    /**
     * 当前分类标签的类型（action），如"total"全部，"filter"筛选，"search"搜索
     */
    public String getCategoryType() {
        return categoryType;
    }

    public boolean isTotalSelected() {
        // False until currentCategory is set, either by a click or by the focus entry of
        // setCategories.
        return currentCategory != null && "total".equals(currentCategory.action);
    }

    public void resetFilterState() {
        // Only the filter view has a background to reset. When a plain label is selected, nothing
        // happens.
        if (selectedView instanceof FilterItemLableFilter) {
            ((FilterItemLableFilter) selectedView).resetBackgroundState();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's item list directly, so it must match that list, which
        // no longer holds the search and filter entries.
        RecommendList.RecommendItem category = (RecommendList.RecommendItem) adapter.getItems().get(position);
        if (category == null) {
            return;
        }
        // Runs before the repeat-click check, so the clicked view is marked even when the method
        // returns early below.
        updateCheckedView(view);

        categoryType = category.action;

        // Updated even on a repeat click. Clicking "A" twice leaves previousCategoryId and
        // categoryId both equal to "A".
        previousCategoryId = categoryId;
        categoryId = category.title;

        // A repeat click on the current category only re-dispatches filter (isLoadDataOnce true
        // when the grid adapter is empty) or search. Total and plain data categories do nothing
        // more.
        if (currentCategory != null && currentCategory.equals(category)) {
        	if ("filter".equals(category.action)) {
        		if (adapter != null && adapter.getItemCount() == 0 ) {
        			if (listener != null) {
                		listener.onCategoryFilterListener(category.url, true);
                	}
        		} else {
        			if (listener != null) {
                		listener.onCategoryFilterListener(category.url, false);
                	}
        		}
            } else if("search".equals(category.action)) {
            	if (listener != null) {
                	 listener.onCategorySearchListener(category.url);
                }
            }

            return;
        }

        // Set before dispatch, so dispatchFilterLoad and isTotalSelected see the new category,
        // including a search one that returns early below.
        currentCategory = category;
        // Stays true only for the actions search, total and filter. An empty, null or other action
        // falls through to onCategoryDataListener.
        boolean catched = true;

        if (StringUtil.isNotEmpty(category.action)) {
            if (category.action.equals("search")) {
            	if (listener != null) {
            		listener.onCategorySearchListener(category.url);
            	}
            	// A search entry returns here, so it never gets setChecked(true) from the end of
            	// this method.
            	return;

            } else if (category.action.equals("total")) {
                if (listener != null) {
                    // A newly chosen "total" asks for its data with isClearData true. The initial
                    // calls in setCategories pass false.
                    listener.onCategoryTotalDataListener(category.url, true);
                }
            } else if (category.action.equals("filter")) {
            	if (listener != null) {
            		listener.onCategoryFilterListener(category.url, true);
            	}
            } else catched = false;
        } else catched = false;

        if (!catched) {
            if (listener != null) {
                listener.onCategoryDataListener(category.url);
            }
        }

        if(view instanceof FilterLabelItemView) {
        	((FilterLabelItemView)view).setChecked(true);
        }
    }

    // 供同包的监听器更新选中的View
    static void checkView(ProgramCategoryController controller, View view) {
        controller.updateCheckedView(view);
    }

    /**
     * Null until a click or the focus entry of setCategories assigns it.
     */
    RecommendList.RecommendItem currentCategory;
    public RecommendList.RecommendItem getCurrentCategory() {
        return currentCategory;
    }

    public String getCategoryId() { return categoryId; }

    public String getPreviousCategoryId() { return previousCategoryId; }

    // 以当前分类的url通知筛选监听
    static void dispatchFilterLoad(ProgramCategoryController controller, boolean isLoadDataOnce) {
        if (controller.listener != null) {
            // Without a current category no callback is sent, so filter loads requested before the
            // first selection are dropped.
            if (controller.currentCategory != null) {
                controller.listener.onCategoryFilterListener(controller.currentCategory.url, isLoadDataOnce);
            }
        }
    }

    @Override
    public void onItemFocus(View view, int position) {

    }

    /**
     * 左右切换时，View刚开始没显示出来的时候，记录最后点击的View
     */
    private void updateCheckedView(View view) {
        // On the first call, falls back to the laid-out view at selectedPosition. If that view is
        // not laid out either, the clicked view is recorded and nothing is checked or unchecked
        // here.
        if (selectedView == null) {
            selectedView = gridView.getLayoutManager().findViewByPosition(selectedPosition);
            if (selectedView == null) {
                selectedView = view;
                return;
            }
        }

        // The filter view uses setCheck and plain labels use setChecked. The previous selection is
        // unchecked here only when its type differs from the new view's, so moving between two
        // plain labels leaves the old label's state untouched here.
        if (view instanceof FilterItemLableFilter){
            if (selectedView instanceof FilterLabelItemView) {
                ((FilterLabelItemView)selectedView).setChecked(false);
            }

            ((FilterItemLableFilter)view).setCheck(true);
        } else if (view instanceof FilterLabelItemView) {
            if (selectedView instanceof FilterItemLableFilter) {
                ((FilterItemLableFilter)selectedView).setCheck(false);
            }
            // A plain label is checked here only in touch mode outside TV mode. onItemClick checks
            // it itself afterwards.
            if (view.isInTouchMode() && !AccountUtil.isTvMode()) {
            	((FilterLabelItemView)view).setChecked(true);
            }

        }

        // Recorded whatever the view's type, so the next call compares against it.
        selectedView = view;

    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategories(ArrayList<RecommendList.RecommendItem> categories) {
        // A null list makes the grid non-focusable and leaves the adapter, filterView and listener
        // untouched. An empty list also leaves the grid non-focusable.
        if (categories == null) {
            gridView.setFocusable(false);
            return;
        }

        gridView.setFocusable(categories.size() == 0 ? false : true);

        // Removal stops after the first match, so a second "search" entry stays in the list.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).action != null && categories.get(i).action.equals("search")) {
                categories.remove(categories.get(i));
                break;
            }
        }

        int filterIndex = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).action != null && categories.get(i).action.equals("filter")) {
                filterIndex = i;
                break;
            }
        }

        // The filter entry never reaches the grid. filterView is visible only when the list had
        // one.
        if (filterIndex != -1) {
            filterCategory = categories.get(filterIndex);
            categories.remove(filterCategory);
            filterView.setVisibility(View.VISIBLE);
        } else {
            filterView.setVisibility(View.GONE);
        }

        RecommendList.RecommendItem focusCategory = null;

        // The first entry with focus 1 wins. Its index is taken after the removals: [search,
        // total, filter, news(focus 1)] becomes [total, news], and selectedPosition is 1.
        for (RecommendList.RecommendItem category : categories) {
            if (category.focus == 1) {
            	focusCategory = category;
                selectedPosition = categories.indexOf(category);
                break;
            }
        }

        // With no focus entry, the first "total" entry gets focus 1 and the listener loads total
        // data with an empty url and isClearData false. currentCategory, categoryId and
        // selectedPosition keep their previous values (0 for the position on first use).
        if (focusCategory == null) {
            for (int i = 0; i < categories .size(); i++) {
            	//没有焦点默认为全部
            	if (categories.get(i).action != null && categories.get(i).action.equals("total")) {
            		categories.get(i).focus = 1;
            		break;
            	}
            }
            if (listener != null) {
            	listener.onCategoryTotalDataListener("", false);
            }
        } else {
        	categoryId = focusCategory.title;
        	currentCategory = focusCategory;
            if (listener != null) {
                // Recommendations are requested first, then the category's own data.
                listener.onCategoryRecommendsListener(focusCategory.url);
            }
        	// Total and filter entries load total data by their url. Any other entry loads plain
        	// data by url.
        	if (focusCategory.action != null && (focusCategory.action.equals("total")
        			|| focusCategory.action.equals("filter"))) {
        		if (listener != null) {
                	listener.onCategoryTotalDataListener(focusCategory.url, false);
                }
        	} else {
                if (listener != null) {
                    listener.onCategoryDataListener(focusCategory.url);
                }
        	}
        }
        // New categories are appended to the adapter's existing items. Nothing is cleared here.
        if(adapter.items == null) {
        	adapter.items = new ArrayList<>();
        }
    	adapter.items.addAll(categories);
    	adapter.notifyDataSetChanged();
        gridView.setSelectedPosition(selectedPosition);
    }

    public void setListener(OnCategoryListener listener) {
        this.listener = listener;
    }

    /**
     * After this, every category callback in this class is skipped by its null check.
     */
    public void clearCategoryListener() {
        listener = null;
    }
}
