package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvilin.launcher.ShoppingActivity;
import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.livevideo.AppRecommendActivity;
import com.alvilin.livevideo.R;
import com.alvilin.tog.TogActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Apps tab's web mini-apps (shopping, duobao, points) and app recommend, from their home tiles. */
public class ShopAppsTest extends StartApp {

    /** The shopping tile opens the shop page with the device and referer; back times out, then closes. */
    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        JsonObject tile = tile(0);
        Activity shop = startTile(tile);
        assertEquals(ShoppingActivity.class, shop.getClass());
        String url = shadowOf((WebView) shop.findViewById(R.id.source_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/page/shopping?deviceId="));
        assertTrue(url, url.endsWith("&referer=home"));
        // the page does not answer the back key: after 3 s the next back leaves
        shop.onBackPressed();
        assertTrue(shadowOf((WebView) shop.findViewById(R.id.source_web)).getLastLoadedUrl().startsWith("javascript:"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    /** A page address that already has a query gets the device as one more parameter. */
    @Test
    public void shopAddressWithQueryGetsTheDeviceAsOneMoreParameter() {
        tvBox();
        String page = server.getBaseUrl() + "/page/shopping?from=home";
        Activity shop = launch(new Intent(RuntimeEnvironment.getApplication(), ShoppingActivity.class)
                .putExtra("intent.extra.source_url", page));
        String url = shadowOf((WebView) shop.findViewById(R.id.source_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page + "&deviceId="));
    }

    /** Without a page address the shop shows the network error instead of loading. */
    @Test
    public void shopWithoutAddressShowsTheError() {
        tvBox();
        Activity shop = launch(new Intent(RuntimeEnvironment.getApplication(), ShoppingActivity.class));
        assertEquals(null, shadowOf((WebView) shop.findViewById(R.id.source_web)).getLastLoadedUrl());
        assertEquals(shop.getString(R.string.network_error_dialog_msg),
                ((TextView) shop.findViewById(R.id.launcher_source_container_loading).findViewById(R.id.info_tv)).getText());
    }

    /** The points tile starts the points page by action; it loads the address the URL parameters name. */
    @Test
    public void pointsPageComesFromTheUrlParameters() {
        tvBox();
        Activity points = startTile(tile(2));
        assertEquals(TogActivity.class, points.getClass());
        assertEquals(server.getBaseUrl() + "/page/tog",
                shadowOf((WebView) points.findViewById(R.id.tog_weview)).getLastLoadedUrl());
    }

    /** The app recommend tile shows the server's recommended apps of type 1, and no others. */
    @Test
    public void recommendedAppsShow() {
        tvBox();
        Activity apps = startTile(tile(3));
        assertEquals(AppRecommendActivity.class, apps.getClass());
        JsonArray catalogue = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonArray("apps");
        for (JsonElement e : catalogue) {
            JsonObject app = e.getAsJsonObject();
            assertEquals(app.get("title").getAsString(), app.get("type").getAsInt() == 1,
                    StartTest.shows(apps, app.get("title").getAsString()));
        }
    }

    /**
     * Installed launcher apps join the list: one the server recommends under its package shows
     * under its installed label, once; another is added after the server's apps.
     */
    @Test
    public void installedAppsMergeWithTheRecommended() {
        tvBox();
        JsonObject weather = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonArray("apps").get(0).getAsJsonObject();
        install(weather.get("package").getAsString(), "My Weather");
        install("org.example.notes", "Notes");
        Activity apps = startTile(tile(3));
        assertTrue(ZonesTest.showsSoon(apps, "Notes"));
        assertTrue(ZonesTest.showsSoon(apps, "My Weather"));
        List<String> texts = new ArrayList<>();
        StartTest.collect(apps.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("My Weather"));
        assertFalse(texts.toString(), texts.contains(weather.get("title").getAsString()));
        assertTrue(texts.indexOf("Notes") > texts.indexOf("My Weather"));
    }

    /** Registers a launcher activity of another package under a label. */
    static void install(String pkg, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** A tile of the Apps tab, started as the home screen starts it. */
    static Activity startTile(JsonObject tile) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : tile.getAsJsonObject("data").entrySet()) {
            data.put(e.getKey(), e.getValue().getAsString().replace("{base}", server.getBaseUrl()));
        }
        ModuleLauncher.startTargetActivity(home, tile.get("action").getAsString(), data, true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent.getComponent() == null) {
            intent.setPackage(home.getPackageName());
        }
        Activity activity = launch(intent);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    static JsonObject tile(int index) {
        return HomeRowsTest.catalogueTab("apps").getAsJsonArray("rows").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(index).getAsJsonObject();
    }
}
