package com.tencent.ktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.HostHideConfig;
import com.tencent.ktsdk.vipcharge.VipchargeInstance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvTencentSdkTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        assertTrue(UniSDKShell.init(context, "pt", "SNM", "channel", "VIDEO", "key", null));
    }

    @Test
    public void startedSdkGivesItsReportAndAccountModules() {
        assertNotNull(TvTencentSdk.getInstance().getReportObj());
        assertNotNull(TvTencentSdk.getmInstance().getVipchargeObj());
        assertEquals(context, TvTencentSdk.getmInstance().getContext());
    }

    @Test
    public void signedInAccountIsStoredAndSigningOutExpiresIt() {
        AccountDBHelper db = AccountDBHelper.getInstance();
        VipchargeInterface.AccountBaseInfo info = new VipchargeInterface.AccountBaseInfo();
        info.openId = "open-1";
        info.accessToken = "token-1";
        info.nick = "nick";
        info.isExpired = "0";
        info.timestamp = 1000L;
        assertTrue(db.saveAccountInfo(info));

        VipchargeInterface.AccountBaseInfo read = db.getAccountInfoByDB();
        assertEquals("open-1", read.openId);
        assertEquals("token-1", read.accessToken);
        assertEquals("qq", db.getKtLogin());
        // the shell's getters reach the SDK's instance members
        assertEquals("qq", TvTencentSdk.getmInstance().getKtLogin());
        assertEquals("open-1", TvTencentSdk.getmInstance().getOpenId());
        assertFalse(VipchargeInstance.isLoginExpired());

        VipchargeInterface.AccountBaseInfo noToken = new VipchargeInterface.AccountBaseInfo();
        noToken.openId = "open-2";
        noToken.timestamp = 1000L;
        assertFalse(db.saveAccountInfo(noToken));
        assertEquals("open-1", db.getOpenId());

        db.deleteAccount();
        assertEquals("", db.getOpenId());
        assertTrue(VipchargeInstance.isLoginExpired());
    }

    @Test
    public void hostConfigFollowsLicenceAndTakesLocalOverrides() throws Exception {
        JSONObject snm = new JSONObject(HostHideConfig.getHostConfig("snm"));
        JSONObject other = new JSONObject(HostHideConfig.getHostConfig("unknown"));
        JSONObject sarft = new JSONObject(HostHideConfig.getHostConfig("SARFT"));
        assertFalse(snm.getJSONObject("player_host_config").getString("time_cgi_host")
                .equals(sarft.getJSONObject("player_host_config").getString("time_cgi_host")));
        assertEquals(sarft.toString(), other.toString());

        context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE).edit()
                .putString("player_sdk_config", "{\"player_host_config\":{\"mta_host\":\"mta.local\","
                        + "\"extra_host\":\"x.local\",\"boss_host\":\"\"},\"ckey_config\":{\"port\":9000}}")
                .commit();
        JSONObject merged = new JSONObject(HostHideConfig.getHostConfig("SARFT"));
        JSONObject player = merged.getJSONObject("player_host_config");
        assertEquals("mta.local", player.getString("mta_host"));
        assertEquals("x.local", player.getString("extra_host"));
        assertEquals(sarft.getJSONObject("player_host_config").getString("boss_host"), player.getString("boss_host"));
        assertEquals("9000", merged.getJSONObject("ckey_config").get("port"));
    }
}
