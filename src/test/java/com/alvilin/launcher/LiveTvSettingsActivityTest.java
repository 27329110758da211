package com.alvilin.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live-TV and live-programme settings screens, started by their actions, keep each change. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvSettingsActivityTest {

    private static Activity open(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Right on a row's value steps to its next value; returns the value shown. */
    private static String next(Activity activity, int row) {
        return next(activity, row, R.id.values);
    }

    private static String next(Activity activity, int row, int valuesId) {
        View values = activity.findViewById(row).findViewById(valuesId);
        values.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        values.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        return ((TextView) values).getText().toString();
    }

    @Test
    public void liveTvSettingsChangeAndLiveTvHonoursThem() {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = open("alvilin.intent.action.SETTINGS.LIVE_TV");
        assertEquals("Off", ((TextView) settings.findViewById(R.id.auto_start).findViewById(R.id.values)).getText().toString());
        assertEquals("Live TV", next(settings, R.id.auto_start));
        assertEquals(1, AppSetting.getAutoBoot(app));
        assertEquals("Category", next(settings, R.id.left_right_key_config));
        assertEquals(1, AppSetting.getLeftRightKey(app));
        assertEquals("Off", next(settings, R.id.live_tv_caching));
        assertEquals(AppSetting.TURN_OFF, AppSetting.getSupportTvCachingConfig(app));
        assertEquals("North", next(settings, R.id.region_setting));
        assertEquals("North", AppSetting.getLocalRegion(app));

        // a boot now opens live TV
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        boolean tv = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            tv |= TvUiActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(tv);
    }

    @Test
    public void liveProgrammeDefinitionIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = open("alvilin.intent.action.SETTINGS.LIVEPROGRAM");
        // the default is the highest definition; the next one wraps to the lowest
        assertEquals("SD", next(settings, R.id.video_definition));
        assertEquals(AppSetting.DEFINITION_STANDARD, AppSetting.getLiveProgramDefinition(app));
    }

    /** The older live-TV settings screen (started by class) keeps its rows where live TV reads them. */
    @Test
    public void olderLiveTvSettingsKeepTheirValues() {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = Robolectric.buildActivity(LiveTvSettings.class,
                new Intent().putExtra(Intent.EXTRA_TITLE, "Live TV")).setup().get();
        assertEquals("Live TV", ((TextView) settings.findViewById(R.id.top)).getText().toString());
        assertEquals("Category", next(settings, R.id.left_right_key, R.id.setting_multival));
        assertEquals(1, AppSetting.getLeftRightKey(app));
        String shown = next(settings, R.id.smart_change_source, R.id.setting_multival);
        assertEquals("On".equals(shown) ? 0 : 1, AppSetting.getTvSmartChangeSourceConfig(app));
        assertEquals("North", next(settings, R.id.region_setting, R.id.setting_multival));
        assertEquals("North", AppSetting.getLocalRegion(app));
    }
}
