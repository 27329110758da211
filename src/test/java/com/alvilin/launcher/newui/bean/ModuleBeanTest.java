package com.alvilin.launcher.newui.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.gson.Gson;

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
}
