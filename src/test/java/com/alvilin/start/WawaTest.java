package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.game.GameManager;
import com.alvilin.wawa.game.state.GameState;
import com.alvilin.wawa.ui.ui.HistoryActivity;
import com.alvilin.wawa.ui.ui.MainActivity;
import com.alvilin.wawa.ui.ui.PayActivity;
import com.alvilin.wawa.ui.ui.RoomActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The claw machines from the Apps tab: the rooms, a room's game, the prizes and the pay screen. */
public class WawaTest extends StartApp {

    /**
     * A new player gets the welcome coins and the rooms; in the first room (a catch every second
     * grab) two grabs cost their price and the second shows the prize among the player's prizes.
     * A start with too few coins shows the recharge notice; the pay screen lists the coin packs and,
     * unpaid, no purchase.
     */
    @Test
    @Override
    public void start() {
        tvBox();
        JsonObject wawa = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonObject("wawa");
        JsonObject room = wawa.getAsJsonArray("rooms").get(0).getAsJsonObject();
        int price = room.get("price").getAsInt();
        Activity main = ShopAppsTest.startTile(ShopAppsTest.tile(7));
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(ZonesTest.showsSoon(main, room.get("name").getAsString()));
        assertTrue(ZonesTest.showsSoon(main, wawa.get("welcomeCoins").getAsString() + " coins"));

        RecyclerView rooms = main.findViewById(R.id.recyclerview_linear_list);
        rooms.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
        Activity game = launch(intent);
        for (int grab = 1; grab <= 2; grab++) {
            game.findViewById(R.id.detail_right_ready_start).performClick();
            assertTrue(waitFor(GameState.Boarding));
            game.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            assertTrue(waitFor(GameState.Ended));
        }
        int left = wawa.get("welcomeCoins").getAsInt() - 2 * price;
        assertTrue(ZonesTest.showsSoon(game, String.valueOf(left)));
        Intent prizes = shadowOf(game).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), prizes.getComponent().getClassName());
        assertTrue(ZonesTest.showsSoon(launch(prizes), room.get("doll").getAsString()));

        game.findViewById(R.id.detail_right_recharge).performClick();
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        Activity shop = launch(pay);
        JsonObject pack = wawa.getAsJsonArray("products").get(0).getAsJsonObject();
        assertTrue(ZonesTest.showsSoon(shop, pack.get("coins").getAsString() + " coins"));
        assertEquals(View.GONE, shop.findViewById(R.id.pay_left_purchase_success).getVisibility());

        game = launch(new Intent(intent).putExtra("user_amount", String.valueOf(price - 1)));
        game.findViewById(R.id.detail_right_ready_start).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, game.findViewById(R.id.detail_need_recharge).getVisibility());
        assertEquals(GameState.Ended, GameManager.getInstance().state);
    }

    private static boolean waitFor(GameState state) {
        for (int i = 0; i < 100 && GameManager.getInstance().state != state; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return GameManager.getInstance().state == state;
    }
}
