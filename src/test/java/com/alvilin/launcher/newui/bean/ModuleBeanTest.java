package com.alvilin.launcher.newui.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleBeanTest {

    @Test
    public void moduleTreeParsesAndSurvivesParcel() {
        String json = "{\"moduleId\":\"m1\",\"templateId\":\"t1\",\"title\":\"Films\",\"hide\":1,"
                + "\"combinationTmplate\":[\"a\",\"b\"],\"combinationArray\":[2,3],"
                + "\"list\":[{\"itemId\":\"i1\",\"title\":\"Item\",\"backgroundcolor\":\"#112233\",\"x\":2,\"y\":1,"
                + "\"fieldExtra1\":\"history\",\"data\":{\"k\":\"v\"}}],"
                + "\"childList\":[{\"moduleId\":\"c1\",\"list\":[{\"title\":\"Child item\"}]}]}";
        ModuleBean module = new Gson().fromJson(json, ModuleBean.class);
        assertArrayEquals(new String[]{"a", "b"}, module.getCombinationTemplate());
        assertEquals(2, module.getList().get(0).getPosX());
        assertEquals("v", module.getList().get(0).getData().get("k"));

        Parcel parcel = Parcel.obtain();
        module.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ModuleBean copy = ModuleBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("m1", copy.getModuleId());
        assertEquals("t1", copy.getTemplateId());
        assertEquals(1, copy.getHide());
        assertArrayEquals(new int[]{2, 3}, copy.getCombinationArray());
        ModuleDetailBean item = copy.getList().get(0);
        assertEquals("i1", item.getItemId());
        assertEquals("history", item.getFieldExtra1());
        assertEquals(1, item.getPosY());
        // the item's data map is not parceled
        assertNull(item.getData());
        assertEquals("Child item", copy.getChildList().get(0).getList().get(0).getTitle());
    }

    @Test
    public void tabLayoutParsesAndTabsDifferByAnyAttribute() {
        String json = "{\"data\":{\"layoutId\":\"L1\",\"tabs\":["
                + "{\"tabId\":\"a\",\"tabName\":\"Home\",\"type\":0,\"defaultFlag\":1,\"data\":{\"k\":\"v\"}},"
                + "{\"tabId\":\"b\",\"type\":1,\"status\":1,\"normalImage\":\"http://i.example/n.png\"}]}}";
        java.lang.reflect.Type type = new TypeToken<ModuleResponse<PageData>>() { }.getType();
        ModuleResponse<PageData> layout = new Gson().fromJson(json, type);
        assertEquals("L1", layout.getData().getLayoutId());
        TabBean home = layout.getData().getTabs().get(0);
        TabBean image = layout.getData().getTabs().get(1);
        assertEquals("Home", home.getTabName());
        assertEquals(1, home.getDefaultFlag());
        assertEquals(1, image.getType());
        assertEquals(1, image.getStatus());
        assertEquals("http://i.example/n.png", image.getNormalImage());

        ModuleResponse<PageData> again = new Gson().fromJson(json, type);
        assertEquals(home, again.getData().getTabs().get(0));
        // clearing the default mark is a change the home screen rebuilds for
        again.getData().getTabs().get(0).setDefaultFlag(0);
        assertFalse(home.equals(again.getData().getTabs().get(0)));

        // a tab's modules go between threads as a Parcelable
        BaseModuleBean modules = new Gson().fromJson(
                "{\"tabId\":\"a\",\"modules\":[{\"moduleId\":\"m1\",\"list\":[{\"title\":\"T\"}]}]}", BaseModuleBean.class);
        modules.setTabName("Home");
        Parcel parcel = Parcel.obtain();
        modules.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BaseModuleBean copy = BaseModuleBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("a", copy.getTabId());
        assertEquals("Home", copy.getTabName());
        assertEquals("T", copy.getList().get(0).getList().get(0).getTitle());
    }
}
