/*
 * Runnable that hands a finished download to UpgradeManager.handleDownloadResult.
 */
package app.upgrade;

class DownloadDoneTask implements Runnable {

    final DownloadCallback owner;

    DownloadDoneTask(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.handleDownloadResult();
    }
}
