package app.core.screen;

/**
 * Whether a playing screen holds the screen on, so no screen saver or screen lock may start.
 * Players set it when they come to the front and clear it when they leave; the four setters are
 * the names the screens use for that one state.
 */
public final class ScreenManager {
    private static final ScreenManager INSTANCE = new ScreenManager();

    private volatile boolean holdScreen;

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    public void setPlaying(boolean playing) {
        holdScreen = playing;
    }

    public void setActive(boolean active) {
        holdScreen = active;
    }

    public void setScreenSaverEnabled(boolean enabled) {
        holdScreen = !enabled;
    }

    public void setScreenLock(boolean lock) {
        holdScreen = !lock;
    }

    /** false while a player holds the screen on. */
    public boolean isScreenSaverAllowed() {
        return !holdScreen;
    }
}
