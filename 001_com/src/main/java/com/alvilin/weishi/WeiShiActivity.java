/*
 * Shows a tabbed list of short videos and opens WeiShiPlayActivity for a clicked item, then
 * selects the position that activity returns. Tab and item data come from the ProgramManager
 * singleton through listener callbacks. Each callback does its view work inside runOnUiThread or a
 * view post. Selection changes queue an image preload on a static background HandlerThread, whose
 * handler asks mainView for the urls in a window of positions and passes them to the image loader.
 * Scroll reports request the next page near the end and record the visible range and item count,
 * which loadMoreIfNearEnd uses to show a prompt once the last item has no further page.
 */
package com.alvilin.weishi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.ListHelper;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.PreloadParams;
import com.alvilin.weishi.manager.ProgramManager;
import com.alvilin.weishi.model.TabInfo;
import com.alvilin.weishi.model.VideoItem;
import com.alvilin.weishi.view.WeiShiMainView;
import com.alvilin.weishi.view.WeiShiTabLayout;

import java.util.ArrayList;
import java.util.List;

public class WeiShiActivity extends AlvilinActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, ListHelper.VisibilityListener, HorizontalListView.OnScrollListener,
        ProgramManager.TabListener, WeiShiTabLayout.TabSelectListener {
    private WeiShiMainView mainView;
    private ProgramManager programManager;
    private ListHelper listHelper;
    /**
     * Static and started once in the static initializer, so every instance shares one thread.
     * Class initialisation runs before any instance field, so getLooper in preloadHandler's
     * initializer finds a running thread.
     */
    private static HandlerThread preloadThread = new HandlerThread("PreloadThread");
    /**
     * Runs on the preload thread and handles only code 24577, sent by onItemSelected with a
     * PreloadParams window; the first url is also passed on its own as preload's first argument.
     */
    private Handler preloadHandler = new Handler(preloadThread.getLooper()) {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 24577: {
                    PreloadParams param = (PreloadParams) message.obj;
                    List<String> urls = mainView.getTimeSlots(param.startPosition, param.endPosition, param.direction);
                    // A null or empty url list from getTimeSlots means no preload is started.
                    if (urls != null && urls.size() > 0) {
                        mainView.getImageLoader().preload(urls.get(0), urls);
                    }
                    Log.v("WeiShi", "handle MSG_PRELOAD message");
                    break;
                }
                default: {
                    Log.w("WeiShi", "unknown message: " + message.what);
                    break;
                }
            }
        }
    };

    /**
     * These three hold the first visible position, last visible position and item count from the
     * latest onScroll; loadMoreIfNearEnd reads them, and the next onScroll compares against
     * previousPreloadStart.
     */
    private int previousPreloadStart;
    private int previousPreloadEnd;
    private int previousItemCount;
    /**
     * True when the latest onScroll's first visible position did not move back; dispatchKeyEvent
     * checks for the list end on DPAD_RIGHT only while it is set.
     */
    private boolean scrollingForward = false;

    private TabInfo currentTab;
    /**
     * Only the first onItemsChanged that matches the current tab focuses the list and selects item
     * 0; later loads leave focus where it is.
     */
    private boolean firstLoad = true;
    /**
     * Last value given to onVisibilityChanged, so a reload fires only on a change from hidden to
     * shown.
     */
    private boolean visible = false;
    /**
     * Last position given to onItemSelected; it sets the preload direction and is the fallback
     * position when the play screen's result lacks one.
     */
    private int lastSelectedPosition;

    private int preloadDirection = 0;// 0 向前 1向后

    static {
        preloadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weishi_layout_main);
        mainView = (WeiShiMainView) findViewById(R.id.content_view);
        mainView.setItemClickListener(this);
        mainView.setTabSelectListener(this);
        mainView.setItemSelectedListener(this);
        mainView.setListScrollListener(this);

        programManager = ProgramManager.getInstance();
        programManager.setTabListener(this);
        // This activity is passed as both arguments; it implements ListHelper.VisibilityListener,
        // which drives onVisibilityChanged.
        listHelper = new ListHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        programManager.release();
        listHelper.release();
        // Clears queued preloads so the shared thread does not later run one against this
        // activity's mainView.
        preloadHandler.removeCallbacksAndMessages(null);
        mainView.getImageLoader().release();
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onItemClick uses, and -1 is Activity.RESULT_OK, which
        // WeiShiPlayActivity sets on back. A returned position outside 0..count-1 is ignored. For
        // example, 7 in a list of 20 clears the items and selects 7.
        if (requestCode == 1 && resultCode == -1) {
            int pos = data.getIntExtra("position", lastSelectedPosition);
            int count = mainView.getItemCount();
            if (pos >= 0 && pos < count) {
                mainView.clearItems();
                mainView.selectItem(pos);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tab tag and position are passed, so the play screen must find this tab's items
        // in the same ProgramManager; currentTab must be set before any click.
        Intent intent = new Intent(this, WeiShiPlayActivity.class);
        intent.putExtra("tag", currentTab.tag);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onTabSelected(View view, int index) {
        Logger.d("WeiShi", "onTabChange -- index:" + index);
        Object obj = view.getTag();
        // Views without a TabInfo tag, and a tab equal to the current one, are ignored. Otherwise
        // the list is emptied and hidden with the loading indicator on until onItemsChanged
        // delivers the new tag.
        if (!(obj instanceof TabInfo) || obj.equals(currentTab)) {
            return;
        }
        currentTab = (TabInfo) obj;
        programManager.loadItems(this.currentTab.tag);
        mainView.setItems((ArrayList<VideoItem>) null);
        mainView.setLoading(true);
        mainView.setListHidden(true);
    }

    @Override
    public final void onTabsLoaded(final ArrayList<TabInfo> tabs) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // On the first load the first tab becomes current, so the list must not be empty.
                // Later, a current tab still in the list is moved to the front so focusFirstTab
                // lands on it. A current tab not in the list is kept as is.
                if (currentTab == null) {
                    currentTab = tabs.get(0);
                } else {
                    if (tabs.contains(currentTab)) {
                        tabs.remove(currentTab);
                        tabs.add(0, currentTab);
                    }
                }

                mainView.setLoading(true);
                programManager.loadItems(currentTab.tag);
                mainView.setTags(tabs);
                mainView.focusFirstTab();
            }
        });
    }

    @Override
    public final void onItemsChanged(final String tag, final ArrayList<VideoItem> items) {
        Logger.d("WeiShi", "item info changed , tag = " + tag + " tagname:" + currentTab.tag
                + " datas size:" + items.size());
        // The tag is checked inside the delayed runnable, so items that arrive for a tab the user
        // has since left are dropped.
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.equals(tag, currentTab.tag)) {
                    mainView.setListHidden(false);
                    mainView.setItems(items);
                    mainView.setLoading(false);
                    if (firstLoad) {
                        mainView.focusList();
                        mainView.selectItem(0);
                        firstLoad = false;
                    }
                }
            }
        }, 600);
    }

    @Override
    public final void onItemsAppended(final String tag, final ArrayList<VideoItem> items) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Appended items for a tab that is no longer current are dropped.
                if (StringUtils.equals(tag, currentTab.tag)) {
                    mainView.appendItems(items);
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Preloads only while adapter index 0 is active; dispatchKeyEvent switches to index 1
        // during held left/right keys. Moving forward or staying gives [position, position+3] with
        // direction 0, so 4 to 5 gives 5..8. Moving back gives [position-3, position] with
        // direction 1, so 5 to 4 gives 1..4.
        if (mainView.getSelectedIndex() == 0) {
            int preloadStart = position;
            int preloadEnd = position;
            if (position >= lastSelectedPosition) {
                preloadDirection = 0;
                preloadEnd += 3;
            } else {
                preloadDirection = 1;
                preloadStart -= 3;
            }
            Message message = preloadHandler.obtainMessage(24577, new PreloadParams(preloadStart,
                    preloadEnd, preloadDirection));
            // Drops any preload still queued so only the newest window is handled.
            preloadHandler.removeMessages(24577);
            preloadHandler.sendMessage(message);
            Logger.always("WeiShi", "preload image start:" + preloadStart + " end:" + preloadEnd
                    + " direction:" + preloadDirection + " mcrrposition:" + position);
        }
        // Updated even when no preload is sent, so the next direction test compares against the
        // real last selection.
        lastSelectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onTabsLoadFailed() {
        // Both load failures end in hideOverlay, which shows the failure view only if the loading
        // indicator is still up.
        hideOverlay();
    }

    @Override
    public final void onItemsLoadFailed() {
        hideOverlay();
    }

    private void hideOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainView.isLoading()) {
                    mainView.showLoadFailed();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Key repeat means the key is held: adapter index 1 is used until release,
                    // when index 0 returns and onItemSelected preloads again.
                    if (event.getRepeatCount() > 0) {
                        mainView.setAdapterIndex(1);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mainView.getSelectedIndex() == 1) {
                        mainView.setAdapterIndex(0);
                    }
                }
                // Runs for both the down and the up event of a right key while scrolling forward.
                if (scrollingForward && keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    loadMoreIfNearEnd(true);
                }
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * @param isLongPressed 是否由按键触发
     */
    private void loadMoreIfNearEnd(boolean isLongPressed) {
        // Adds the first and last visible positions from the latest scroll and compares the sum
        // with the item count; first 8, last 12, count 20 passes. A last item in state 0 shows the
        // prompt, whereas state 1 lets onScroll load another page.
        if (previousPreloadStart + previousPreloadEnd >= previousItemCount) {
            VideoItem lastVideoitem = mainView.getItemAt(previousItemCount - 1);
            if (lastVideoitem != null && lastVideoitem.state == 0) {
                boolean flag = true;
                if (isLongPressed) {// 判断当前位置是否到底，否则没必要显示refresh框影响用户体验
                    flag = lastSelectedPosition == previousItemCount - 1;
                }
                if (flag) {
                    mainView.setPromptVisible(true);
                }
            }
        }
    }

    @Override
    public final void onScroll(int firstVisiblePosition, int lastVisiblePosition, int itemCount) {
        mainView.updateItems(firstVisiblePosition, lastVisiblePosition);
        try {
            // For example, count 20, first 8, last 9 gives 3, which is under 5, so the last item
            // is checked for state 1 and handed to loadNextPage.
            int distanceToEnd = itemCount - firstVisiblePosition - lastVisiblePosition;
            if (distanceToEnd < 5) {// 还有4个item未显示，这时候去加载数据
                final VideoItem lastVideoitem = mainView.getItemAt(itemCount - 1);
                // 1 表示可以加载下一页
                if (lastVideoitem != null && lastVideoitem.state == 1) {
                    programManager.loadNextPage(currentTab.tag, lastVideoitem);
                }
            }
            // Compares with the first visible position from the previous report to tell the scroll
            // direction.
            if (firstVisiblePosition >= previousPreloadStart) {
                scrollingForward = true;
            } else {
                scrollingForward = false;
            }
            previousPreloadStart = firstVisiblePosition;
            previousPreloadEnd = lastVisiblePosition;
            previousItemCount = itemCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onScrollStopped() {
        loadMoreIfNearEnd(false);
    }

    @Override
    public final void onVisibilityChanged(boolean visiable) {
        // Retries only when the screen becomes visible while the loading indicator is still shown:
        // items for the current tab, or the tab list if no tab is chosen yet.
        if (visiable && !visible) {
            if (mainView.isLoading()) {
                if (currentTab != null) {
                    Logger.d("WeiShi", "refreah tag item:" + currentTab.tag);
                    programManager.loadItems(currentTab.tag);
                } else {
                    programManager.loadTabs();
                }
            }
        }
        this.visible = visiable;
    }
}
