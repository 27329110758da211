/*
 * Runs notifyAppUpgrade with the manager's current upgradeInfo on its own thread, for a callback
 * registered after the info is known.
 */
package app.upgrade;

import com.alvilin.base.util.LogUtil;

class UpgradeNotifyThread extends Thread {

    final UpgradeManager manager;

    UpgradeNotifyThread(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.notifyAppUpgrade(manager.upgradeInfo);
        LogUtil.v("UpgradeManager", "isdown load >>> notify directly >>>>>> ");
    }
}
