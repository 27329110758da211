/*
 * Preloads home-page data on a background HandlerThread and delivers results to listeners on the
 * main thread through one shared instance. init starts the worker, queues the layout request and
 * launcher setup, and registers for network broadcasts and account changes. A reconnect queues the
 * layout request again. Tab data posted to the main handler goes through handleTabData to the page
 * listener. Module and item lists fall back to bundled asset files parsed on first use. Account
 * events lead to a voucher query or a zero count, which setVoucherCount posts to voucher
 * listeners. init must run before anything that uses the handlers.
 */
package com.alvilin.launcher.newui.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.newui.HttpUtil;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;
import com.alvilin.launcher.newui.bean.PageData;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.tvod.VoucherCallback;
import com.alvilin.livevideo.tvod.VoucherCountFetcher;
import com.alvilin.livevideo.tvod.VoucherCountListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PreLoadController implements LauncherController.LauncherListener, UserInfoChangeListener, VoucherCallback {
    private static final String TAG = "PreLoadController";
    /**
     * The key the layout id is written under in SerializeUtils storage and read back from by
     * getLayoutId.
     */
    private static final String KEY_TAB_LAYOUT_ID = "alvilin.tab.layoutid";

    private Context context;

    /**
     * Static and public, so every caller shares it. handleTabData overwrites it, and getLayoutId
     * fills it when empty.
     */
    public static String layoutId;

    /**
     * Resolved from URL params on the first requestLayout and reused after that.
     */
    private String layoutUrl;

    private LauncherController launcherController;

    /**
     * Fallback module lists keyed by module id, parsed from home_page_module.json on the first
     * getModules call. Null before that and again after release.
     */
    private Map<String, List<ModuleBean>> moduleMap;

    /**
     * Fallback item details keyed by module id, parsed from home_page_item.json on the first
     * getModuleDetails call.
     */
    private Map<String, List<ModuleDetailBean>> detailMap;

    /**
     * Receive activity tips on the main thread. Each one must be a VipChargeController, because
     * MainHandler casts to that type.
     */
    private List<StateListener> stateListeners;

    /**
     * Each handleTabData run calls clearUrls on these with the incoming layout id.
     */
    private List<DataObserver> tabListeners;

    /**
     * vip优惠券观察者.
     */
    private List<VoucherCountListener> voucherListeners;

    /**
     * Volatile, so a write in init or release is seen on other threads. It makes init run once
     * until release, and it keeps scheduleRefresh away from a null workHandler.
     */
    private volatile boolean started;

    private MainPageListener pageListener;

    private BroadcastReceiver networkReceiver;

    /**
     * Limits the tab-image preload in handleTabData to once. release sets it back to false.
     */
    private boolean tabsLoaded;

    /**
     * Created lazily on the first preload of a type-1 tab.
     */
    private ImageLoadManager imageLoader;

    /**
     * When false, asset tab data is parsed but not posted, and network broadcasts don't trigger a
     * refresh.
     */
    private boolean enabled = true;

    /**
     * Device level 1-3 that its readers use as load strategy type and scroll-interval level.
     * Nothing in the tree measures it, so it starts at 2, the level their default branches use.
     */
    private int selectedIndex = 2;

    /**
     * 优惠券数目
     */
    private int voucherCount;

    /**
     * 首页列表数据
     */
    ModuleResponse<PageData> tabData;

    /**
     * Runs on the worker HandlerThread. Null before init and after release.
     */
    Handler workHandler;

    /**
     * Bound to the main looper, so every listener callback from MainHandler runs on the main
     * thread.
     */
    Handler mainHandler;

    private PreLoadController() {
        context = ApplicationInfo.getContext();
    }

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * creates the instance exactly once, even with concurrent callers.
     */
    static class InstanceHolder{

        static final PreLoadController instance = new PreLoadController();

    }

    //public methods
    public static PreLoadController getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 获取缓存或默认的tab接口layoutId
     * @return 缓存或默认的layoutId
     */
    public String getLayoutId(){
        // A null or empty id is filled from storage, falling back to the built-in default id.
        // Later calls return the static field.
        if(TextUtils.isEmpty(layoutId)){
            layoutId = SerializeUtils.getDefaultInstance().readString(KEY_TAB_LAYOUT_ID, "ee348f7f755611eaa9dc5254f1e95adf");
        }
        return layoutId;
    }

    public void addStateListener(StateListener listener){
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        }
        // Duplicates are allowed here, unlike voucher listeners, so a listener added twice is
        // notified twice.
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener){
        if (stateListeners == null) {
            return;
        }
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    public void addTabListener(DataObserver listener){
        if (tabListeners == null) {
            tabListeners = new ArrayList<>();
        }
        tabListeners.add(listener);
    }

    public void removeTabListener(DataObserver listener){
        if (tabListeners == null) {
            return;
        }
        if (tabListeners.contains(listener)) {
            tabListeners.remove(listener);
        }
    }

    /**
     * 添加vip优惠券观察者.
     * @param listener
     */
    public void addVoucherListener(VoucherCountListener listener){
        if (voucherListeners == null) {
            voucherListeners = new ArrayList<>();
        }
        // A repeated registration is ignored, so each voucher listener is notified once per
        // change.
        if(voucherListeners.contains(listener)){
            return;
        }
        voucherListeners.add(listener);
    }

    /**
     * 移除vip优惠券观察者
     * @param listener
     */
    public void removeVoucherListener(VoucherCountListener listener){
        if (voucherListeners == null) {
            return;
        }
        if (voucherListeners.contains(listener)) {
            voucherListeners.remove(listener);
        }
    }

    public void requestActivityInfo(){
        String url = OnlineParamsLoader.getString("activity_info_url");
        // No request is made when the online parameter is missing or empty.
        if(!TextUtils.isEmpty(url)){
            HttpUtil.HttpClient.getInstance().requestUrl(url, new ActivityInfoCallback(this));
        }
    }

    public void init(){
        // A second init while started does nothing, so only one worker thread runs until release.
        if(started){
            return;
        }
        LogUtil.d(TAG, "do init...");
        HttpUtil.HttpClient.getInstance().init(context);
        // Network requests and asset parsing run on this thread, off the main thread.
        HandlerThread thread = new HandlerThread("metro_controller_work_thread");
        thread.start();
        workHandler = new WorkHandler(thread.getLooper());
        mainHandler = new MainHandler(Looper.getMainLooper());
        started = true;
        // Queued before launcher setup, so the worker handles the layout request first.
        workHandler.sendEmptyMessage(MSG_WHAT_LOAD_LAYOUT);
        // Assigned before its init message is sent, so the worker never handles that message with
        // a null controller.
        launcherController = new LauncherController(this);
        workHandler.sendEmptyMessage(MSG_WHAT_DO_LAUNCHER_INIT);

        //网络变化广播
        IntentFilter intentFilter = new IntentFilter("alvilin.intent.action.NETWORK_CHANGE");
        networkReceiver = new NetworkChangeReceiver(this);
        // Without a context, no broadcast receiver is registered.
        if (context != null) {
            context.registerReceiver(networkReceiver, intentFilter);
        }
        // Makes onLoginResult and onVipInfoChanged receive account changes.
        VideoAccountCenter.addAccountObserver(this);
    }

    public void requestVoucherRefresh(){
        // Valid only between init and release, because workHandler is null outside that span.
        workHandler.sendEmptyMessage(MSG_WHAT_LOAD_VOUCHER);
    }

    public boolean getEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setPageListener(MainPageListener pageListener){
        this.pageListener = pageListener;
        // Tab data that arrived before any page listener existed is replayed to the new listener.
        if(tabData != null){
            handleTabData(tabData);
        }
    }

    /**
     * 设置当前选中的首页标签位置.
     * @param index 选中标签索引.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    /**
     * 获取当前选中的首页标签位置.
     * @return 当前选中标签位置.
     */
    public int getSelectedIndex(){
        return selectedIndex;
    }

    @Override
    public void onLoginResult(boolean result, int errorCode) {
        // The null check and the send use the same reference, so a release that nulls workHandler
        // in between can't break the send.
        Handler handler = workHandler;
        if(handler == null){
            return;
        }
        if(result){
            handler.sendEmptyMessage(MSG_WHAT_LOAD_VOUCHER);
        }else{
            //退出登录时也要清空vip优惠券数目.
            voucherCount = 0;
            // The zeroed count is set before the load message is queued. The worker then checks
            // VIP status again and reports a count.
            Message.obtain(handler, MSG_WHAT_LOAD_VOUCHER, voucherCount).sendToTarget();
        }
    }

    @Override
    public void onVipInfoChanged(VipInfo vipInfo) {
        Handler handler = workHandler;
        if(handler == null){
            return;
        }
        // A null vipInfo is handled the same way as a logout.
        if(vipInfo != null) {
            handler.sendEmptyMessage(MSG_WHAT_LOAD_VOUCHER);
        }else{
            //退出登录时也要清空vip优惠券数目.
            voucherCount = 0;
            Message.obtain(handler, MSG_WHAT_LOAD_VOUCHER, voucherCount).sendToTarget();
        }
    }

    public void scheduleRefresh(){
        // Ignored before init, because workHandler doesn't exist yet.
        if (!started) {
            return;
        }
        // Removing pending layout messages first merges bursts of broadcasts. For example, three
        // reconnects before the worker runs lead to a single requestLayout.
        workHandler.removeMessages(MSG_WHAT_LOAD_LAYOUT);
        workHandler.sendEmptyMessage(MSG_WHAT_LOAD_LAYOUT);
    }

    /**
     * Tab listeners, voucher listeners and voucherCount are kept. Because started becomes false,
     * init can later start a new worker.
     */
    public void release(){
        if(stateListeners != null){
            stateListeners.clear();
        }
        stateListeners = null;
        if(networkReceiver != null && context != null){
            context.unregisterReceiver(networkReceiver);
        }
        this.pageListener = null;
        // Reset so that the next handleTabData after a fresh init preloads tab images again.
        this.tabsLoaded = false;
        this.imageLoader = null;
        this.tabData = null;
        this.started = false;
        if(moduleMap != null){
            moduleMap.clear();;
        }
        moduleMap = null;
        if(detailMap != null){
            detailMap.clear();
        }
        detailMap = null;
        if(mainHandler != null){
            // Dropping pending main-thread messages keeps listener callbacks from running after
            // release.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(workHandler != null){
            workHandler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the worker thread, and the nulled field makes later account
            // events return early.
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    public int getVoucherCount(){
        return voucherCount;
    }

    public void setVoucherCount(int count){
        this.voucherCount = count;
        // MainHandler reads the field, not msg.obj, so listeners get the count current at
        // delivery. Needs the mainHandler that init creates.
        Message.obtain(mainHandler, MSG_WHAT_RETURN_VOUCHER, voucherCount).sendToTarget();
    }

    public List<ModuleBean> getModules(String moduleId){
        if(moduleMap != null){
            // Null when the id is absent from the parsed map.
            return moduleMap.get(moduleId);
        }else{
            // If the asset can't be read, the map stays null, and the next call tries to parse it
            // again.
            loadModulesFromAssets();
            if(moduleMap != null){
                return moduleMap.get(moduleId);
            }
        }
        return null;
    }

    public List<ModuleDetailBean> getModuleDetails(String moduleId){
        if(detailMap != null){
            return detailMap.get(moduleId);
        }else{
            // Parses the item asset on first use, with the same retry when it can't be read.
            loadItemDetailsFromAssets();
            if(detailMap != null){
                return detailMap.get(moduleId);
            }
        }
        return null;
    }

    //private methods
    boolean isTabDataEmpty(ModuleResponse<PageData> data){
        // True when the response, its data or its tab list is null, or when the list has zero
        // tabs.
        if(data == null || data.getData() == null || data.getData().getTabs() == null || data.getData().getTabs().size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 移除状态为1的标签.
     */
    void filterTabs(ModuleResponse<PageData> data){
        if (data != null && data.getData() != null) {
            // Removes through the iterator, so the caller's own response loses its status-1 tabs.
            // The tab list must be non-null.
            Iterator<TabBean> iterator = data.getData().getTabs().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStatus() == 1) {
                    iterator.remove();
                }
            }
        }
    }

    private void requestLayout() {
        HttpUtil.HttpClient httpClient = HttpUtil.HttpClient.getInstance();
        if (TextUtils.isEmpty(layoutUrl)) {
            // Looked up only while layoutUrl is empty, so later refreshes reuse the same URL.
            layoutUrl = UrlParamsModel.getHttpUrl("metro_layout");
        }
        PreLoadTabCallback callback = new PreLoadTabCallback(this);
        // PreLoadTabCallback receives the HTTP result for this request.
        httpClient.requestUrl(layoutUrl, callback);

    }

    private void handleTabData(ModuleResponse<PageData> data) {
        if (data != null && data.getData() != null) {
            // Observers get the incoming response's id. The stored layoutId is overwritten only
            // after they have all run.
            String id = data.getData().getLayoutId();

            // Every tab observer drops the URLs it built for the old layout id.
            if(tabListeners != null){
                int len = tabListeners.size();
                for (int i = 0; i < len; i++) {
                    tabListeners.get(i).clearUrls(id);
                }
            }
            layoutId = data.getData().getLayoutId();
            // Saved so getLayoutId can fall back to it while the static field is empty.
            SerializeUtils.getDefaultInstance().writeString(KEY_TAB_LAYOUT_ID, layoutId);

            // For each type-1 tab, the tab id is used as an image URL and preloaded into the Glide
            // cache at high priority, without animation, with source data cached on disk.
            if (!tabsLoaded && data.getData().getTabs() != null) {
                for(int i = 0, count = data.getData().getTabs().size(); i < count; i++){
                    if(data.getData().getTabs().get(i).getType() == 1){
                        String url = data.getData().getTabs().get(i).getTabId();
                        if (imageLoader == null) {
                            imageLoader = new ImageLoadManager(new GlideImageLoader(context,
                                    new com.bumptech.glide.request.RequestOptions().priority(Priority.HIGH).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)));
                        }
                        imageLoader.getLoader().requestManager.load(url).apply(imageLoader.getLoader().getOptions()).preload();
                    }
                }
                tabsLoaded = true;
            }
            if(pageListener != null){
                pageListener.loadPages(data);
            }else{
                // With no page listener yet, nothing is delivered. setPageListener replays only
                // what tabData holds.
                Log.i(TAG, "in splash page now,waiting.....");
            }
        }
    }

    private static String readAsset(Context context, String name){
        try {
            // Any failure opening or reading the asset is logged and yields null.
            return StringUtil.getStringFromInputStream(context.getAssets().open(name, AssetManager.ACCESS_STREAMING));
        }catch (Exception e){
            LogUtil.i(TAG, "can't read asset file: "+name);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a body of {"data":"{\"tip\":\"hi\"}"} posts "hi" to the main thread, where each
     * state listener receives it. optString also accepts a nested object under "data". An empty
     * body or empty data posts nothing. A missing "tip" throws, and the exception is caught here.
     */
    void handleActivityInfo(String data){
        try{
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                String jsonData = json.optString("data");
                if (!TextUtils.isEmpty(jsonData)) {
                    json = new JSONObject(jsonData);
                    String tip = json.getString("tip");
                    // Needs mainHandler, which init creates.
                    Message.obtain(mainHandler, MSG_WHAT_LISTEN_EVENT, tip).sendToTarget();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadTabsFromAssets(){
        Gson g = new Gson();
        Type t = new TabTypeToken(this).getType();

        // A missing asset leaves tabData null.
        tabData = g.fromJson(readAsset(context, "home_page_tab.json"), t);
        // When disabled, the parsed data is still stored for setPageListener but is not sent.
        if(enabled){
            Message send = Message.obtain(mainHandler, MSG_WHAT_RETURN_DATA, tabData);
            send.sendToTarget();
        }
    }

    private void loadModulesFromAssets(){
        Gson g = new Gson();
        Type t = new ModuleTypeToken2(this).getType();

        // The whole file is one JSON map from module id to its list of modules.
        moduleMap = g.fromJson(readAsset(context, "home_page_module.json"), t);
    }

    private void loadItemDetailsFromAssets(){
        Gson g = new Gson();

        Type t = new DetailTypeToken(this).getType();
        detailMap = g.fromJson(readAsset(context, "home_page_item.json"), t);
    }

    private void queryVipVoucher(){
        VoucherCountFetcher countFetcher = new VoucherCountFetcher();
        countFetcher.setListener(this);
        // The count comes back through this controller, which is registered as the fetcher's
        // listener.
        countFetcher.queryVoucherUsage(context, "http://tv.video.qq.com/i-tvbin/pay/vip_query_voucher", VideoAccountCenter.getAccountType(), VideoAccountCenter.getOpenId(), VideoAccountCenter.getAccessToken(), VideoAccountCenter.getSessionKey(), VideoAccountCenter.getUserAvatar());
    }

    /**
     * Message codes are shared by both handlers: WorkHandler handles 2, 3, 5 and 6, and
     * MainHandler handles 1, 4 and 7.
     */
    private static final int MSG_WHAT_LOAD_LAYOUT = 3;

    private static final int MSG_WHAT_RETURN_DATA = 1;

    /**
     * Makes the worker parse tabs, modules and item details from assets, replacing the cached
     * maps.
     */
    private static final int MSG_WHAT_LOAD_MODULE = 2;

    private static final int MSG_WHAT_DO_LAUNCHER_INIT = 5;

    /**
     * 加载vip优惠券消息
     */
    private static final int MSG_WHAT_LOAD_VOUCHER = 6;

    private static final int MSG_WHAT_LISTEN_EVENT = 4;

    /**
     * 返回vip优惠券数目消息
     */
    private static final int MSG_WHAT_RETURN_VOUCHER = 7;

    /**
     * Runs on the worker thread and ignores codes it doesn't handle.
     */
    private class WorkHandler extends Handler{

        WorkHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_WHAT_LOAD_LAYOUT:
                    requestLayout();
                    break;
                case MSG_WHAT_LOAD_MODULE:
                    loadTabsFromAssets();
                    loadModulesFromAssets();
                    loadItemDetailsFromAssets();
                    break;
                case MSG_WHAT_DO_LAUNCHER_INIT:
                    launcherController.init();
                    break;
                case MSG_WHAT_LOAD_VOUCHER:
                    // Non-VIP accounts skip the query and report zero, which still reaches voucher
                    // listeners through setVoucherCount.
                    if(VideoAccountCenter.isVipAccount2()){
                        queryVipVoucher();
                    }else{
                        setVoucherCount(0);
                    }
                    break;

            }
        }
    }

    private class MainHandler extends Handler{

        MainHandler(Looper looper){
            super(looper);
        }



        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_WHAT_RETURN_DATA:
                    // Only tab responses are sent with this code, so the cast holds.
                    handleTabData((ModuleResponse<PageData>)msg.obj);
                    break;
                case MSG_WHAT_LISTEN_EVENT:
                    String event = (String)msg.obj;
                    if(stateListeners != null){
                        int len = stateListeners.size();
                        // Each registered StateListener is cast to VipChargeController, so only
                        // that type may be registered.
                        for(int i = 0; i < len; i ++){
                            ((VipChargeController) stateListeners.get(i)).onListenerEvent(event);
                        }
                    }
                    break;
                case MSG_WHAT_RETURN_VOUCHER:
                    if(voucherListeners != null){
                        int len = voucherListeners.size();
                        for(int i = 0;i < len; i++){
                            // Every listener receives the field's current value.
                            voucherListeners.get(i).onVoucherCountChangeListener(voucherCount);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }



}
