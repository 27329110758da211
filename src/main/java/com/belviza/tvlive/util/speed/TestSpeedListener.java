/*
 * Callbacks TestSpeedTask makes on the UI thread: at start, on failure, and with the measured
 * rate.
 */
package com.belviza.tvlive.util.speed;

public interface TestSpeedListener {
    public void onTestSpeedStart();
    public void onTestError(Throwable t);
    public void onFinish(String speed);
}
