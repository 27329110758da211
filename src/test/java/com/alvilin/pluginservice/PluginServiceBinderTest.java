package com.alvilin.pluginservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The application disposes of the plug-in work when it leaves and restarts it afresh. */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceBinderTest {

    @Test
    public void disposeStopsThePluginWorkAndRestartBeginsItAgain() throws Exception {
        PluginService service = Robolectric.buildService(PluginService.class).create().get();
        IPluginService client = IPluginService.Stub.asInterface(service.onBind(new Intent()));
        PluginController first = service.controller;
        assertNotNull(first);

        client.dispose();
        assertNull(service.controller);
        // calls made meanwhile are dropped, not failed
        client.startUpdate("alvilin_url_filter");
        client.pauseUpdate();
        client.dispose();

        client.restart();
        assertNotNull(service.controller);
        assertNotSame(first, service.controller);
        PluginController second = service.controller;
        client.restart();
        assertNotSame(second, service.controller);
    }
}
