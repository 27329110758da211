package com.tencent.ktcp.vipsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The VIP SDK's sign-in and charge pages, on the sign-in and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipSdkTest {
    private final List<String> events = new ArrayList<String>();

    @Before
    public void signedOut() {
        // the account store is one per process, as in the app
        TencentVideoVipMgr.Logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chargePageAsksForTheChosenPlanAndAnswersUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TencentVideoVipMgr.startCharge(app, TencentVideoVipMgr.CHARGE_MONTH.CHARGE_MONTH_THREE,
                TencentVideoVipMgr.CHARGE_SCENES.CHARGE_FROM_BTN, 3, "cid1",
                new ChargeForMultiVIPActivity.OnChargeStatusListener() {
                    public void OnChargeFail(int code) {
                        events.add("fail " + code);
                    }

                    public void OnChargeSuccess(ChargeOrder order) {
                        events.add("paid " + order.orderMonth);
                    }

                    public void OnLogin() {
                        events.add("login");
                    }

                    public void OnPlay() {
                        events.add("play");
                    }

                    public void OnTry() {
                        events.add("try");
                    }
                });
        Intent intent = shadowOf(app).getNextStartedActivity();
        ChargeForMultiVIPActivity page = Robolectric.buildActivity(ChargeForMultiVIPActivity.class, intent).setup().get();

        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + UrlConstants.getDomain() + "/i-tvbin/pay/tpl?proj=pay&page=pay"));
        assertTrue(url, url.contains("&vipbid=3&month=3&vid=null&cid=cid1&from=201&"));
        // nobody is signed in
        assertEquals(1, new JSONObject(page.getUserInfo()).getInt("state"));

        // leaving the page without paying tells the listener: not paid
        page.cancel();
        assertTrue(page.isFinishing());
        assertEquals("[fail " + TencentVideoVipMgr.CHARGE_FAIL_CANCLE + "]", events.toString());
    }

    @Test
    public void signInPageKeepsTheAccountItIsHanded() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity.OnLoginStatusListener listener = new LoginActivity.OnLoginStatusListener() {
            public void OnLoginSuccess(AccountBaseInfo info) {
                events.add("in " + info.nick);
            }

            public void OnRegist() {
                events.add("registered");
            }

            public void OnLoginFail(int code) {
                events.add("fail " + code);
            }
        };
        TencentVideoVipMgr.startLogin(app, false, listener);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("/i-tvbin/tpl?proj=newpay&page=qrcode-login"));
        assertTrue(TencentVideoVipMgr.isLoginExpired(app));

        // the page hands over an account without a nick: reported, and the account is still kept
        page.onlogin("", "face.png", "open1", "token1", 1, "", "");
        assertEquals("[fail " + TencentVideoVipMgr.LOGIN_FAIL_USERINFO_ERORR + ", in ]", events.toString());
        assertFalse(TencentVideoVipMgr.isLoginExpired(app));
        assertEquals("open1", TencentVideoVipMgr.getLoginUserBaseInfo(app).openId);

        // signed out, there is no VIP state to ask for
        TencentVideoVipMgr.Logout(app);
        assertNull(TencentVideoVipMgr.getLoginUserBaseInfo(app));
        TencentVideoVipMgr.getOttVipInfo(app, "src", 1, new TencentVideoVipMgr.OnOttVipInfoListener() {
            public void OnOttVipInfoGetSuccess(ArrayList<OttVipInfo> list) {
                events.add("vip");
            }

            public void OnOttVipInfoGetFail(int code) {
                events.add("vip fail " + code);
            }
        });
        assertEquals("vip fail " + TencentVideoVipMgr.ERROR_NOTLOGIN, events.get(events.size() - 1));
    }

    @Test
    public void signInOlderThanTheTokenLifetimeCountsAsExpired() {
        Application app = RuntimeEnvironment.getApplication();
        AccountBaseInfo info = new AccountBaseInfo();
        info.openId = "open1";
        info.accessToken = "";
        // an account without a token is not kept
        assertFalse(TencentVideoVipMgr.setAccountInfo(app, info));
        assertNull(TencentVideoVipMgr.getLoginUserBaseInfo(app));

        info.accessToken = "token1";
        assertTrue(TencentVideoVipMgr.setAccountInfo(app, info));
        info.timestamp = System.currentTimeMillis() - (TencentVideoVipMgr.expireSeconds + 60) * 1000L;
        AccountDbHelper.getInstance(app).saveAccount(info);
        assertFalse(TencentVideoVipMgr.isLoginExpired(app));

        // the check the SDK runs when it starts
        new TokenExpiryChecker(app).run();
        assertTrue(TencentVideoVipMgr.isLoginExpired(app));
        TencentVideoVipMgr.Logout(app);
    }
}
