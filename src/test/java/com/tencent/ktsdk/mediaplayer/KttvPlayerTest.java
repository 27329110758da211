package com.tencent.ktsdk.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IProxyFactory;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KttvPlayerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "5.2.0.1003";
        assertTrue(UniSDKShell.init(context, "pt", "SNM", "channel", "VIDEO", "key", null));
    }

    @Test
    public void openedPlayerPreparesRequestAndReportsPreparedOrNothingToPlayThroughTheWrapper() {
        KTTV_IProxyFactory factory = new KTTV_SDKMgrInstance().getProxyFactory();
        KTTV_IVideoViewBase view = factory.createVideoView(context);
        assertNotNull(view.translateView());
        final KTTV_IMediaPlayer player = factory.createMediaPlayer(context, view);
        final AtomicReference<Object> failed = new AtomicReference<Object>();
        player.setOnErrorListener(new KTTV_IMediaPlayer.OnErrorListener() {
            public boolean onError(KTTV_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
                failed.set(mp == player ? model : "other player");
                return true;
            }
        });

        final AtomicReference<Object> prepared = new AtomicReference<Object>();
        player.setOnVideoPreparedListener(new KTTV_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(KTTV_IMediaPlayer mp) {
                prepared.set(mp);
            }
        });

        KTTV_UserInfo user = new KTTV_UserInfo();
        user.setLoginCookie("main_login=wx;vuserid=42;vusession=s;appid=wxapp;bad;openid=o=x");
        KTTV_PlayerVideoInfo video = new KTTV_PlayerVideoInfo();
        video.setVid("v1");
        video.addExtraRequestParamsMap("hevclv", "31");
        player.openMediaPlayer(context, user, video, "auto", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(player, prepared.get());
        assertNull(failed.get());
        // request parameters added before the engine gets the video
        assertEquals("1", video.getExtraRequestParamsMap().get("defnsrc"));
        assertNull(video.getExtraRequestParamsMap().get("hevclv"));
        assertEquals("1", video.getConfigMap().get("sysplayer_hevc_cap"));
        assertEquals(String.valueOf(PlayerUtils.getGetVinfoIncVer()), video.getExtraRequestParamsMap().get("incver"));
        assertTrue(video.getReportInfoMap().containsKey("extraInfo"));
        // the viewer's cookie login is what the SDK plays with
        assertEquals("wx", CommonShellAPI.getmInstance().getPlayKtLogin());
        assertEquals("42", CommonShellAPI.getmInstance().getPlayVuserid());
        assertEquals("wxapp", CommonShellAPI.getmInstance().getPlayWXAppId());

        KTTV_PlayerVideoInfo explicit = new KTTV_PlayerVideoInfo();
        player.openMediaPlayer(context, new KTTV_UserInfo(), explicit, "shd", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // no video id: nothing to play
        assertEquals(122, failed.get());
        assertEquals("3", explicit.getExtraRequestParamsMap().get("defnsrc"));
        player.switchDefinition("hd");
        assertEquals("2", explicit.getExtraRequestParamsMap().get("defnsrc"));
    }

    @Test
    public void playParametersAndInfoConversionFollowTheirRules() {
        // extend params: "k=v|k2=v2", only exact pairs
        CommonShellAPI.setStringForKey("play_extend_param", "{\"param_cfg\":\"a=1|b=|c=3|d=4=5\"}");
        KTTV_PlayerVideoInfo info = new KTTV_PlayerVideoInfo();
        PlayerUtils.setPlayExtendParam(info, null);
        assertEquals("1", info.getExtraRequestParamsMap().get("a"));
        assertEquals("3", info.getExtraRequestParamsMap().get("c"));
        assertEquals(2, info.getExtraRequestParamsMap().size());
        CommonShellAPI.setStringForKey("play_extend_param", "{\"param_cfg\":\"solo=9\"}");
        PlayerUtils.setPlayExtendParam(info, null);
        assertEquals("9", info.getExtraRequestParamsMap().get("solo"));

        // a QQ login (open id and token) wins over the cookie
        KTTV_UserInfo qq = new KTTV_UserInfo();
        qq.setOpenApi("oid", "tok", "qqapp", "qzone");
        qq.setLoginCookie("main_login=wx;vuserid=7");
        PlayerUtils.savePlayUserInfo(qq);
        assertEquals("qq", CommonShellAPI.getmInstance().getPlayKtLogin());
        assertEquals("", CommonShellAPI.getmInstance().getPlayVuserid());
        assertEquals("abc", PlayerUtils.getLengthLimitedString("abcdef", 3));
        assertNull(PlayerUtils.getLengthLimitedString(null, 3));

        // login types map by position; definitions keep one entry per name
        qq.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_WX);
        TVK_UserInfo tvk = DataClassConvertUtil.UserInfo_kttv2tvk(qq);
        assertSame(TVK_UserInfo.LOGINTYPE.LOGIN_WX, tvk.getLogintype());
        assertEquals("tok", tvk.getAccessToken());
        TVK_NetVideoInfo net = new TVK_NetVideoInfo();
        TVK_NetVideoInfo.DefnInfo hd = new TVK_NetVideoInfo.DefnInfo();
        hd.setmDefn("hd");
        net.addDefinition(hd);
        net.addDefinition(hd);
        net.setSt(8);
        net.addVideoDownloadHostItem(1, "cdn.example");
        KTTV_NetVideoInfo k = DataClassConvertUtil.NetVideoInfo_tvk2kttv(net);
        assertEquals(1, k.getDefinitionList().size());
        assertEquals("hd", k.getDefinitionList().get(0).getmDefn());
        assertEquals(8, k.getSt());
        assertEquals("cdn.example", k.getVideoDownloadHostMap().get(1));
        assertFalse(k.isHevc());
    }
}
