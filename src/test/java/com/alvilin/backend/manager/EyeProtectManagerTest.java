package com.alvilin.backend.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.time.TimeService;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.backend.IBackendService;
import com.alvilin.eyeprotect.EyeProtectConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's commands drive the backend's eye-protect timer: watch, rest lock, unlock, off. */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectManagerTest {
    static final int ENABLE = 256, PLAY_TIME = 257, REST_TIME = 258, START = 260, PAUSE = 263;
    static final int DISABLE = 1000, DISABLE_AT_LOCK = 1001;

    /** Records what the player screen is told; the per-second counting ticks are left out. */
    static final class Screen extends EyeProtectCallback.Stub {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        public void onEnable() { events.add("prompt"); }
        public void onTimedChange(int state, long left) { events.add("change " + state + " " + left); }
        public void onDisable() { events.add("disable"); }
        public void onTimedReset(int state, long left) { }
        public void onStart2() { events.add("enabled"); }
        public void onStateChanged(boolean ev, String extra) { }
        public void onExit() { }

        String next() throws InterruptedException {
            String e = events.poll(5, TimeUnit.SECONDS);
            if (e == null) throw new AssertionError("no event");
            return e;
        }
    }

    private static IBackendService backend(Screen screen) throws Exception {
        BackendService service = Robolectric.buildService(BackendService.class).create().get();
        IBackendService backend = service.binder;
        backend.registerEyeProtectCallback(screen);
        return backend;
    }

    @Test
    public void watchLimitLocksTheScreenUntilTheRestIsOver() throws Exception {
        Screen screen = new Screen();
        IBackendService backend = backend(screen);
        // the enable page sends its picked minutes: no watching time left, 10 minutes rest
        backend.sendCommand(ENABLE, null);
        backend.sendCommand(PLAY_TIME, "0");
        backend.sendCommand(REST_TIME, "10");
        assertEquals("enabled", screen.next());
        backend.sendEyeProtectAction(START);
        assertEquals("prompt", screen.next());
        assertEquals("change 1 0", screen.next());
        // the watch time runs out: the rest lock of the full rest time
        assertEquals("change 2 600000", screen.next());
        assertTrue(backend.isEyeProtectEnabled());
        assertEquals(2, backend.getEyeProtectState());
        assertFalse(backend.isPlaying());

        // playing again at once keeps the lock with the rest time still left
        backend.sendEyeProtectAction(PAUSE);
        backend.sendEyeProtectAction(START);
        String[] lock = screen.next().split(" ");
        assertEquals("2", lock[1]);
        long left = Long.parseLong(lock[2]);
        assertTrue(String.valueOf(left), left > 590000 && left <= 600000);

        // once the rest began more than 10 minutes ago, playing unlocks a new watch time
        backend.sendEyeProtectAction(PAUSE);
        backend.sendCommand(PLAY_TIME, "45");
        EyeProtectConfig.setStateChangeTime(TimeService.getTime() - 11 * 60000L);
        assertTrue(backend.isPlaying());
        backend.sendEyeProtectAction(START);
        assertEquals("prompt", screen.next());
        assertEquals("change 1 2700000", screen.next());
        assertEquals(1, backend.getEyeProtectState());

        backend.sendCommand(DISABLE, null);
        assertEquals("disable", screen.next());
        assertFalse(backend.isEyeProtectEnabled());
    }

    @Test
    public void timesAreMinutesWithDefaultsAndOffProtectionIgnoresPlayback() throws Exception {
        Screen screen = new Screen();
        IBackendService backend = backend(screen);
        backend.sendCommand(PLAY_TIME, "abc");
        backend.sendCommand(REST_TIME, "5");
        // playing while protection is off starts no timer
        backend.sendEyeProtectAction(START);
        backend.sendCommand(ENABLE, null);
        assertEquals("enabled", screen.next());
        assertEquals(60 * 60000L, backend.getEyeProtectDuration(3));
        assertEquals(5 * 60000L, backend.getEyeProtectDuration(4));

        backend.sendCommand(REST_TIME, "");
        backend.sendEyeProtectAction(START);
        assertEquals("prompt", screen.next());
        assertEquals("change 1 3600000", screen.next());
        assertEquals(10 * 60000L, backend.getEyeProtectDuration(4));
        // turning it off at the lock screen puts the timer back to watching
        backend.sendCommand(DISABLE_AT_LOCK, null);
        assertEquals("disable", screen.next());
        assertEquals(1, backend.getEyeProtectState());
        assertFalse(backend.isEyeProtectEnabled());
        assertTrue(screen.events.isEmpty());
    }
}
