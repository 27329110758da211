package com.alvilin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account centre asks the server for the VIP info of the signed-in user and keeps the answer. */
@RunWith(RobolectricTestRunner.class)
public class VideoAccountCenterTest {
    final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    final LinkedBlockingQueue<String> told = new LinkedBlockingQueue<>();
    final UserInfoChangeListener observer = new UserInfoChangeListener() {
        public void onLoginResult(boolean complete, int type) { told.add("login " + complete + " " + type); }
        public void onVipInfoChanged(VipInfo info) { told.add("vip " + (info == null ? null : info.isVip)); }
    };
    HttpServer server;
    File params;

    @Before
    public void serverAndUrls() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = replies.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        // the URL table as the server's parameter list leaves it in the app's files
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        params = FileUtil.getInternalFileName(UrlParamsModel.KEY_CACHED_PARAMETERS_FILE);
        params.getParentFile().mkdirs();
        Files.write(params.toPath(), ("{\"user_info\":\"" + base + "/user_info\",\"wechat_user_info\":\"" + base
                + "/wechat_user_info\",\"app_version_code\":\"" + ApplicationInfo.getVersionCode() + "\"}").getBytes());
        UrlParamsModel.readLocalParams(RuntimeEnvironment.getApplication());
        VideoAccountCenter.addAccountObserver(observer);
    }

    @After
    public void logOut() {
        if (VideoAccountCenter.getUserInfo() != null) VideoAccountCenter.accountManager.login(0);
        VideoAccountCenter.removeAccountObserver(observer);
        server.stop(0);
        params.delete();
        UrlParamsModel.readLocalParams(RuntimeEnvironment.getApplication());
    }

    /** A QQ user signs in: the account centre takes the user and tells the observers. */
    private void signIn() throws InterruptedException {
        UserInfo2 user = new UserInfo2();
        user.openId = "o1";
        user.accessToken = "t1";
        user.alvilinToken = "tok0";
        user.loginType = 1;
        VideoAccountCenter.onGiftVipGranted(user, 3);
        assertEquals("login true 3", next(told));
    }

    private static String next(LinkedBlockingQueue<String> queue) throws InterruptedException {
        String s = queue.poll(5, TimeUnit.SECONDS);
        if (s == null) throw new AssertionError("nothing arrived");
        return s;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    }

    @Test
    public void signedInUserGetsTheVipStateFromTheServer() throws Exception {
        signIn();
        assertTrue(VideoAccountCenter.isLoggedIn());
        assertTrue(VideoAccountCenter.isProgramNeedBuy(true));

        replies.add("{\"code\":0,\"data\":{\"userType\":1,\"isVip\":1,\"openid\":\"o1\",\"accesstoken\":\"t2\","
                + "\"nickname\":\"Ann\",\"vipEndDate\":90000000,\"alvilinToken\":\"tok1\"}}");
        VideoAccountCenter.requestVipInfo("init_user_info");
        String asked = next(requests);
        assertTrue(asked, asked.startsWith("/user_info?"));
        for (String p : new String[] {"openid=o1", "accessToken=t1", "source=init_user_info", "alvilinToken=tok0"})
            assertTrue(asked, asked.contains(p));
        assertEquals("vip 1", next(told));
        assertFalse(VideoAccountCenter.isProgramNeedBuy(true));
        assertEquals("t2 Ann", VideoAccountCenter.getAccessToken() + " " + VideoAccountCenter.getUserName());
        assertEquals(90000, VideoAccountCenter.getVipInfo().vipEndTime);

        // the server says the login expired: the state is kept with the open id, and a new login is asked
        replies.add("{\"code\":452,\"msg\":\"expired\"}");
        VideoAccountCenter.refreshAccount("normal");
        assertTrue(next(requests).contains("accessToken=t2"));
        until(() -> SerializeUtils.getDefaultInstance().readBoolean("key_login_expired", false));
        assertEquals("o1", SerializeUtils.getDefaultInstance().readString("key_expired_open_id", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("login false -1", next(told));
    }

    @Test
    public void weixinAnswerForAQqRecordRetriesAsWeixinAndFailuresEndInNoVip() throws Exception {
        signIn();
        replies.add("{\"code\":0,\"data\":{\"userType\":2,\"isVip\":1,\"openid\":\"o1\"}}");
        replies.add("not json");
        replies.add("{\"code\":500}");
        VideoAccountCenter.requestVipInfo("normal");
        assertTrue(next(requests).startsWith("/user_info?"));
        // retried 10 s later as a Weixin account: only the app token and the device go out
        until(() -> VideoAccountCenter.vipInfoRetryCount == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String asked = next(requests);
        assertTrue(asked, asked.startsWith("/wechat_user_info?") && asked.contains("alvilinToken=tok0"));
        assertFalse(asked, asked.contains("openid="));
        assertEquals(2, VideoAccountCenter.getAccountType());
        until(() -> VideoAccountCenter.vipInfoRetryCount == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        next(requests);
        // the third failed answer in a row (the 500) tells the observers there is no VIP info
        assertEquals("vip null", next(told));
    }

    @Test
    public void signingOutTwiceLeavesNobodySignedIn() throws Exception {
        signIn();
        VideoAccountCenter.accountManager.login(0);
        // a second sign-out, with no user left, clears the caches again
        VideoAccountCenter.accountManager.login(0);
        assertNull(VideoAccountCenter.getUserInfo());
        assertNull(SerializeUtils.getDefaultInstance().read("alvilin_user_info_cache_new", UserInfo2.class));
    }
}
