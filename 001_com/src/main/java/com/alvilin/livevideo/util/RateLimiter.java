/*
 * Reports whether the last maxCount calls to tryAcquire came close together: each call stores the
 * current time, and the result is true only once the stored times are full and no neighbouring gap
 * exceeds interval milliseconds.
 */
package com.alvilin.livevideo.util;

/**
 * 时间频率控制
 */
public class RateLimiter {

    /**
     * 需要连续发生的操作次数
     */
    private int maxCount = 0;

    /**
     * 操作时间间隔，单位为毫秒
     */
    private int interval = 0;

    private BoundedQueue<Long> timestamps;

    public RateLimiter(int max, int interval) {
        this.maxCount = max;
        this.interval = interval;
        if (timestamps == null) {
            timestamps = new BoundedQueue<Long>(maxCount);
        } 
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 用时间队列先进先出，只放入maxCount个。
     * 如果队列已满且相邻两次操作的间隔都不超过interval，返回true,否则返回false。
     */
    public boolean tryAcquire() {
        timestamps.enqueue(System.currentTimeMillis());
        if (timestamps.size() < maxCount) {
            return false;
        }

        // With maxCount 3, interval 500 and stored times 0, 300, 900, the 600 gap makes this
        // return false.
        for (int i = 0; i < maxCount - 1; i++) {
            if (timestamps.get(i + 1) - timestamps.get(i) > interval) {
                return false;
            }
        }

        return true;
    }

}
