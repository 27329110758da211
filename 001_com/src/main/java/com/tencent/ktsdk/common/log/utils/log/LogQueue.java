/*
 * A bounded FIFO buffer of text lines, measured in characters. enqueue adds at the head and
 * dequeue removes the oldest line from the tail; adding past the limit evicts the oldest lines
 * first, and a single line longer than the limit is rejected with null.
 */
package com.tencent.ktsdk.common.log.utils.log;

import java.util.LinkedList;

public class LogQueue {
    // 最大内存容量500K
    public static int DEFAULT_QUEUE_MAX_SIZE = 500 * 1024;

    private int mSize = 0;//队列里的字符数
    private LinkedList<String> mLogList = new LinkedList<String>();
    private int mMaxSize;

    public LogQueue(){
        this(DEFAULT_QUEUE_MAX_SIZE);
    }

    public LogQueue(int max) {
        // A non-positive limit falls back to 500 * 1024 characters; setMaxSize has no such check
        // and does not trim the existing content.
        mMaxSize = max <= 0 ? DEFAULT_QUEUE_MAX_SIZE : max;
    }

    public void setMaxSize(int max) {
        mMaxSize = max;
    }

    public void clear() {
        if (!mLogList.isEmpty()) {
            mLogList.clear();
        }

        mSize = 0;
    }

    public String enqueue(String log) {
        if (log == null) {
            return null;
        }

        final int ln = log.length();
        if (ln > mMaxSize) {
            return null;
        }

        mSize += ln;
        // Example: with a limit of 10 holding "abcd" and "efgh" (8 characters), enqueuing "xyz"
        // makes 11, so "abcd" is dropped, leaving 7 before "xyz" is added.
        while (mSize > mMaxSize && !mLogList.isEmpty()) {
            dequeue();
        }
        mLogList.addFirst(log);
        return log;
    }

    public String dequeue() {
        if (mLogList.isEmpty()) {
            return null;
        }
        String log = mLogList.removeLast();
        mSize -= log.length();
        return log;
    }

    public boolean isEmpty() {
        return mLogList.isEmpty();
    }

    public int getMaxSize() {
        return mMaxSize;
    }

    public int getSize() {
        return mSize;
    }

    public int getCount() {
        return mLogList.size();
    }
}
