/*
 * Runs the refresh posted by SixTeenNotifyListener. It tags the child's data with "update" before
 * updating the history state.
 */
package com.alvilin.launcher.newui.template;

class SixTeenUpdateRunnable implements Runnable {
    final SixTeenNotifyListener mListener;

    SixTeenUpdateRunnable(SixTeenNotifyListener sixTeenNotifyListener) {
        this.mListener = sixTeenNotifyListener;
    }

    @Override
    public void run() {
        mListener.mChild.mData.setFieldExtra2("update");
        mListener.mChild.updateHistoryState(true);
    }
}
