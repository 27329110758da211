/*
 * Shows a scrollable row of channel category tabs above a ViewPager that holds one channel list
 * page per category, with a bar that slides under the selected tab. setDatas sorts the categories,
 * builds the tabs, reuses or creates the list pages, then calls setCurrentCategory, which marks
 * the tab, animates the bar and moves the pager. Tab clicks, page swipes and channel clicks are
 * passed to the ChannelOperator and do not change selection state here; that changes only through
 * setCurrentCategory and setCurrentChannel. Delayed work runs as handler messages on the main
 * looper, where each code has at most one pending message, and release() drops them all.
 */
package com.alvilin.livetv.widget;

import com.alvilin.livetv.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.display.scale.ScaleUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.EpgSchedule;
import com.alvilin.livetv.operator.ChannelOperator;
import com.alvilin.livetv.widget.LiveTvHScrollView.OnScrollChangedListener;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LiveTvTab extends ScaleLayoutParamsRelativeLayout implements OnPageChangeListener, OnClickListener,
    OnItemClickListener, OnScrollChangedListener {

  /**
   * 滚动条上移动动画，减少跳变，每20ms移动一次，共10步
   */
  class ScrollBarAnimator {

    /**
     * 移动10步，这里初始化动画每步移动的节奏
     * 
     * @param targetWidth 滚动条宽度
     * @param targetLeftMargin 滚动条距离左边的位置
     */
    public ScrollBarAnimator(int targetWidth, int targetLeftMargin) {
      // If the bar's params are not MarginLayoutParams, both steps stay 0, so hasMoreSteps is
      // false and no animation runs.
      ViewGroup.LayoutParams layoutParams = mScrollBar.getLayoutParams();
      if (layoutParams instanceof MarginLayoutParams) {
        MarginLayoutParams marginParams = (MarginLayoutParams) layoutParams;
        // set width
        this.targetWidth = targetWidth;
        this.startWidth = marginParams.width;
        // set left margin
        this.targetLeftMargin = targetLeftMargin;
        this.startLeftMargin = marginParams.leftMargin;
        // Example: width 100 to 150 gives widthStep 5.0, so step 3 sets width 115.
        this.widthStep = (this.targetWidth - this.startWidth) * 1f / STEP;
        this.marginStep = (this.targetLeftMargin - this.startLeftMargin) * 1f / STEP;
      }
    }

    /**
     * 是否还有未执行的步数
     */
    boolean hasMoreSteps() {
      // When neither value changes, there are no steps, so no messages get scheduled.
      if (widthStep != 0 || marginStep != 0) {
        return step < STEP;
      }
      return false;
    }

    /**
     * 每次执行一步，移动scrollBar，并绘制
     */
    void applyStep() {
      try {
        step++;
        MarginLayoutParams layoutParams = (MarginLayoutParams) mScrollBar.getLayoutParams();
        // Middle steps truncate to int; the last step writes the exact targets so rounding never
        // leaves the bar a pixel off.
        if (step < STEP) {
          if (widthStep != 0) {
            layoutParams.width = (int) (startWidth + step * widthStep);
          }
          if (marginStep != 0) {
            layoutParams.leftMargin = (int) (startLeftMargin + step * marginStep);
          }
        } else {
          // the last step
          layoutParams.leftMargin = targetLeftMargin;
          layoutParams.width = targetWidth;
        }
        mScrollBar.setLayoutParams(layoutParams);
        invalidate();
      } catch (Exception e) {
        // The step is still counted, so the animation keeps running toward its end.
        e.printStackTrace();
      }
    }

    // 总步数
    static final int STEP = 10;

    // 步数
    int step;

    // 每步宽度变化的值
    float widthStep = 0;
    // 每步移动的距离
    float marginStep = 0;
    // 滚动条超始的长度
    int startWidth;
    // 滚动条最终长度
    int targetWidth;
    // 滚动条左边空下的位置
    int startLeftMargin;
    // 滚动条最终空下的位置
    int targetLeftMargin;
  }

  /**
   * Message codes for sendMessage; because sendMessage removes pending ones first, each code is
   * queued at most once.
   */
  static final private int MSG_SMOOTHSCROLL_BAR = 1;
  static final private int MSG_SMOOTH_CHANGE_SCROLLBAR_WITH_MARGIN = 2;
  static final private int MSG_CHECK_SELECT_VIEW_POSITION = 3;
  static final private int MSG_SELECT_CURRENT_PAGE = 4;
  static final private int MSG_CHECK_SELECT_POSITION_FINISHED = 5;

  static final private String TAG = "LiveTvTab";

  public LiveTvTab(Context context) {
    super(context);
  }

  public LiveTvTab(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LiveTvTab(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Polls every 50 ms for as long as the page for mCurrentCategory says its selection is not
   * finished. Polling stops once it finishes, once the view is hidden, or if the category is not
   * in the list.
   */
  final void checkSelectPositionFinished() {
    if (getVisibility() == VISIBLE && mCurrentCategory != null && mCategories != null) {
      for (int i = 0; i < mCategories.size(); i++) {
        if (mCurrentCategory.equals(mCategories.get(i))) {
          LiveTvTabListView tabListView = mPageAdapter.getItem(i);
          if (tabListView != null) {
            if (!tabListView.selectPositionFinished()) {
              sendMessage(MSG_CHECK_SELECT_POSITION_FINISHED, 50);
            }
          }
          return;
        }
      }
    }
  }

  /**
   * 确定selectView改变状态
   * 
   * @param selectView
   */
  private void checkSelectState(View selectView) {
    // The bar moves and the selected flag swaps only when a different tab is selected; selecting
    // the same tab again does nothing.
    if (selectView == null) {
      return;
    }
    if (mSelectView != null) {
      if (!mSelectView.equals(selectView)) {
        smoothScrollBar(selectView);
        mSelectView.setSelected(false);
        mSelectView = selectView;
        mSelectView.setSelected(true);
      }
    } else {
      smoothScrollBar(selectView);
      mSelectView = selectView;
      mSelectView.setSelected(true);
    }
  }

  /**
   * 保证选中的频道在可见范围内
   */
  final void checkSelectViewPosition() {
    // Scrolls the tab strip so the selected tab is fully in view, then checks again after 500 ms
    // while the smooth scroll runs, and stops once delta is 0. Example: viewport 800 at scrollX 0,
    // tab at x 750 with width 100 gives right edge 850 and delta +50. A width of 0 means the tab
    // is not laid out yet; it returns without scheduling another check.
    if (getVisibility() == VISIBLE) {
      if (mSelectView != null && mScrollView.isContainsView(mSelectView)) {
        int width = mSelectView.getWidth();
        if (width <= 0) {
          return;
        }
        float margin = mSelectView.getX();
        int scrollX = mScrollView.getScrollX();
        float scrollXRight = mScrollView.getWidth() + scrollX;
        // 选择的view在右侧不可见
        float width2 = width + margin;
        int delta = 0;
        if (scrollXRight < width2) {
          // 需要向右scroll , 等滚完再处理
          delta = (int) (width2 - scrollXRight);
        } else if (margin < scrollX) {
          // 需要向左scroll
          delta = (int) (margin - scrollX);
        }
        if (delta != 0) {
          mScrollView.smoothScrollBy(delta, 0);
          sendMessage(MSG_CHECK_SELECT_VIEW_POSITION, 500);
        }
      }
    }
  }

  private Handler createHandler() {
    Handler handler = new LiveTvTabHandler(this, Looper.getMainLooper());
    return handler;
  }

  private LiveTvTabListView createTabListView(ChannelCategory category, List<Channel> datas) {
    // The category is stored as the tag so onPageSelected and setDatas can tell which category a
    // page shows.
    LiveTvTabListView lv = (LiveTvTabListView) RelativeLayout.inflate(getContext(), R.layout.pivot_view, null);
    lv.setDivider(getDividerDrawable());
    LiveTvChannelAdapter adapter = new LiveTvChannelAdapter(getContext());
    adapter.setChannels(datas);
    lv.setAdapter(adapter);
    lv.setOnItemClickListener(this);
    lv.setTag(category);
    return lv;
  }

  private Drawable getDividerDrawable() {
    try {
      // Built once for each LiveTvTab and shared by all its pages; the left inset uses mPadding,
      // so onFinishInflate must have run first.
      if (sDeviderDrawable == null) {
        Drawable lineDrawable = getResources().getDrawable(R.drawable.livetv_channel_divider);
        sDeviderDrawable = new InsetDrawable(lineDrawable, mPadding, 0, 0, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sDeviderDrawable;
  }

  /**
   * 选中并跳转到相应的类型
   * 
   * @param category
   * @param smooth
   */
  private void selectCategory(final ChannelCategory category, final boolean smooth) {
    // The pager always moves with animation; the smooth flag only decides whether the adapter also
    // selects the page and polling for the finished selection starts.
    if (category != null && mCategories != null) {
      for (int i = 0; i < mCategories.size(); i++) {
        if (category.equals(mCategories.get(i))) {
          mViewPager.setCurrentItem(i, true);
          if (smooth) {
            mPageAdapter.selectPage(i);
            sendMessage(MSG_CHECK_SELECT_POSITION_FINISHED, 50);
          }
          return;
        }
      }
    }
  }

  /**
   * Removing before sending makes repeated calls push the message later instead of stacking them;
   * after release mHandler is null and nothing is sent.
   */
  private void sendMessage(int messageWhat, int delay) {
    if (mHandler != null) {
      mHandler.removeMessages(messageWhat);
      mHandler.sendEmptyMessageDelayed(messageWhat, delay);
    }
  }

  /**
   * 执行滚动条动画的一步，未完成时继续发送消息
   */
  final void smoothChangeBarWithAndMargin() {
    // Runs one step now and schedules the next 20 ms later; after the last step it clears
    // mScrollParams, so further calls do nothing until smoothScrollBar creates a new animator.
    if (mScrollParams != null && mScrollParams.hasMoreSteps()) {
      mScrollParams.applyStep();
      if (mScrollParams.hasMoreSteps()) {
        sendMessage(MSG_SMOOTH_CHANGE_SCROLLBAR_WITH_MARGIN, 20);
      } else {
        mScrollParams = null;
      }
    }
  }

  /**
   * 保证选中的view在可见范围内，并将scrollBar移动到其位置
   * 
   * @param selectView
   */
  final void smoothScrollBar(View selectView) {
    if (selectView == null) {
      return;
    }
    // The tab is not laid out yet, so the handler tries again in 50 ms.
    int width = selectView.getWidth();
    if (width <= 0) {
      sendMessage(MSG_SMOOTHSCROLL_BAR, 50);
      return;
    }
    float margin = selectView.getX();
    int scrollX = mScrollView.getScrollX();
    int scrollViewWidth = mScrollView.getWidth();
    float scrollXRight = scrollX + scrollViewWidth;
    // 选择的view在右侧不可见
    float width2 = width + margin;
    int delta = 0;
    int newWidth = width;
    int newMargin = 0;
    // If the tab runs past the right edge, the strip scrolls by the overflow and the bar goes to
    // the viewport's right edge, where the tab will end up. If it starts left of the view, the bar
    // goes to 0. Otherwise the bar sits at the tab's on-screen offset, e.g. tab x 300 at scrollX
    // 200 gives margin 100.
    if (scrollXRight < width2) {
      // 需要向右scroll，滚动条在此时先移动到scrollView的右侧
      delta = (int) (width2 - scrollXRight);
      newMargin = scrollViewWidth - width;
    } else if (margin < scrollX) {
      // 需要向左scroll
      delta = (int) (margin - scrollX);
      newMargin = 0;
    } else {
      newMargin = (int) (margin - scrollX);
    }
    // 动画改变
    mScrollParams = new ScrollBarAnimator(newWidth, newMargin);
    // 立即调用一次
    smoothChangeBarWithAndMargin();
    if (delta != 0) {
      mScrollView.smoothScrollBy(delta, 0);
    }
    invalidate();
  }

  public void notifyStateChanged() {
    if (mPageAdapter != null) {
      mPageAdapter.refreshPages();
    }
  }

  @Override
  public void onClick(View v) {
    // Tabs carry their category as the tag; clicking the category that is already current is
    // ignored.
    Object tag = v.getTag();
    if (tag instanceof ChannelCategory) {
      // 点击了频道类型按钮，手动切换了频道
      ChannelCategory category = (ChannelCategory) tag;
      if (!category.equals(mCurrentCategory) && mOperator != null) {
        mOperator.onChangeToCategory(category);
      }
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The handler is created here, before anything can call sendMessage, and mPadding is set
    // before getDividerDrawable first needs it.
    mHandler = createHandler();
    mPadding = ScaleUtil.scaleSize(getContext().getResources().getDimensionPixelSize(R.dimen.livetv_channel_divider_padding));
    mScrollView = (LiveTvHScrollView) findViewById(R.id.ltv_Hscroll_tabcontent);
    mScrollView.setHorizontalFadingEdgeEnabled(true);
    mScrollView.setFadingEdgeLength(200);
    mScrollView.setClickListener(this);
    mScrollView.setOnScrollChangedListeber(this);

    // pager.
    mViewPager = (ViewPager) findViewById(R.id.ltv_pager);
    // The adapter starts empty; setDatas fills in the pages.
    mPageAdapter = new LiveTvPagerAdapter();
    mViewPager.setAdapter(mPageAdapter);
    mViewPager.setOnPageChangeListener(this);

    mScrollBar = findViewById(R.id.scroll_bar);
  }

  /**
   * 频道被选中
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (parent instanceof LiveTvTabListView) {
      // The channel change goes only to the operator; mCurrentChannel changes only through
      // setCurrentChannel.
      Channel channel = ((LiveTvTabListView) parent).getItem(position);
      if (channel != null && mOperator != null) {
        mOperator.onChannelChanged(channel);
      }
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(final int position) {
    // 频道类型被选中
    ListView listView = mPageAdapter.getItem(position);
    if (listView != null && mOperator != null) {
      if (listView.getTag() instanceof ChannelCategory) {
        mOperator.onChangeToCategory((ChannelCategory) listView.getTag());
      }
    }
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    try {
      // Keeps the bar under the selected tab while the strip scrolls by setting the margin to the
      // tab's x minus the scroll offset, e.g. x 300 at scrollX 120 gives 180; the width is left as
      // it is.
      if (mSelectView == null || !mScrollView.isContainsView(mSelectView)) {
        return;
      }
      if (mSelectView.getWidth() <= 0) {
        return;
      }
      int mMarginLeft = (int) (mSelectView.getX() - mScrollView.getScrollX());
      MarginLayoutParams params = (MarginLayoutParams) mScrollBar.getLayoutParams();
      params.leftMargin = mMarginLeft;
      mScrollBar.setLayoutParams(params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With the handler gone, polling and bar animation stop and sendMessage does nothing.
   */
  public void release() {
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler = null;
    }
  }

  public void setCurrentCategory(ChannelCategory category) {
    // Before setDatas the category is only stored, and the flag makes the first call after the
    // data arrives take the smooth path.
    if (mCategories == null) {
      // 没有准备好，缓存CurrentCategory
      mForceRefreshCategory = true;
      mCurrentCategory = category;
      return;
    }
    // While hidden, the flag is set so the next call made while visible takes the smooth path.
    if (getVisibility() == VISIBLE) {
      // 设置当前category状态
      View tabView = mScrollView.getTabByTag(category);
      checkSelectState(tabView);
      notifyStateChanged();
      if (mCurrentCategory == null) {
        // 第一次设置category， 平滑跳转
        selectCategory(category, true);
      } else if (mForceRefreshCategory) {
        // 强制刷新，平滑跳转.
        selectCategory(category, true);
        mForceRefreshCategory = false;
      } else if (!mCurrentCategory.equals(category)) {
        // 不是同一个类型，平滑跳转
        selectCategory(category, true);
      } else {
        // 相同的类型，不平滑跳转，会走onPageSelected
        selectCategory(category, false);
      }
    } else {
      mForceRefreshCategory = true;
    }
    // Stored after the checks above, so they compare against the previous category.
    mCurrentCategory = category;
  }

  public void setCurrentChannel(Channel channel) {
    mCurrentChannel = channel;
    if (mPageAdapter != null) {
      mPageAdapter.setCurrentChannel(mCurrentChannel);
    }
  }

  /**
   * A null map is ignored and the existing tabs and pages stay.
   */
  public void setDatas(HashMap<ChannelCategory, ArrayList<Channel>> categoryChannels) {
    if (categoryChannels == null) {
      return;
    }
    // categories
    mCategories = new ArrayList<ChannelCategory>(categoryChannels.keySet());
    // sort
    Collections.sort(mCategories);
    mScrollView.setTabs(mCategories);
    // select
    View tab = mScrollView.getTabByTag(mCurrentCategory);
    checkSelectState(tab);

    // pages
    ArrayList<LiveTvTabListView> list = mPageAdapter.getPages();
    if (list == null) {
      list = new ArrayList<LiveTvTabListView>();
    }
    /* 如果原size大于新设置的size，则删除大于的部分 */
    int oldSize = list.size();
    int newSize = mCategories.size();
    // Surplus pages are removed from the end; example: going from 5 to 3 removes indexes 4 and 3.
    // The remaining pages are reused in order and re-tagged, so a page may now show a different
    // category.
    if (oldSize > newSize) {
      for (int i = oldSize - 1; i >= newSize; i--) {
        list.remove(i);
      }
    }
    for (int i = 0; i < newSize; i++) {
      LiveTvTabListView item = null;
      if (i < list.size()) {
        // 原来的有， 直接替换
        item = list.get(i);
      }
      ChannelCategory category = mCategories.get(i);
      if (item != null) {
        // 已有，直接刷新
        item.setTag(category);
        item.setChannels(categoryChannels.get(category));
      } else {
        // 原来没有，需要新建
        LiveTvTabListView listView = createTabListView(category, categoryChannels.get(category));
        list.add(listView);
      }
    }
    // The adapter is set again and given the pages, EPG data and current channel;
    // setCurrentCategory then applies the selection again to the new tabs.
    mViewPager.setAdapter(mPageAdapter);
    mPageAdapter.setPages(list);
    mPageAdapter.setEpgData(mEpgs);
    mPageAdapter.setCurrentChannel(mCurrentChannel);
    setCurrentCategory(mCurrentCategory);
  }

  public void setEpgs(SparseArray<EpgSchedule> epgs) {
    mEpgs = epgs;
    if (mPageAdapter != null) {
      mPageAdapter.setEpgData(mEpgs);
    }
  }

  public void setIChannelOperator(ChannelOperator operator) {
    mOperator = operator;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Becoming visible makes the next setCurrentCategory call take the smooth path, and schedules
    // a visibility check of the tab after 500 ms and page selection after 300 ms.
    if (visibility == VISIBLE) {
      mForceRefreshCategory = true;
      sendMessage(MSG_CHECK_SELECT_VIEW_POSITION, 500);
      sendMessage(MSG_SELECT_CURRENT_PAGE, 300);
    }
  }

  private LiveTvHScrollView mScrollView;
  private View mScrollBar;

  private ScrollBarAnimator mScrollParams;

  private ViewPager mViewPager;
  private LiveTvPagerAdapter mPageAdapter;

  /**
   * The tab view that is currently marked selected; checkSelectState is the only method that
   * changes it.
   */
  View mSelectView;
  ChannelCategory mCurrentCategory;

  private List<ChannelCategory> mCategories;

  private boolean mForceRefreshCategory = false;

  private SparseArray<EpgSchedule> mEpgs;

  /**
   * Created lazily by getDividerDrawable and used by every page of this view.
   */
  private Drawable sDeviderDrawable;
  private int mPadding;
  private ChannelOperator mOperator;
  private Handler mHandler;
  private Channel mCurrentChannel;
}
