/*
 * Reads bound local apps from the database, turns them into home-page rows and keeps those rows in
 * step with add and remove events. loadLocalApps builds every row from the full app map and hands
 * the list to setExtraModules. An add event (type 1) fills the last row or opens a new one and
 * reports through appendModules. A remove event (type 0) drops the app from the map and rebuilds
 * all rows. appMap is the source for rebuilds, and moduleList is passed to the listener as the
 * same object, not as a copy.
 */
package com.alvilin.launcher.newui.controller;

import android.util.Log;

import app.database.AppBindDbIO;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lays local apps out in rows of at most five items, each row a ModuleBean. Rows are reported to the
 * listener.
 */
public class AddAppController {

    private static final String TAG = "AddAppController";

    /**
     * Maps app id to app, and rebuilds read from it. It stays null until loadLocalApps gets a
     * non-null result, and while it is null, add events are not recorded in it.
     */
    private HashMap<String, AppItemInfo> appMap;
    private List<ModuleBean> moduleList;
    private AddAppListener listener;

    /**
     * setExtraModules receives a full rebuild. appendModules always receives position 1, with
     * expand true when an add opened a new row and false when the app joined the last row.
     */
    public interface AddAppListener{
        void setExtraModules(List<ModuleBean> moduleBeans);

        void appendModules(int pos, boolean expand, List<ModuleBean> modules);
    }

    public AddAppController(){
    }

    public void loadLocalApps(){
        appMap = AppBindDbIO.getInstance(ApplicationInfo.getContext()).queryAll();
        // A null query result leaves the rows and the listener untouched.
        if(appMap != null){
            refreshLocalAppData(appMap);
        }
    }

    public void setListener(AddAppListener listener){
        this.listener = listener;
    }

    /**
     * Event types other than 1 and 0 are ignored.
     */
    public void onAppEvent(int type, AppItemInfo appInfo){
        if(appInfo != null){
            if(1 == type){
                ModuleDetailBean item = toDetailBean(appInfo);
                if(moduleList != null && moduleList.size() > 0){
                    int lastIndex = moduleList.size() -1;
                    ModuleBean lastLine = moduleList.get(lastIndex);
                    // Example: with 10 apps in rows of 5 and 5, the new app opens a third row and
                    // expand is true. With 7 apps in rows of 5 and 2, it joins the second row,
                    // making 3, and expand is false.
                    if(lastLine.getList().size() >= 5){
                        moduleList.add(wrapInModule(item));
                        if(listener != null){
                            listener.appendModules(1, true, moduleList);
                        }
                    }else{
                        lastLine.getList().add(item);
                        if(listener != null){
                            listener.appendModules(1, false, moduleList);
                        }
                    }
                    if(appMap != null){
                        appMap.put(appInfo.id, appInfo);
                    }
                }else{
                    if(appMap != null){
                        appMap.put(appInfo.id, appInfo);
                    }
                    // With no rows yet, a fresh list starts with a single-item row.
                    moduleList = new ArrayList<>();
                    moduleList.add(wrapInModule(item));
                    if(listener != null){
                        listener.appendModules(1, true, moduleList);
                    }
                }

            }else if(0 == type){
                if(appMap != null){
                    // Removal rebuilds every row, so rows stay packed five to a row even when the
                    // gap falls in a middle row.
                    appMap.remove(appInfo.id);
                    refreshLocalAppData(appMap);
                }else{
                    // If the map was never loaded, the database is read again instead of the rows
                    // being edited.
                    loadLocalApps();
                }
            }
        }else{
            Log.e(TAG, "Error in add app event, null of app item info.");
        }

    }

    private void refreshLocalAppData(HashMap<String, AppItemInfo> apps){
        Log.d(TAG, "refreshLocalAppData");
        if(apps != null){
            int count = apps.size();
            // Example: 12 apps give ceil(2.4) = 3 rows of 5, 5 and 2. 0 apps give no rows, and
            // setExtraModules receives an empty list.
            int lines = (int)Math.ceil(count/5.0);
            Log.d(TAG, "Local app line size = "+lines);
            // Rows follow HashMap iteration order, not install order.
            Iterator<Map.Entry<String,AppItemInfo>>  it = apps.entrySet().iterator();
            // A new list replaces the old one, so a listener still holding the previous list won't
            // see later appends.
            moduleList = new ArrayList<>();
            for (int i = 0; i < lines; i++) {
                List<ModuleDetailBean> items = new ArrayList<>();
                // Each pass takes up to five entries, and the same iterator carries on into the
                // next row.
                for (int k = 0; k < 5 && it.hasNext(); k++) {
                    Map.Entry<String, AppItemInfo> next = it.next();
                    AppItemInfo app = next.getValue();
                    ModuleDetailBean item = toDetailBean(app);
                    items.add(item);
                }

                ModuleBean module = new ModuleBean();
                module.setTemplateId("58a1afa2a35d4ccda991be9817acc87b");
                module.setList(items);
                module.setModuleId("local_app_" + System.currentTimeMillis());
                moduleList.add(module);
            }

            if(listener != null){
                listener.setExtraModules(moduleList);
            }
        }
    }

    private ModuleBean wrapInModule(ModuleDetailBean item){
        ModuleBean module = new ModuleBean();
        // Uses the same template id as refreshLocalAppData, so single-app rows and rebuilt rows
        // share a template.
        module.setTemplateId("58a1afa2a35d4ccda991be9817acc87b");
        List<ModuleDetailBean> items = new ArrayList<>();
        items.add(item);
        module.setModuleId("local_app_" + System.currentTimeMillis());
        module.setList(items);
        return module;
    }

    private ModuleDetailBean toDetailBean(AppItemInfo app){
        ModuleDetailBean item = new ModuleDetailBean();
        item.setPackageName(app.packageName);
        item.setItemId(app.id);
        item.setIcon(app.icon);
        item.setTitle(app.title);
        // The boolean is stored as the string "1" or "0".
        item.setDownloaded(app.downloaded? "1" : "0");
        // the local-app row reads the content id as a number: content type 0, the type it gives
        // its apps
        item.setContentId("0");
        // Math.random()*4+1 lies in [1,5), so the int cast picks background asset 1, 2, 3 or 4 at
        // random.
        item.setBackground("file:///android_asset/image/newui/local_app_bg_"+(int)(Math.random()*4+1)+".png");
        return item;
    }


}
