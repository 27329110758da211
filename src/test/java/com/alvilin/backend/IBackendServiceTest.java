package com.alvilin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.time.RemoteTime;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Calls made through the client proxy, under the names callers use, reach the matching service call. */
@RunWith(RobolectricTestRunner.class)
public class IBackendServiceTest {

    /** A binder of "another process": no local interface, so asInterface gives the proxy. */
    static final class Remote extends Binder {
        final Binder target;
        Remote(Binder target) { this.target = target; }
        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }

    static final class Service extends IBackendService.Stub {
        final List<String> calls = new ArrayList<>();
        Object last;
        void r(String call, Object arg) { calls.add(call); last = arg; }
        public void addListener(EyeProtectCallback c) { r("addEye", c); }
        public void addListener(NotificationCallback c) { r("addNotification", c); }
        public void addListener(FileDownloadCallback c) { r("addDownload", c); }
        public void addListener(CatchLogcatCallback c) { r("addLogcat", c); }
        public void addListener(OnBindAppCallback c) { r("addBind", c); }
        public void addListener(JDCallBack c) { r("addJd", c); }
        public void addListener(WeixinPushCallback c) { r("addWeixin", c); }
        public void addListener(XGPushMsgCallback c) { r("addPush", c); }
        public void removeListener(EyeProtectCallback c) { r("removeEye", c); }
        public void unregisterListener(NotificationCallback c) { r("removeNotification", c); }
        public void removeListener(FileDownloadCallback c) { r("removeDownload", c); }
        public void removeListener(CatchLogcatCallback c) { r("removeLogcat", c); }
        public void removeListener(OnBindAppCallback c) { r("removeBind", c); }
        public void removeListener(WeixinPushCallback c) { r("removeWeixin", c); }
        public void removeListener(XGPushMsgCallback c) { r("removePush", c); }
        public int indexOf(String id) { r("indexOf", id); return -4; }
        public int lastIndexOf(String id) { r("lastIndexOf", id); return 2; }
        public boolean updateApp(AppItemInfo i) { r("updateApp", i); return true; }
        public boolean isLoaded(String id) { r("isLoaded", id); return true; }
        public void onSessionEvent(Map m) { r("onSessionEvent", m); }
        public void sendAction(String tag, Bundle extras) { r("sendAction " + tag, extras); }
        public void openUrl(String t) { } public void destroy() { } public void syncOnlineParams() { }
        public boolean contains(String t) { return false; } public int getAppIndex(AppItemInfo a) { return 0; }
        public Map getSnapshot() { return null; } public int getCount() { return 0; } public Map getParams() { return null; }
        public List<String> getDownloadList() { return null; } public List<String> getNames() { return null; }
        public long getLongValue(int i) { return 0; } public int getPosition() { return 0; }
        public boolean hasAppInfo(String t) { return false; } public boolean installApp(AppItemInfo a) { return false; }
        public boolean removeApp(AppItemInfo a) { return false; } public boolean isReady() { return false; }
        public boolean isPlaying() { return false; } public void pause() { } public void setParams(Map m) { }
        public void play() { } public void next() { } public void release() { } public void removeName(String t) { }
        public void previous() { } public void addItems(List l) { } public void setWeixinEnabled(boolean b) { }
        public void setMedia(WeixinMediaData d) { } public void setSource(String s) { }
        public void setAgentCallback(RemoteTime t) { } public void loadSource(String s) { } public void close() { }
        public void stop() { } public void exitProcess() { } public void notifyStatus(int i, String s) { }
        public void setMuted(boolean m) { r("setMuted", m); }
        public List<Bookmark> getBookmarks() { Bookmark b = new Bookmark(); b.key = "p1"; b.name = "Film"; r("getBookmarks", null); return java.util.Collections.singletonList(b); }
        public void clearAllChannels() { r("clearAllChannels", null); } public void stopAllChannels() { r("stopAllChannels", null); }
        public void registerPushCallback(String key, PushMessageCallback c) { r("registerPush " + key, c); }
        public void deleteRecord(String key) { r("deleteRecord", key); }
        public void addListener(IPlayStateCallback c) { r("addNetwork", c); }
        public void removeListener(IPlayStateCallback c) { r("removeNetwork", c); }
    }

    @Test
    public void callbacksAndCallsCrossTheBinderToTheMatchingServiceCall() throws Exception {
        Service service = new Service();
        IBackendService client = IBackendService.Stub.asInterface(new Remote(service));
        assertNotSame(service, client);

        FileDownloadCallback download = new FileDownloadCallback.FileDownloadCallbackStub() {
            public boolean onDownloadRequest(String id, AppItemInfo info) { return false; }
            public void onDownloadProgress(String id, int percent) { }
            public void onDownloadError(String id, int code) { }
        };
        WeixinPushCallback weixin = new WeixinPushCallback.WeixinPushCallbackStub() {
            public void onPushState(boolean enable) { }
        };
        OnBindAppCallback bind = new OnBindAppCallback.Stub() {
            public boolean onBindApp(AppItemInfo info) { return true; }
        };
        client.registerDownloadCallback(download);
        client.addDownloadCallback(download);
        assertSame(download, service.last);
        client.unregisterAppDownloadCallback(download);
        client.registerWeixinCallback(weixin);
        assertSame(weixin, service.last);
        client.unregisterWeixinCallback(weixin);
        client.registerOnBindCallback(bind);
        client.unregisterBindAppCallback(bind);

        // the app download calls of the launcher: -4 asks for the mobile-network prompt
        assertEquals(-4, client.getAppCode("app1"));
        assertEquals(2, client.getCount("app1"));
        client.isAppRunning(new AppItemInfo());
        client.isVisible("app1");
        client.reportStat(new java.util.HashMap<String, Object>());
        Bundle extras = new Bundle();
        extras.putString("version", "2.0");
        client.sendAction("upgrade", extras);
        assertEquals("2.0", ((Bundle) service.last).getString("version"));

        // the application's calls: foreground state, records, push channels
        client.setMuted(true);
        assertEquals(Boolean.TRUE, service.last);
        List<Bookmark> records = client.getBookmarks();
        assertEquals("p1", records.get(0).key);
        assertEquals("Film", records.get(0).name);
        PushMessageCallback push = new PushMessageCallback.PushMessageCallbackStub() {
            public void onPushConnected() { } public void onPushCode(int i, String d) { }
            public void onPushMessage(String d) { } public void onPushClear() { }
        };
        client.registerPushCallback("hot_livetv", push);
        assertSame(push, service.last);
        client.clearAllChannels();
        client.stopAllChannels();

        assertEquals(java.util.Arrays.asList("addDownload", "addDownload", "removeDownload", "addWeixin",
                "removeWeixin", "addBind", "removeBind", "indexOf", "lastIndexOf", "updateApp", "isLoaded",
                "onSessionEvent", "sendAction upgrade", "setMuted", "getBookmarks", "registerPush hot_livetv",
                "clearAllChannels", "stopAllChannels"), service.calls);
    }
}
