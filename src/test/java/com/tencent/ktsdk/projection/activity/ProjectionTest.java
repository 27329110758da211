package com.tencent.ktsdk.projection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.projection.activity.videoplayer.QQVODView;
import com.tencent.qqlive.projection.ProjectionMemberManager;
import com.tencent.qqlive.projection.ProjectionPlayControl;
import com.tencent.qqlive.projection.videoprojection.TvBindPhoneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The projection module: the unbind screen against the running projection receiver, and IoT play commands opening the projection player. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {

    private static TvBindPhoneInfo phone(String guid, String nick, int loginFlag) {
        TvBindPhoneInfo info = new TvBindPhoneInfo();
        info.phoneGuid = guid;
        info.qqNick = nick;
        info.phoneName = "phone of " + nick;
        info.longinflag = loginFlag;
        info.qPic = "http://localhost/avatar/" + guid + ".png";
        return info;
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    @Test
    public void unbindScreenListsBoundPhonesFromTheReceiverAndUnbindsOne() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(UniSDKShell.init(app, "pt", "SNM", "channel", "VIDEO", "key", null));
        assertEquals(0, ProjectionSDKImp.getInstance().init(app, "tv-guid", "PT%3DTEST", "appid"));
        // phones bound earlier: one through WeChat (login flag 12), one through the video app
        ProjectionMemberManager.getInstance(app).addBinding(phone("p1", "Alice", 12));
        ProjectionMemberManager.getInstance(app).addBinding(phone("p2", "Bob", 2));

        assertTrue(ProjectionSDKImp.getInstance().showUnBindWindow(2));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnBindActivity.class.getName(), started.getComponent().getClassName());
        UnBindActivity activity = Robolectric.buildActivity(UnBindActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // type 2 shows the video-app members only
        GridView grid = activity.findViewById(id("gridview"));
        assertEquals("已绑定1位腾讯视频成员", ((TextView) activity.findViewById(id("title"))).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        View item = grid.getChildAt(0);
        assertEquals("Bob", ((TextView) item.findViewById(id("tx"))).getText().toString());

        // choosing the member and confirming unbinds it through the receiver; the list comes back empty
        item.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id("ok")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ProjectionMemberManager.getInstance(app).getBingdingList().size());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(id("nomember")).getVisibility());
    }

    /** The screen that a started player intent opens, as the manifest resolves its action. */
    private static ProjectionPlayerActivity openPlayer(Intent player) {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ProjectionPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(player, 0).activityInfo.name);
        ProjectionPlayerActivity activity = Robolectric.buildActivity(ProjectionPlayerActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static QQVODView playerView(ProjectionPlayerActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (QQVODView) root.getChildAt(0);
    }

    @Test
    public void iotOpenPlayerCommandOpensThePlayerScreenAndPlays() {
        Application app = RuntimeEnvironment.getApplication();
        IotMsgProcessorImp processor = new IotMsgProcessorImp();
        String command = "{\"action_name\":\"open_player\",\"action_body\":{\"vid\":\"v1\",\"cid\":\"c1\","
                + "\"uin\":\"12345\",\"qq_openid\":\"oid\",\"platform\":\"3\",\"playright\":[\"1\",\"x\"]}}";

        // another property is not a projection command; an unreadable message is dropped
        IOTProjectionProcess.processProjection(app, "not json", 7L);
        processor.onReceiveDataPoint(100014L, command, 7L);
        assertNull(shadowOf(app).getNextStartedActivity());

        IOTProjectionProcess.processProjection(app, command, 7L);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.qqlivetv.projection.open", player.getAction());
        ProjectionPlayControl control = (ProjectionPlayControl) player.getSerializableExtra("control");
        assertEquals(2, control.getPlayright().size());
        assertEquals(0, (int) control.getPlayright().get(1));
        assertEquals(12345L, ((TvBindPhoneInfo) player.getSerializableExtra("token")).uin);

        // the player screen opens the projected video on the player, which plays it on
        QQVODView video = playerView(openPlayer(player));
        assertEquals("v1", video.getVideoId());
        assertTrue(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(video.getCurrentVideoTime() >= 3000);
        Intent started = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.videotv.play_start".equals(sent.getAction())) {
                started = sent;
            }
        }
        assertEquals("v1", started.getStringExtra("vid"));
        assertEquals("c1", started.getStringExtra("cid"));

        // the module's pause command, sent while the screen is on top
        Intent pause = new Intent("com.tencent.qqlivetv.play_control_req").setPackage(app.getPackageName());
        app.sendBroadcast(pause.putExtra("type", 1).putExtra("sub_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
    }

    @Test
    public void projectedCommandWithoutAVideoShowsThePlayersError() {
        Application app = RuntimeEnvironment.getApplication();
        IOTProjectionProcess.processProjection(app,
                "{\"action_name\":\"open_player\",\"action_body\":{\"cid\":\"c1\",\"uin\":\"1\"}}", 7L);
        ProjectionPlayerActivity activity = openPlayer(shadowOf(app).getNextStartedActivity());

        assertFalse(playerView(activity).isPlaying());
        TextView error = activity.findViewById(id("loading_error_text"));
        assertTrue(error.isShown());
        assertTrue(error.getText().toString(), error.getText().toString().endsWith("(122,122)"));
        boolean reported = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            reported |= "com.tencent.videotv.play_error".equals(sent.getAction());
        }
        assertTrue(reported);
    }
}
