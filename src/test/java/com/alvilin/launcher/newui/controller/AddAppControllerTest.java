package com.alvilin.launcher.newui.controller;

import static org.junit.Assert.assertEquals;

import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.launcher.newui.bean.ModuleBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddAppControllerTest {

    @Test
    public void addedAppsFillRowsOfFive() {
        final List<String> events = new ArrayList<String>();
        final List<List<ModuleBean>> rows = new ArrayList<List<ModuleBean>>();
        AddAppController controller = new AddAppController();
        controller.setListener(new AddAppController.AddAppListener() {
            @Override
            public void setExtraModules(List<ModuleBean> moduleBeans) {
                events.add("set");
            }

            @Override
            public void appendModules(int pos, boolean expand, List<ModuleBean> modules) {
                events.add(expand ? "new row" : "same row");
                rows.add(modules);
            }
        });
        for (int i = 1; i <= 6; i++) {
            AppItemInfo app = new AppItemInfo();
            app.id = "app" + i;
            app.packageName = "com.example.app" + i;
            app.title = "App " + i;
            controller.onAppEvent(1, app);
        }
        // an event without an app is ignored
        controller.onAppEvent(1, null);

        assertEquals("[new row, same row, same row, same row, same row, new row]", events.toString());
        List<ModuleBean> last = rows.get(rows.size() - 1);
        assertEquals(2, last.size());
        assertEquals(5, last.get(0).getList().size());
        assertEquals(1, last.get(1).getList().size());
        assertEquals("app6", last.get(1).getList().get(0).getItemId());
        assertEquals("58a1afa2a35d4ccda991be9817acc87b", last.get(1).getTemplateId());
    }
}
