// Stands in for the Tencent download proxy's manager factory. Its play manager is the player
// engine's download side; with no engine in the app it keeps the state it is told (in front or
// behind, the memory limit, whether paid-video info was cleared) and downloads nothing.
package com.tencent.httpproxy.apiinner;

public class FactoryManager {

    public static class PlayManager {
        private boolean mInBackground;
        private int mMaxUseMemory;
        private int mChargeVideoInfoClears;

        public void appToBack() {
            mInBackground = true;
        }

        public void appToFront() {
            mInBackground = false;
        }

        public void setMaxUseMemory(int maxUseMemory) {
            mMaxUseMemory = maxUseMemory;
        }

        public void clearChargeVideoInfo() {
            mChargeVideoInfoClears++;
        }
    }

    private static final PlayManager PLAY_MANAGER = new PlayManager();
    private static boolean sServiceStarted;

    public static PlayManager getPlayManager() {
        return PLAY_MANAGER;
    }

    /** The download service runs in the app's own process here, so it is there once asked for. */
    public static void ensurePlayManagerService() {
        sServiceStarted = true;
    }
}
