package com.alvilin.launcher.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.bean.TabBean;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleLauncherTest {

    private static ModuleDetailBean item(String action, String key, String value) {
        ModuleDetailBean bean = new ModuleDetailBean();
        bean.setAction(action);
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        bean.setData(data);
        return bean;
    }

    @Test
    public void homeItemsAndTabsOpenTheirScreens() {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        String pkg = home.getPackageName();
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(pkg, "com.alvilin.livevideo.ProgramInfoActivity"));
        ComponentName search = new ComponentName(pkg, "com.alvilin.livevideo.SearchActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(search);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(search,
                new IntentFilter("alvilin.intent.action.MY_BOX.SEARCH"));
        ModuleLauncher launcher = ModuleLauncher.getInstance();

        // a tab action with a tab id switches the tab and starts nothing
        assertEquals("t2", launcher.launchTabForModule(home, item("alvilin.intent.action.tab", "intent.extra.TAB_ID", "t2")));
        assertNull(shadowOf(home).getNextStartedActivity());

        // the old detail screens open the program screen with their category
        assertNull(launcher.launchTabForModule(home, item(pkg + "/com.alvilin.livevideo.SoapDramaInfoActivity", "id", "p1")));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.alvilin.livevideo.ProgramInfoActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("intent.extra.CATEGORY_ID", 0));
        assertEquals("p1", started.getStringExtra("id"));
        assertTrue(started.getBooleanExtra("intent.extra.STARTFROMMAINACTIVITY", false));

        // an action is used as it is; empty extras are dropped; outside the home screen the
        // screen gets the create flag instead
        launcher.launchModule(home, item("alvilin.intent.action.MY_BOX.SEARCH", "q", ""));
        started = shadowOf(home).getNextStartedActivity();
        assertEquals("alvilin.intent.action.MY_BOX.SEARCH", started.getAction());
        assertFalse(started.hasExtra("q"));
        assertEquals(1, started.getIntExtra("alvilin_create_flag", 0));

        // a tab without an action is not launched
        assertFalse(launcher.launchTab(home, new TabBean()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
