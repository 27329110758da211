package com.alvilin.launcher.metro;

import static org.junit.Assert.assertEquals;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.launcher.config.LauncherConfig;
import com.alvilin.launcher.config.Tab;
import com.alvilin.launcher.widget.PageContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetroApplyTaskTest {
    private final List<String> calls = new ArrayList<String>();

    private final PageContainer widget = new PageContainer() {
        public void addPages(List<Tab> tabs) { calls.add("add " + ids(tabs)); }
        public void clearPages() { calls.add("clear"); }
        public void forceRefreshPage(Tab tab) { calls.add("refresh " + tab.getTabId()); }
        public void replacePage(Tab tab) { calls.add("replace " + tab.getTabId() + " " + tab.getLabel()); }
        public void setBackground(String bgUrl) { calls.add("background " + bgUrl); }
    };

    private static String ids(List<Tab> tabs) {
        List<String> ids = new ArrayList<String>();
        for (Tab tab : tabs) {
            ids.add(tab.getTabId());
        }
        return ids.toString();
    }

    private static void apply(MetroController controller, String bg, String tabs) {
        new MetroApplyTask(controller, LauncherConfig.parse("{\"metro_background\":" + bg
                + ",\"background\":\"second\",\"tabs\":[" + tabs + "]}")).run();
    }

    @Test
    public void newLayoutKeepsPagesWhoseTabsStayAndRebuildsOtherwise() {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        MetroController controller = MetroController.getInstance();
        controller.release();
        try {
            // before the home screen shows, the pages are only kept
            apply(controller, "null", "{\"id\":\"a\",\"label\":\"A\"},{\"id\":\"b\",\"label\":\"B\"}");
            assertEquals("[a, b]", ids(controller.pages));
            assertEquals("second", controller.secondaryBackground);

            controller.metroWidget = widget;
            controller.pages.clear();
            // first layout on the shown screen: every page is added
            apply(controller, "\"bg1\"", "{\"id\":\"a\",\"label\":\"A\"},{\"id\":\"b\",\"label\":\"B\"}");
            // the same tabs again: each page is replaced where it stands
            apply(controller, "\"bg2\"", "{\"id\":\"a\",\"label\":\"A2\"},{\"id\":\"b\",\"label\":\"B2\"}");
            // other tabs: the pages are rebuilt
            apply(controller, "\"bg3\"", "{\"id\":\"b\",\"label\":\"B\"},{\"id\":\"c\",\"label\":\"C\"}");
            // a layout without tabs changes only the background
            apply(controller, "\"bg4\"", "");
            assertEquals("[background bg1, add [a, b], background bg2, replace a A2, replace b B2, "
                    + "background bg3, clear, add [b, c], background bg4]", calls.toString());
            assertEquals("[b, c]", ids(controller.pages));
            assertEquals("B", controller.pages.get(0).getLabel());
            assertEquals("bg4", controller.background);
        } finally {
            controller.release();
            controller.background = null;
            controller.secondaryBackground = null;
        }
    }
}
