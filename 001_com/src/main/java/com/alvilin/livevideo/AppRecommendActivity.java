/*
 * Shows a grid of apps the user can bind, made from recommendations fetched from the server merged
 * with launchable apps installed on the device. onCreate lays out the grid and sends the request,
 * and onResponse passes the reply to onGetAppData, which parses the JSON and calls
 * getAllowedAppInfo. Any failure goes through responseError instead, which builds the list from
 * installed apps only. Both paths post MSG_UPDATE_LIST_VIEW, carrying the finished list, to
 * mHandler. Clicking an item asks the backend to bind that app and closes the screen on success.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.widget.BaseGridView;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.adapter.holder.AppRecommendAdapter;
import com.alvilin.livevideo.widget.AppRecommendItemView;

import shared.util.text.helper.LogHelper;
import app.display.scale.ScaleUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own grid click and selection listener and its own request listener, so every
 * callback runs against this instance's fields.
 */
public class AppRecommendActivity extends AlvilinActivity implements AdapterView.OnItemClickListener,
        OnRequestListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "AppRecommendActivity";
    
    private static final int MSG_UPDATE_LIST_VIEW = 0x100;
    private static final int MSG_DOWNLOAD_SUCCESS = 0x101;
    private static final int MSG_DOWNLOAD_FAIL = 0x102;
    private static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 0x103;
    
    private static final int ERROR_CODE_SERVER_NO_RESPONSE = 513;
    private static final int ERROR_CODE_SERVER_DATA_ERROR = 514;

    BaseGridView mAppGridView;
    ImageView mLoadingView;
    AppRecommendAdapter mAppGridAdapter;
    
    List<AppItemInfo> mItemsList;

    /**
     * Requests sent but not yet answered. onResponse removes each one, and onDestroy marks the
     * rest invalid and then sets the field to null, after which recordRequest adds nothing.
     */
    private List<Request> mRequests = new ArrayList<Request>();
    
    /**
     * The item view that was last highlighted; both selection callbacks switch it off before
     * anything new is shown.
     */
    AppRecommendItemView lastSelection = null;
    
    /**
     * Receives MSG_UPDATE_LIST_VIEW with the final app list as its obj, and also runs the
     * selection tasks posted from onItemSelected and onNothingSelected.
     */
    private Handler mHandler = new AppRecommendHandler(this);

    /**
     * filter
     * 
     * @param appTitle
     *            of the app.
     * @param packageName
     *            of the app
     * @param recommendInfo
     *            data info
     * @return flag
     */
    private boolean filterRecommendApp(String appTitle, String packageName, AppItemInfo recommendInfo) {
        // 以包名是否相同作为判断标准
        if (StringUtil.isNotEmpty(recommendInfo.packageName) && recommendInfo.packageName.equals(packageName)) {
            // Reached when the server item names exactly this package. An empty or different
            // package falls through to the title check, so a recommendation without a package
            // still matches an installed app whose launcher label equals its title exactly.
            return true;
        }
        // 包名不相同的情况，看title是否相同,若相同，则认为两者相同。
        return StringUtil.isNotEmpty(recommendInfo.title) && recommendInfo.title.equals(appTitle);
    }
    

    /**
     * 
     * 获取允许的安装包信息 .
     *
     * @param context
     *            of the application
     * @param recommendAppList
     *            recommend list from cms
     * @return all app list to show, recommend apps together with local apps
     */
    private List<AppItemInfo> getAllowedAppInfo(Context context,
            List<AppItemInfo> recommendAppList) {
        // Each MAIN activity in the launcher category becomes one candidate, so only apps the user
        // can open from a launcher are considered.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        
        //mark all the app info from cms
        if (recommendAppList != null) {
            // Every server item is flagged recommended before merging, which changes the caller's
            // list in place. Items later matched to installed apps keep the flag, which sets them
            // apart from purely local items.
            for (AppItemInfo app : recommendAppList) {
                app.recommended = true;
            }
        }
        
        // With no launcher activities, the server list is returned as it is, without the bound-app
        // filter, and it is null if the caller passed null.
        if (apps == null || apps.size() == 0) {
            LogUtil.w(TAG, "get empty activity list!");
            return recommendAppList;
        }
        
        // A working copy used only for matching. A matched server item is removed from it so that
        // no later installed app can claim it, while the same object stays in recommendAppList and
        // is updated in place.
        List<AppItemInfo> cmsAppList = new ArrayList<AppItemInfo>();
        
        //create a new list
        if (recommendAppList != null) {
            cmsAppList.addAll(recommendAppList);
        }
        
        
        List<AppItemInfo> localAppList = new ArrayList<AppItemInfo>();
        
        for (ResolveInfo app : apps) {
            if (app.activityInfo == null) {
                LogUtil.e(TAG, "Error occurs for get activity list!");
                continue;
            }
            ApplicationInfo appInfo = app.activityInfo.applicationInfo;

            // get app lauch label
            String appLable = null;
            // Falls back to the activity class name when no label can be loaded.
            CharSequence cs = app.loadLabel(pm);
            if (cs != null) {
                appLable = cs.toString();
            } else {
                appLable = app.activityInfo.name;
            }
            // Skips system apps that were never updated, and this app itself, comparing package
            // names without regard to case.
            if (filterIsSystemApp(appInfo)
                    || appInfo.packageName.equalsIgnoreCase(this.getPackageName())) {
                LogHelper.appendAndLog(LogHelper.buildMessage("-----ignore app:", appLable, ". pack:"),
                        appInfo.packageName, TAG);
            } else {
                LogHelper.appendAndLog(LogHelper.buildMessage(">>>>local app:", appLable, ". pack:"),
                        appInfo.packageName, TAG);
                
                // get app icon
                Drawable appIcon = app.activityInfo.loadIcon(pm);
                
                //try to find from the recommend apps from cms
                AppItemInfo removedItem = null;
                // The first server item that matches wins, and the break right after the removal
                // ends the for-each before the changed list is iterated again.
                for (AppItemInfo item : cmsAppList) {
                    if (filterRecommendApp(appLable,appInfo.packageName, item)) {
                        //find match app
                        removedItem = item;
                        // A matched recommendation takes the installed app's label, icon and
                        // package, so the grid shows what is really on the device.
                        item.installed = true;
                        item.title = appLable;
                        item.drawable = appIcon;
                        item.packageName = appInfo.packageName;
                        cmsAppList.remove(item);
                        break;
                    }
                }

                if (removedItem == null) {
                    // An installed app with no matching recommendation becomes a local item whose
                    // id is its package name.
                    AppItemInfo newItem = new AppItemInfo();
                    
                    newItem.id = appInfo.packageName;
                    newItem.title = appLable;
                    newItem.packageName = appInfo.packageName;
                    newItem.drawable = appIcon;
                    newItem.installed = true;
                    newItem.recommended = false;
                    
                    localAppList.add(newItem);
                }
            }
        }
        
        // Local-only items are appended after the server items, so recommendations come first in
        // the returned list.
        if (recommendAppList != null) {
            recommendAppList.addAll(localAppList);
        } else {
            recommendAppList = localAppList;
        }
        
        //filter the alread has bind app info
        try {
            // Any item whose package equals a bound app's package, ignoring case, is dropped from
            // the result, and items with no package are always kept. If getBoundApps returns null
            // or throws, the merged list is returned unfiltered.
            Map<String,AppItemInfo> oldAppList = AlvilinApplication.getBackend().getBoundApps();
            LogUtil.d(TAG, "get bound app list:" + oldAppList);
            if (oldAppList != null) {
                List<AppItemInfo> resetAppList = new ArrayList<AppItemInfo>();
                for (AppItemInfo app : recommendAppList) {
                    boolean hasBind = false;
                    for (String key : oldAppList.keySet()) {
                        AppItemInfo oldItem = oldAppList.get(key);
                        if (app.packageName == null || !app.packageName.equalsIgnoreCase(oldItem.packageName)) {
                            continue;
                        }
                        hasBind = true;
                        //update
                        try{
                            // A bound recommendation with the same id but different content is
                            // pushed to the backend. An exception here is caught per item, so the
                            // loop still reaches the break and goes on to the next app.
                            if (app.recommended && app.id.equals(oldItem.id)
                                    && isNotSameInfoContent(app, oldItem)) {
                                //update content
                                AlvilinApplication.getBackend().updateBoundApp(app);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        break;
                    }
                    if (!hasBind) {
                        resetAppList.add(app);
                    }
                }
                return resetAppList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendAppList;
    }

    /**
     * 过滤系统应用程序 系统应用程序不显示在列表中.
     *
     * @param appInfo
     *            of the apps
     * @return true if filtered
     */
    public boolean filterIsSystemApp(ApplicationInfo appInfo) {
        // An updated system app counts as user-visible. For example, flags holding both
        // FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP return false, while FLAG_SYSTEM alone returns
        // true.
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return false;
        }
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    
    private boolean isNotSameInfoContent(AppItemInfo cmsInfo, AppItemInfo oldInfo) {
        // True when either the primary or the secondary content differs between the server item
        // and the stored bound item.
        return !cmsInfo.primaryContent.equals(oldInfo.primaryContent)
                || !cmsInfo.secondaryContent.equals(oldInfo.secondaryContent);
    }

    /**
     * 获取后台推荐的第三方应用.
     * 
     */
    private void getOnlineRecommendApps() {
        try {
            Request request = new Request();
            // A false return skips the network path and shows installed apps at once. Otherwise
            // the request is recorded so onDestroy can invalidate it.
            if (!com.bumptech.glide.d.g.requestThirdPartyApps(request, 1, this, 1)) {
                this.responseError(ERROR_CODE_SERVER_NO_RESPONSE);
            } else {
                recordRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   
    private void recordRequest(Request request) {
        if (mRequests != null) {
            mRequests.add(request);
        }
    }

    private void responseError(int error) {
        // Passing an empty list means the merge has no server items, while the bound-app filter
        // still applies to the local apps.
        List<AppItemInfo> localAppList = getAllowedAppInfo(this, new ArrayList<AppItemInfo>());
        this.mHandler.obtainMessage(MSG_UPDATE_LIST_VIEW, localAppList).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_recommend_activity);
        
        ImageLoaderManager.getInstance().pauseRequests(this);
        mLoadingView = (ImageView) findViewById(R.id.loading);
        mAppGridView = (BaseGridView) findViewById(R.id.gridview);
        mAppGridView.setOnItemClickListener(this);
        mAppGridView.setOnItemSelectedListener(this);
        
        // The dimension read here is a column width in pixels, scaled for the display before it is
        // applied to the grid.
        int numColumns = getResources().getDimensionPixelSize(R.dimen.app_recommend_column_width);
        numColumns = ScaleUtil.scaleSize(numColumns);
        mAppGridView.setColumnWidth(numColumns);
        
        
        int space = getResources().getDimensionPixelSize(R.dimen.app_recommend_column_space);
        space = ScaleUtil.scaleSize(space);
        mAppGridView.setHorizontalSpacing(space);
        mAppGridView.setVerticalSpacing(space); 
        
        // Sent last, once the grid and its listeners exist, because the failure path can post the
        // list right away.
        getOnlineRecommendApps();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel all request
        if (!mRequests.isEmpty()) {
            for (Request req : mRequests) {
                // Marking the pending requests invalid covers replies that arrive after the
                // activity is gone.
                req.setInvalid(true);
            }
            mRequests = null;
        }
    }

  

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItemInfo app = (AppItemInfo)mAppGridView.getItemAtPosition(position);
        // A position with no item shows an install error toast and binds nothing.
        if (app == null) {
            TipPopupManager.showToastResId(R.string.install_error);
            return;
        }
        
        try {
            // The screen closes only when the backend accepts the bind. On failure it stays open
            // so the user can pick again.
            boolean oprationOk = AlvilinApplication.getBackend().triggerBindApp(app);
            if (oprationOk){
                LogUtil.d(TAG, "triggerBindApp OK:" +  app.title + ".id:" + app.id);
                finish();
            }else {
                LogUtil.d(TAG, "triggerBindApp:" +  app.title + ". failed!");
            }
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Request req, int action, Response response) {
        try {
            // The removal is wrapped so that a failure here still lets the response be dispatched.
            mRequests.remove(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only action 1 carries the app list; any other action is ignored.
        switch (action) {
            case 1:
                this.onGetAppData(response);
                return;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes back to the grid on every resume so key navigation starts inside it.
        mAppGridView.requestFocus();
    }

    private void onGetAppData(Response response) {
        if (response == null) {
            responseError(ERROR_CODE_SERVER_NO_RESPONSE);
            return;
        }
        int state = response.getState();
        String result = (String) response.getResultData();
        // A failed state or an empty body is treated the same as no response, so installed apps
        // are still shown.
        if (state != Response.STATE_SUCCESS || StringUtil.isEmpty(result)) {
            LogUtil.e(TAG, "get app data failed");
            responseError(ERROR_CODE_SERVER_NO_RESPONSE);
            return;
        }
        
        try{
            Gson gson = new Gson();
            Type itemType = new AppListTypeToken(this).getType();
            // The reply is parsed as a list of AppItemInfo using the type from AppListTypeToken.
            // Malformed JSON throws and is reported as a data error, which still falls back to
            // installed apps.
            List<AppItemInfo> resultList = gson.fromJson(result, itemType);
            onGetAppData(resultList);
            
        }  catch (Exception e) {
            e.printStackTrace();
            responseError(ERROR_CODE_SERVER_DATA_ERROR);
        }
        
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The old highlight is cleared at once, and the new one is left to SelectionRefreshTask,
        // posted to run after this callback returns.
        if (lastSelection != null) {
            lastSelection.onSelected(false);
        }
        LogHelper.logWithNumber("onItemSelected:", position, TAG);
        mHandler.post(new SelectionRefreshTask(this));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (lastSelection != null) {
            // lastSelection is cleared here as well, so no stale view is switched off again later.
            lastSelection.onSelected(false);
            lastSelection = null;
        }
        LogUtil.d(TAG, "onNothingSelected");
        mHandler.post(new NothingSelectedTask(this));
    }

    private void onGetAppData(List<AppItemInfo> items) {
        //get the cms data
        List<AppItemInfo> localAppList = getAllowedAppInfo(this, items);
        this.mHandler.obtainMessage(MSG_UPDATE_LIST_VIEW, localAppList).sendToTarget();
    }
    
}
