/*
 * Turns module and tab beans into activity launches or EventBus events through a lazily created
 * singleton. The post methods only publish a MetroEvent, tagged 0 for a module and 1 for a tab.
 * The launch methods build an intent in startTargetActivity, where an action containing a slash
 * names a package and class and any other action is used as an intent action. launchTabForModule
 * returns a tab id instead of launching when the module points at a tab.
 */
package com.alvilin.launcher.newui;

import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.bean.TabBean;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class ModuleLauncher {

    private static class InstanceHolder {
        /**
         * Created when the holder class is first loaded, that is on the first getInstance call;
         * class initialisation keeps it to a single instance.
         */
        static final ModuleLauncher INSTANCE = new ModuleLauncher();
    }

    public static ModuleLauncher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ModuleLauncher() {
    }

    /**
     * Posts a module event via EventBus.
     * @param moduleBean
     */
    public void postModuleEvent(ModuleDetailBean moduleBean){
        EventBus.getDefault().post(new MetroEvent(0, moduleBean));
    }

    /**
     * Jump to activity
     * @param context
     * @param moduleBean
     */
    public void launchModule(Context context, ModuleDetailBean moduleBean){
        if (isValidBean(moduleBean)) {
            // Passes false, so the intent gets alvilin_create_flag rather than the main-activity
            // extra.
            startTargetActivity(context, moduleBean.getAction(), moduleBean.getData(), false);
        }
    }

    /**
     * Launch module action, and check if start tab.
     * @return tab id, if tab needed to switch, or null.
     */
    public String launchTabForModule(Context context, ModuleDetailBean moduleBean){
        if (isValidBean(moduleBean)) {
            String action = moduleBean.getAction();
            // Example: action alvilin.intent.action.tab with data {intent.extra.TAB_ID: x} returns
            // x and starts nothing; if the key is missing, the same action is launched as a plain
            // intent action.
            boolean needSwitchTab =
                    !StringUtil.isEmpty(action) &&
                            action.equals("alvilin.intent.action.tab") &&
                            CollectionUtil.isNotEmpty(moduleBean.getData()) &&
                            moduleBean.getData().containsKey("intent.extra.TAB_ID");
            if (needSwitchTab) {
                return moduleBean.getData().get("intent.extra.TAB_ID");
            }
            startTargetActivity(context, moduleBean.getAction(), moduleBean.getData(), true);
            return null;
        }
        // A null bean launches nothing and returns null, the same result as a module that was
        // launched.
        return null;
    }

    /**
     * Posts a tab event via EventBus.
     * @param tabBean
     */
    public void postTabEvent(TabBean tabBean){
        EventBus.getDefault().post(new MetroEvent(1, tabBean));
    }

    /**
     * Launch custom tab.
     * @param tabBean
     * @return true if the tab has an action to launch
     */
    public boolean launchTab(Context context, TabBean tabBean){
        // Returns false only for a null tab or an empty action; otherwise the tab is launched and
        // true is returned.
        if (tabBean == null || StringUtil.isEmpty(tabBean.getAction())) {
            return false;
        }
        boolean valid = true;
        if (valid) {
            startTargetActivity(context, tabBean.getAction(), tabBean.getData(), true);
        }
        return true;
    }

    public static void startTargetActivity(final Context pContext, String action,
                                           Map<String, String> data, boolean fromMainActivity) {
        if (StringUtil.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent();
        // Example: pkg/com.x.Foo splits at the first slash into package pkg and class com.x.Foo.
        if (action.contains("/")) {
            String pkg = action.substring(0, action.indexOf("/"));
            String className = action.substring(action.indexOf("/") + 1);
            // The four info screens are redirected to one ProgramInfoActivity, with a category
            // extra picking the kind: soap drama 1, movie 2 (the default), variety 3, cartoon 4.
            if (className.contains("com.alvilin.livevideo.SoapDramaInfoActivity")
                    || className.contains("com.alvilin.livevideo.MovieInfoActivity")
                    || className.contains("com.alvilin.livevideo.CartoonInfoActivity")
                    || className.contains("com.alvilin.livevideo.VarietyInfoActivity")) {
                intent.setClassName(pkg, "com.alvilin.livevideo.ProgramInfoActivity");
                int categoryId = 2;
                if (className.contains("com.alvilin.livevideo.SoapDramaInfoActivity")) {
                    categoryId = 1;
                } else if (className.contains("com.alvilin.livevideo.VarietyInfoActivity")) {
                    categoryId = 3;
                } else if (className.contains("com.alvilin.livevideo.CartoonInfoActivity")) {
                    categoryId = 4;
                }
                intent.putExtra("intent.extra.CATEGORY_ID", categoryId);
            } else {
                intent.setClassName(pkg, className);
            }
        } else {
            intent.setAction(action);
        }
        if (CollectionUtil.isNotEmpty(data)) {
            for (Map.Entry<String, String> entry: data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are skipped, so they never reach the intent
                // as extras.
                if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                    intent.putExtra(key, value);
                }
            }
        }
        // Main-screen launches carry STARTFROMMAINACTIVITY. Others carry alvilin_create_flag set to
        // 1.
        if (fromMainActivity) {
            intent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
        } else {
            intent.putExtra("alvilin_create_flag", 1);
        }
        SystemUtil.startActivity(pContext, intent);
    }

    /**
     * Checks that the bean is not null.
     * @param moduleDetailBean
     */
    private boolean isValidBean(ModuleDetailBean moduleDetailBean) {
        return moduleDetailBean != null;
    }
}
