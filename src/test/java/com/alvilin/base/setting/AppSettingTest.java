package com.alvilin.base.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsBeforeAnythingIsStored() {
        assertTrue(AppSetting.isOpenTvCaching(context));
        assertTrue(AppSetting.isSkipVideoHeaderAndTailer(context));
        assertEquals(AppSetting.VIDEO_SURFACE_AUTO, AppSetting.getDefaultVideoRatio(context));
        assertEquals(AppSetting.DEFINITION_SUPER, AppSetting.getLiveProgramDefinition(context));
        assertFalse(AppSetting.isAutoStartTv(context));
        assertNull(AppSetting.getLocalRegion(context));
    }

    @Test
    public void changeSettingStoresOnlyListedValuesOfListedKeys() {
        AppSetting.changeSetting(context, "video_smart_definition", AppSetting.DEFAULT_DEFINITION);
        assertEquals(AppSetting.DEFAULT_DEFINITION, AppSetting.getVideoSmartDefinition(context));
        // live program definition has no "default" (0) among its values
        AppSetting.changeSetting(context, "live_program_definition", AppSetting.DEFAULT_DEFINITION);
        assertEquals(AppSetting.DEFINITION_SUPER, AppSetting.getLiveProgramDefinition(context));

        AppSetting.changeSetting(context, "autoboot", 2);
        assertTrue(AppSetting.isAutoStartVideo(context));
        AppSetting.changeSetting(context, "autoboot", 5);
        assertTrue(AppSetting.isAutoStartVideo(context));

        AppSetting.changeSetting(context, "video_dns_control", 1);
        assertEquals(0, AppSetting.getVideoDnsControlConfig(context));
    }

    @Test
    public void onOffValuesAreInvertedAndSettersWriteThrough() {
        AppSetting.setSupportTvCachingConfig(context, AppSetting.TURN_OFF);
        assertFalse(AppSetting.isOpenTvCaching(context));
        AppSetting.changeSetting(context, "support_tv_caching", AppSetting.TURN_ON);
        assertTrue(AppSetting.isOpenTvCaching(context));

        assertTrue(AppSetting.setDefaultVideoRatio(context, AppSetting.VIDEO_SURFACE_16_9));
        assertEquals(AppSetting.VIDEO_SURFACE_16_9, AppSetting.getDefaultVideoRatio(context));
        AppSetting.setLocalRegion(context, "shanghai");
        assertEquals("shanghai", AppSetting.getLocalRegion(context));
    }

    @Test
    public void deviceListMatchesByModelSubstring() {
        // Robolectric's Build.MODEL is "robolectric"
        assertTrue(DeviceCompatibilitySetting.findFeature("MiBOX,robo"));
        assertFalse(DeviceCompatibilitySetting.findFeature("MiBOX,HIMEDIA"));
        assertFalse(DeviceCompatibilitySetting.findFeature(""));
        assertFalse(DeviceCompatibilitySetting.findFeature(null));
    }
}
