/*
 * Runs the refresh posted by FourTeenNotifyListener. It tags the child's data with "update" before
 * updating the history state.
 */
package com.alvilin.launcher.newui.template;

class FourTeenUpdateRunnable implements Runnable {
    final FourTeenNotifyListener mListener;

    FourTeenUpdateRunnable(FourTeenNotifyListener fourTeenNotifyListener) {
        this.mListener = fourTeenNotifyListener;
    }

    @Override
    public void run() {
        mListener.mChild.mData.setFieldExtra2("update");
        mListener.mChild.updateHistoryState(true);
    }
}
