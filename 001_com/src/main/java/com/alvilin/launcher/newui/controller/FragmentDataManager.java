/*
 * Keeps each launcher tab's module list and moves network results onto one worker thread. The
 * public post* methods turn calls into messages (301 tab load, 304 app event, 305 modules loaded,
 * 306 module detail) that WorkHandler handles one at a time on the FragmentWorkerThread looper;
 * the constructor queues 303 first, so local apps load before any tab. Each tab's TabState is
 * created on first use and holds the module list, the time it was loaded, its mode, the queues of
 * module ids still to fetch and a failure count for each module. Composite templates are split
 * into halves when a tab's modules arrive, and processQueue fetches details one id at a time, each
 * result filling, splitting or removing entries and then starting the next fetch. Changes reach
 * the UI through FragmentCallback, from the caller's thread for a cached tab and from the worker
 * thread otherwise.
 */
package com.alvilin.launcher.newui.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.template.TemplateConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * launcher 不同tab数据管理的分发中心
 *
 */
public class FragmentDataManager
        implements NewDataController.TabListener, AddAppController.AddAppListener {
    /**
     * Started in the constructor and quit in destroy; every WorkHandler message runs on it.
     */
    private HandlerThread workerThread = new HandlerThread("FragmentWorkerThread");
    /**
     * Set by switchTab; setExtraModules and appendModules act only on this tab.
     */
    private String currentTabId;
    private String currentTabName;
    /**
     * Read and written from both the caller's thread and the worker thread, so it is wrapped;
     * getTabState also locks on it so that its check and put happen together.
     */
    private Map<String, TabState> tabStates = Collections.synchronizedMap(new HashMap<String, TabState>());

    /**
     * Extra modules appended after the header modules of a tab in app mode (mode 1); they are kept
     * here so that a later load of the tab appends them too.
     */
    private List<ModuleBean> extraModules;
    private AddAppController dataFetcher;
    private Handler workHandler;
    private NewDataController tabLoader;

    /**
     * Only the most recent tab call and the most recent module call are kept, each new request
     * overwriting the last, so cancelPendingCalls can reach only those two.
     */
    private retrofit2.Call<ResponseBody> pendingTabCall;
    private retrofit2.Call<ResponseBody> pendingModuleCall;

    /**
     * onFragmentDataResponse hands over a whole tab, update redraws one index, insert adds
     * modules, and remove drops num entries starting at index.
     */
    public interface FragmentCallback {
        void onFragmentDataResponse(String tabName, String tabId, BaseModuleBean moduleBean);

        void onFragmentUpdateTemplate(String tabName, String tabId, int index);

        void onFragmentInsertTemplate(String tabName, String tabId, List<ModuleBean> moduleBeans);

        void onFragmentRemoveTemplate(String tabName, String tabId, int index, int num);
    }

    private FragmentCallback callback;

    /**
     * The order matters: the thread must be started before getLooper can return its looper, and
     * the handler must exist before message 303 is sent.
     */
    public FragmentDataManager() {
        workerThread.start();
        dataFetcher = new AddAppController();
        dataFetcher.setListener(this);
        workHandler = new WorkHandler(workerThread.getLooper());
        tabLoader = new NewDataController(this);
        workHandler.sendEmptyMessage(303);
    }

    /**
     * The 150 ms delay leaves a window in which cancelPendingCalls can remove a queued 301 before
     * the tab request starts.
     */
    private void postTabSwitch(String tabName, String tabId) {
        Message msg = workHandler.obtainMessage();
        msg.what = 301;
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", tabName);
        bundle.putString("tab_id", tabId);
        msg.setData(bundle);
        workHandler.sendMessageDelayed(msg, 150);
    }

    /**
     * A cached tab with at least one module is handed to the callback at once on the caller's
     * thread; an empty, missing or stale tab is loaded again through a delayed 301.
     */
    public void requestData(String tabName, String tabId) {
        boolean hasCache = false;
        TabState tabState = getTabState(tabId);
        if (tabState != null && tabState.moduleBean != null
                && tabState.moduleBean.getList() != null && tabState.moduleBean.getList().size() > 0) {
            hasCache = true;
        }

        if (hasCache) {
            long timeStamp;
            boolean needRefresh = false;
            if (tabState != null) {
                timeStamp = tabState.getTimestamp();
                // A timestamp of 0 means the tab was never loaded, and it counts as fresh. A list
                // loaded 44 minutes ago is served from the cache, while one loaded exactly
                // 2,700,000 ms ago is refetched, because the test is >=.
                if (timeStamp != 0) {
                    // 缓存超过 45 分钟则重新请求
                    if ((System.currentTimeMillis() - timeStamp) >= 2700000L) {
                        needRefresh = true;
                    }
                }
            }

            if (needRefresh) {
                // Dropping the bean makes the tab count as uncached, so a request made before the
                // reload finishes posts another load.
                tabState.moduleBean = null;
                postTabSwitch(tabName, tabId);
            } else {
                String tabNameTemp = tabState.moduleBean.getTabName();
                String tabIdTemp = tabState.moduleBean.getTabId();
                BaseModuleBean moduleBeanTemp = tabState.moduleBean;
                if (callback != null)
                    callback.onFragmentDataResponse(tabNameTemp, tabIdTemp, moduleBeanTemp);
            }
        } else {
            postTabSwitch(tabName, tabId);
        }
    }

    /**
     * processQueue runs only for a tab whose state is 1, so pausing the old tab stops its detail
     * chain. The new tab's state is created here if it does not exist.
     */
    public void switchTab(String tabName, String tabId) {
        // 0: 暂停, 1: 恢复
        getTabState(currentTabId).setState(0);
        currentTabId = tabId;
        currentTabName = tabName;
        getTabState(currentTabId).setState(1);
    }

    /**
     * Forgets every tab's modules and queues, for a new tab layout.
     */
    public void clearState() {
        // A later getTabState creates empty states again, so each tab is refetched on its next
        // request.
        tabStates.clear();
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Split halves keep their title only on the first half, so an untitled item that has a parent
     * template borrows the title of the item before it. For example, the second half at index 5
     * takes the title at index 4; at index 0 the item falls back to itself.
     */
    public String getItemHeadline(String currentTabId, int index) {
        TabState tabState = getTabState(currentTabId);
        if (tabState != null) {
            ModuleBean item = tabState.moduleBean.getList().get(index);
            if (item != null && StringUtil.isEmpty(item.getTitle())) {
                if (!StringUtil.isEmpty(item.getParentTemplateId())) {
                    List<ModuleBean> tmp = tabState.moduleBean.getList();
                    int tempIndex = index - 1;
                    item = tmp.get(tempIndex < 0 ? index : tempIndex);
                }
                LogUtil.d("FragmentSaveInstance", "getStaticItem: index -> " + index + " ,headline -> " + item.getTitle());
            }

            return item.getTitle();
        }
        return null;
    }

    /**
     * The loader is stopped and the calls cancelled before the queued messages are cleared and the
     * thread quits, so no late result is posted back into the handler while it is shutting down.
     */
    public void destroy() {
        if (tabLoader != null)
            tabLoader.destroy();
        cancelPendingCalls();
        if (workHandler != null)
            workHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        if (tabStates != null)
            tabStates.clear();
    }

    /**
     * Runs on the worker thread; a missing key becomes "", and the returned call is kept so that
     * it can be cancelled.
     */
    private void handleTabSwitch(Message msg) {
        if (null != msg) {
            Bundle data = msg.getData();
            String tabName = data.getString("tab_name", "");
            String tabId = data.getString("tab_id", "");
            pendingTabCall = tabLoader.loadTabs(tabName, tabId);
        }
    }

    /**
     * Runs on the worker thread. Hidden modules are dropped, and a module with the app-mode
     * template id is not kept but switches the tab to mode 1. The two composite template kinds are
     * replaced by their split halves. The callback fires even when the bean or its list is null.
     */
    private void onModulesLoaded(String tabId, String tabName, BaseModuleBean moduleBean) {
        if (moduleBean != null && moduleBean.getList() != null) {
            TabState tabState = getTabState(tabId);
            Iterator<ModuleBean> iterator = moduleBean.getList().iterator();
            List<ModuleBean> tempList = new ArrayList<>();
            while (iterator.hasNext()) {
                ModuleBean module = iterator.next();
                if (module.getHide() == 1) {
                    continue;
                }
                if (module.getTemplateId().equals("58a1afa2a35d4ccda991be9817acc87b")) {
                    // 应用模式
                    tabState.setMode(1);
                } else {
                    if (module.getTemplateId().equals("69f406d9bb1f4e54b8c4d48cce12a56a")) {
                        // The boundaries {0,2,8} give two halves, covering items 0–2 and items
                        // 2–8, each with its own template id.
                        module.setCombinationArray(new int[]{0, 2, 8});
                        module.setCombinationTemplate(new String[]{"0325575f827f432088573981cb6fc565", "67acb20b2ffe45ec85d5e45ca7b2d625"});
                        List<ModuleBean> splitModuleList = splitModule(module);
                        // Inserting at tempList.size() adds the halves at the end, so the server's
                        // order is kept.
                        tempList.addAll(tempList.size(), splitModuleList);
                    } else if (module.getTemplateId().equals("53389e65be90421b8b1ba2e8f80fe1d4")) {
                        // The boundaries {0,3,6} give two halves of three items each, and both
                        // halves use the same template id.
                        module.setCombinationArray(new int[]{0, 3, 6});
                        module.setCombinationTemplate(new String[]{"524c8cf9b658459189e37226cd6dd38d", "524c8cf9b658459189e37226cd6dd38d"});
                        List<ModuleBean> splitModuleList = splitModule(module);
                        tempList.addAll(tempList.size(), splitModuleList);
                    } else {
                        tempList.add(module);
                    }
                }
            }

            if (tabState.getMode() == 1) {
                // The header count is the number of server modules kept, taken before the extras
                // are added; setExtraModules and appendModules later cut the list back to this
                // length.
                tabState.setHeaderCount(tempList.size());
                if (extraModules != null)
                    tempList.addAll(extraModules);
            }
            moduleBean.setList(tempList);
            // This is the stamp that requestData compares against its 45-minute limit.
            tabState.setTimestamp(System.currentTimeMillis());
            tabState.moduleBean = moduleBean;
            tabState.markLoaded();
            tabStates.put(tabId, tabState);
        }

        if (callback != null)
            callback.onFragmentDataResponse(tabName, tabId, moduleBean);
    }

    /**
     * Hands the result to the worker thread; the bean travels in the Bundle as a Parcelable under
     * "module".
     */
    public void postModulesLoaded(String tabName, String tabId, BaseModuleBean moduleBean) {
        Message message = workHandler.obtainMessage();
        message.what = 305;
        Bundle bundle = new Bundle();
        bundle.putParcelable("module", moduleBean);
        bundle.putString("tab_name", tabName);
        bundle.putString("tab_id", tabId);
        message.setData(bundle);
        workHandler.sendMessage(message);
    }

    /**
     * Makes one sub-module per template id, with half i covering items counts[i] to counts[i+1],
     * so the boundary array must be one entry longer than the template id array. Only the first
     * half carries the title.
     */
    private List<ModuleBean> splitModule(ModuleBean moduleBean) {
        List<ModuleBean> moduleBeans = new ArrayList<>();
        int[] counts = moduleBean.getCombinationArray();
        String[] templateIds = moduleBean.getCombinationTemplate();
        int size = moduleBean.getCombinationTemplate().length;

        for (int i = 0; i < size; i++) {
            if (i == 0) {
                moduleBeans.add(buildSubModule(moduleBean, counts[i], counts[i + 1], templateIds[i], true));
            } else {
                moduleBeans.add(buildSubModule(moduleBean, counts[i], counts[i + 1], templateIds[i], false));
            }
        }
        return moduleBeans;
    }

    /**
     * After tabState.reset(), processQueue starts the detail chain, but only if this tab is
     * active.
     */
    public void refreshTab(String tabName, String tabId) {
        TabState tabState = getTabState(tabId);
        tabState.reset();
        processQueue(tabState);
    }

    /**
     * A true resetCount sets every module's failure count to 0 first. Changing the value of a key
     * that already exists while looping over keySet does not change the map's structure, so the
     * loop can do it safely.
     */
    public void refreshTabAndReset(String tabName, String tabId, boolean resetCount) {
        TabState tabState = getTabState(tabId);
        if (resetCount) {
            Map<String, Integer> counts = tabState.getCounts();
            Set<String> keys = counts.keySet();
            for (String key : keys) {
                counts.put(key, 0);
            }
        }
        tabState.reset();
        processQueue(tabState);
    }

    /**
     * Starts a single detail request at a time; the next one starts when handleModuleDetail
     * finishes with this result. An empty pending queue is refilled from the initial queue and
     * tried again. Ids starting with "local_app_" are skipped without any network request, with
     * one recursive call for each skipped id.
     */
    private void processQueue(TabState tabState) {
        if (tabState.getState() == 1) {
            Queue<String> queue = tabState.getPendingQueue();
            if (queue != null) {
                if (queue.isEmpty()) {
                    Queue<String> initialQueue = tabState.getInitialQueue();
                    if (initialQueue != null) {
                        tabState.setPendingQueue(initialQueue);
                        processQueue(tabState);
                    }
                } else {
                    String moduleUuid = queue.poll();
                    if (moduleUuid.startsWith("local_app_")) {
                        processQueue(tabState);
                    } else {
                        String tabNameTemp = tabState.moduleBean.getTabName();
                        String tabId = tabState.moduleBean.getTabId();
                        pendingModuleCall = tabLoader.loadModules(tabNameTemp, tabId, moduleUuid);
                    }
                }
            }
        }
    }

    /**
     * Parses the first item's fieldExtra3 as a JSON list. When it holds exactly three entries, the
     * first item takes the image of entry 0, and entries 1 and 2 are inserted right after it: [A,
     * B] becomes [A, e1, e2, B]. A parse error is printed, and the list stays as it was.
     */
    private void applyDetailTemplate(List<ModuleDetailBean> moduleBeans) {
        if (moduleBeans == null && moduleBeans.size() < 3) {
            return;
        }

        ModuleDetailBean temp = moduleBeans.get(0);
        try {
            Gson gson = new Gson();
            // ModuleTypeToken supplies the generic Type that Gson needs to build a list of
            // ModuleDetailBean.
            Type type = new ModuleTypeToken(this).getType();
            List<ModuleDetailBean> list = gson.fromJson(temp.getFieldExtra3(), type);
            if (null != list && list.size() == 3) {
                temp.setFieldExtra2(null);
                temp.setFieldExtra3(null);
                moduleBeans.get(0).setImage(list.get(0).getImage());
                moduleBeans.add(1, list.get(1));
                moduleBeans.add(2, list.get(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送modulesUUID加载完毕的消息
     * @param tabName
     * @param tabId
     * @param moduleId
     * @param moduleBeans
     * @param severError
     */
    public void postModuleDetail(String tabName,  String tabId, String moduleId, List<ModuleDetailBean> moduleBeans, boolean severError) {
        // The list must be an ArrayList or null, because of the cast below.
        Message msg = workHandler.obtainMessage();
        msg.what = 306;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("module_key", (ArrayList<? extends Parcelable>) moduleBeans);
        bundle.putString("tab_name", tabName);
        bundle.putString("tab_id", tabId);
        bundle.putString("module_id", moduleId);
        bundle.putBoolean("sever_error", severError);
        msg.setData(bundle);
        workHandler.sendMessage(msg);
    }

    /**
     * Module ids and module entries sit at the same positions, because removeModule removes from
     * both together. When an id appears at two positions, the tab holds a split pair, and a full
     * detail list is divided between the two halves. A missing list, or an id the tab does not
     * know, counts as a failure for that id. Every path that completes ends by starting the next
     * fetch.
     */
    private void handleModuleDetail(String tabName,  String tabId, String moduleId, List moduleIds) {
        try {
            TabState tabState = getTabState(tabId);
            if (moduleIds != null && tabState.getModuleIds().contains(moduleId)) {
                int index = tabState.getModuleIds().indexOf(moduleId);
                int lastIndex = tabState.getModuleIds().lastIndexOf(moduleId);
                if (index != lastIndex) {
                    ModuleBean moduleBean = tabState.moduleBean.getList().get(index);
                    if (moduleBean.getParentTemplateId().equals("69f406d9bb1f4e54b8c4d48cce12a56a")) {
                        if (moduleIds.size() == 8) {
                            // The sub-lists 0–2 and 2–8 match the split boundaries {0,2,8} set in
                            // onModulesLoaded.
                            getTabState(tabId).moduleBean.getList().get(index).setList(moduleIds.subList(0, 2));
                            getTabState(tabId).moduleBean.getList().get(lastIndex).setList(moduleIds.subList(2, 8));
                            if (callback != null)
                                callback.onFragmentUpdateTemplate(tabName, tabId, index);
                            if (callback != null)
                                callback.onFragmentUpdateTemplate(tabName, tabId, lastIndex);
                        } else {
                            // splitModule adds the halves one after the other, so once the first
                            // is removed the second moves to index, and removing at index again
                            // drops it.
                            removeModule(tabState, tabName, tabId, index);
                            removeModule(tabState, tabName, tabId, index);
                        }
                    } else if (moduleBean.getParentTemplateId().equals("53389e65be90421b8b1ba2e8f80fe1d4")) {
                        if (moduleIds.size() == 6) {
                            getTabState(tabId).moduleBean.getList().get(index).setList(moduleIds.subList(0, 3));
                            getTabState(tabId).moduleBean.getList().get(lastIndex).setList(moduleIds.subList(3, 6));
                            if (callback != null)
                                callback.onFragmentUpdateTemplate(tabName, tabId, index);
                            if (callback != null)
                                callback.onFragmentUpdateTemplate(tabName, tabId, lastIndex);
                        } else {
                            removeModule(tabState, tabName, tabId, index);
                            removeModule(tabState, tabName, tabId, index);
                        }
                    } else {
                        removeModule(tabState, tabName, tabId, index);
                        removeModule(tabState, tabName, tabId, index);
                    }
                    // The polled id is dropped if it is this module or already has a failure
                    // count; otherwise it goes back to the end of the queue.
                    String moduleUuid = tabState.getPendingQueue().poll();
                    if (moduleUuid != null) {
                        if (!moduleUuid.equals(moduleId)) {
                            if (tabState.getCounts() == null || !tabState.getCounts().containsKey(moduleUuid))
                                tabState.getPendingQueue().add(moduleUuid);
                        }
                    }
                } else {
                    ModuleBean module = tabState.moduleBean.getList().get(index);
                    if (isTemplateComplete(module, moduleIds)) {
                        // For this template, the extra entries packed into the first detail are
                        // expanded before the list is stored.
                        if (module.getTemplateId().equals("0a86f7cd14b544ad93cd4c64351f7b33"))
                            applyDetailTemplate(moduleIds);
                        tabState.moduleBean.getList().get(index).setList(moduleIds);
                        if (callback != null)
                            callback.onFragmentUpdateTemplate(tabName, tabId, index);
                    } else {
                        removeModule(tabState, tabName, tabId, index);
                    }
                }
                // A successful result clears the module's failure count.
                if (tabState.getCounts().containsKey(moduleId)) {
                    tabState.getCounts().remove(moduleId);
                }
            } else {
                // The first failure records 0, and each later failure adds 1.
                if (tabState.getCounts().containsKey(moduleId)) {
                    int count = tabState.getCounts().get(moduleId);
                    tabState.getCounts().put(moduleId, count + 1);
                } else {
                    tabState.getCounts().put(moduleId, 0);
                }
            }
            // An exception anywhere above is printed, and this call is then skipped.
            processQueue(getTabState(tabId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除模块
     *
     * @param tabState
     * @param tabName
     * @param tabId
     * @param position
     */
    private void removeModule(TabState tabState, String tabName, String tabId, int position) {
        // Removing the same position from both lists keeps them aligned, and the UI is told that
        // one entry went at that position.
        tabState.getModuleIds().remove(position);
        getTabState(tabId).moduleBean.getList().remove(position);
        if (callback != null)
            callback.onFragmentRemoveTemplate(tabName, tabId, position, 1);
    }

    /**
     * 判断当前模版数据是否补充完整
     */
    public boolean isTemplateComplete(ModuleBean moduleBean, List<ModuleDetailBean> moduleBeans) {
        // TemplateConfig.templateSizes gives the expected number of items for each template id.
        // For the ids tested first, any count up to the expected size is enough; every other id
        // needs the exact count, and an id missing from the map is rejected. With an expected size
        // of 6 and 4 details, a listed id passes and any other id fails. A null list always fails.
        if (moduleBeans != null) {
            if (moduleBean.getTemplateId().equals("1374a49ec791416f8f4505dd249d0456")) {
                int count = TemplateConfig.templateSizes.get(moduleBean.getTemplateId());
                if (count >= moduleBeans.size()) {
                    return true;
                }
            }
            //以下几个特殊
            if ((moduleBean.getTemplateId().equals("4c9d48c918f44c7cb8dd6a490a53de06")
                    || moduleBean.getTemplateId().equals("a57e9bb7dc2b4f249763e946db205b00")
                    || moduleBean.getTemplateId().equals("11cf90aad92649c4830e40138193d50f")
                    || moduleBean.getTemplateId().equals("177a8b6ec0704e37b787905dce668a7a")
                    || moduleBean.getTemplateId().equals("2b1aa0fae71e47dc8cd5d44bbb54b04f")
                    || moduleBean.getTemplateId().equals("a3fff336abac4702a8cf2853d3360338")
                    || moduleBean.getTemplateId().equals("3f0fa7c685314d19a6b1930c7659eba8")
                    || moduleBean.getTemplateId().equals("fba3ea81bb3144e98ebccc200cda9416")
                    || moduleBean.getTemplateId().equals("58a1afa2a35d4ccda991be9817acc87b"))) {
                int count = TemplateConfig.templateSizes.get(moduleBean.getTemplateId());
                if (count >= moduleBeans.size()) {
                    return true;
                }
            }

            //如果该id不存在返回空，表示该模块还原数据无法解析成功
            if (TemplateConfig.templateSizes.get(moduleBean.getTemplateId()) == null) {
                Log.e("FragmentSaveInstance", "the templateId is invalid ,check it !!!!");
                return false;
            }

            int count = TemplateConfig.templateSizes.get(moduleBean.getTemplateId());
            if (count == moduleBeans.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each half keeps the parent's module id, which is why handleModuleDetail finds the id at two
     * positions. The parent template id is stored so that later code can tell which kind of split
     * the half came from.
     */
    private ModuleBean buildSubModule(ModuleBean moduleBean, int startIndex, int endIndex, String templateId, boolean exportTitle) {
        ModuleBean subModule = new ModuleBean();
        subModule.setTemplateId(templateId);
        subModule.setModuleId(moduleBean.getModuleId());
        subModule.setParentTemplateId(moduleBean.getTemplateId());
        if (exportTitle) {
            subModule.setTitle(moduleBean.getTitle());
        }
        // A parent with fewer items than the split leaves the halves to the detail request.
        if (moduleBean.getList() != null && moduleBean.getList().size() >= endIndex) {
            // subList gives a view backed by the parent's list, not a copy.
            List list = moduleBean.getList().subList(startIndex, endIndex);
            subModule.setList(list);
        }
        return subModule;
    }

    /**
     * Acts only when the current tab is in app mode. The UI is told that everything after the
     * header was removed; for example, with 4 headers and 10 entries, that is 6 entries removed at
     * position 4. Then the new modules are placed after the header and reported as inserted.
     */
    public void setExtraModules(List<ModuleBean> moduleBeans) {
        extraModules = moduleBeans;
        TabState tabState = tabStates.get(currentTabId);
        if (tabState != null && tabState.getMode() == 1) {
            int count = tabState.getHeaderCount();
            List<ModuleBean> list = tabState.moduleBean.getList();
            List copy = list.subList(0, count);
            int position = copy.size();
            int itemCount = list.size() - copy.size();
            if (callback != null)
                callback.onFragmentRemoveTemplate(currentTabName, currentTabId, position, itemCount);
            copy.addAll(moduleBeans);

            tabState.moduleBean.setList(copy);
            if (callback != null)
                callback.onFragmentInsertTemplate(currentTabName, currentTabId, moduleBeans);
        }
    }

    /**
     * Cuts the current tab back to its header and adds mModules. With expand set, only the last
     * module is reported as inserted; otherwise the last index is reported as updated.
     */
    public void appendModules(final int pos, final boolean expand, List<ModuleBean> mModules) {
        extraModules = mModules;
        TabState tabState = tabStates.get(currentTabId);
        if (tabState != null && tabState.getMode() == 1) {
            int count = tabState.getHeaderCount();
            List<ModuleBean> list = tabState.moduleBean.getList();
            List copy = list.subList(0, count);
            copy.addAll(mModules);
            tabState.moduleBean.setList(copy);
            if (expand) {
                // For 5 modules, startPos is 4 and endPos is 5, so only the last module is picked.
                // It is copied into a new ArrayList so the callback gets its own list rather than
                // a view.
                int startPos = mModules.size() - 1;
                int endPos = startPos + 1;
                List subModules = mModules.subList(startPos, endPos);
                final ArrayList<ModuleBean> listCopy = new ArrayList<>();
                for (int ii = 0; ii < subModules.size(); ++ii) {
                    listCopy.add((ModuleBean) subModules.get(ii));
                }
                notifyTemplateInserted(currentTabName, currentTabId, listCopy);
            } else {
                int index = tabState.moduleBean.getList().size() - 1;
                notifyTemplateUpdated(currentTabName, currentTabId, index);
            }
        }
    }

    /* ----------------- app 处理 -------------------*/
    public void postAppInfo(int eventMode, AppItemInfo appInfo) {
        // Forwards an app event to the worker thread, where dataFetcher.onAppEvent handles it.
        Message msg = workHandler.obtainMessage();
        msg.what = 304;
        Bundle bundle = new Bundle();
        bundle.putInt("app_mode", eventMode);
        bundle.putParcelable("app_info", appInfo);
        msg.setData(bundle);
        workHandler.sendMessage(msg);
    }

    /**
     * Removes any tab switch that is still waiting in the queue, and cancels the last tab call and
     * the last module call.
     */
    public void cancelPendingCalls() {
        if (workHandler != null) {
            workHandler.removeMessages(301);
        }
        if (pendingTabCall != null) {
            pendingTabCall.cancel();
        }

        if (pendingModuleCall != null) {
            pendingModuleCall.cancel();
        }
    }

    /**
     * Runs every message in order on the worker thread, so these steps never overlap one another.
     */
    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 303:
                    dataFetcher.loadLocalApps();
                    break;
                case 301:
                    handleTabSwitch(msg);
                    break;
                case 305:
                    final Bundle bundle = msg.getData();
                    final String tabId = bundle.getString("tab_id");
                    final String tabName = bundle.getString("tab_name");
                    final BaseModuleBean moduleBean = bundle.getParcelable("module");
                    onModulesLoaded(tabId, tabName, moduleBean);
                    break;
                case 306:
                    final Bundle detailBundle = msg.getData();
                    final String detailTabId = detailBundle.getString("tab_id");
                    final String detailTabName = detailBundle.getString("tab_name");
                    final String moduleId = detailBundle.getString("module_id");
                    final boolean severError = detailBundle.getBoolean("sever_error");
                    // The list is null if none was put in the Bundle; handleModuleDetail treats a
                    // null list as a failure.
                    final ArrayList<ModuleDetailBean> moduleBeans = detailBundle.getParcelableArrayList("module_key");
                    handleModuleDetail(detailTabName, detailTabId, moduleId, moduleBeans);
                    break;
                case 304:
                    final Bundle appInfoBundle = msg.getData();
                    final int eventMode = appInfoBundle.getInt("app_mode");
                    final AppItemInfo appInfo = appInfoBundle.getParcelable("app_info");
                    dataFetcher.onAppEvent(eventMode, appInfo);
                    break;
            }
        }
    }

    /* ----------- 私有方法集 ----------- */
    private TabState getTabState(String tabName) {
        // Callers pass a tab id. A missing entry is created empty under the lock, so the method
        // never returns null, even for a null key, which HashMap allows.
        synchronized (tabStates) {
            if (!tabStates.containsKey(tabName)) {
                tabStates.put(tabName, new TabState());
            }
            return tabStates.get(tabName);
        }
    }

    /**
     * Both helpers do nothing when no callback is set.
     */
    private void notifyTemplateUpdated(String tabName, String tabId, int index) {
        if (callback != null)
            callback.onFragmentUpdateTemplate(tabName, tabId, index);
    }

    private void notifyTemplateInserted(String tabName, String tabId, List<ModuleBean> moduleBeans) {
        if (callback != null)
            callback.onFragmentInsertTemplate(tabName, tabId, moduleBeans);
    }
}
