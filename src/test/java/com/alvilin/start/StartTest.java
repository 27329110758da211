package com.alvilin.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.launcher.newui.NewUiMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start goes from splash to the home screen, which shows the catalogue's tabs, rows and items. */
public class StartTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        List<Activity> shown = run(firstIntent(), 10);
        Activity home = shown.get(shown.size() - 1);
        assertEquals(NewUiMainActivity.class, home.getClass());
        List<String> texts = new ArrayList<>();
        collect(home.getWindow().getDecorView(), texts);
        JsonObject tab = JsonParser.parseReader(new InputStreamReader(AppServer.class.getResourceAsStream(
                "catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("layout")
                .getAsJsonArray("tabs").get(0).getAsJsonObject();
        JsonObject row = tab.getAsJsonArray("rows").get(0).getAsJsonObject();
        assertTrue(texts.toString(), texts.contains(tab.get("name").getAsString()));
        assertTrue(texts.toString(), texts.contains(row.get("title").getAsString()));
        assertTrue(texts.toString(), texts.contains(row.getAsJsonArray("items").get(0).getAsString()));
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
