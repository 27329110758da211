/*
 * Keeps recent log strings in a queue whose limit is their total character count, not the number
 * of entries. enqueue adds at the head and evicts from the tail, oldest first, until the new
 * string fits, while mSize tracks the summed lengths.
 */
package com.tencent.ktsdk.common.log;

import java.util.LinkedList;

public class LogQueue {
    // 默认缓存大小
    public static int DEFAULT_QUEUE_MAX_SIZE = 500 * 1024;

    private LinkedList<String> mLogList = new LinkedList<String>();
    private int mSize = 0;
    private int mMaxSize = DEFAULT_QUEUE_MAX_SIZE;

    public LogQueue(int max_size) {
        super();
        this.mMaxSize = (max_size <= 0) ? DEFAULT_QUEUE_MAX_SIZE : max_size;
    }

    public LogQueue() {
        this(DEFAULT_QUEUE_MAX_SIZE);
    }

    /**
     * With a limit of 10 and "abcd" then "efgh" stored (size 8), enqueue "xyz" raises the size to
     * 11, evicts "abcd" to reach 7 and then adds "xyz". Null, or a string longer than the limit,
     * is refused and returns null.
     */
    public String enqueue(String str) {
        if (str == null || str.length() > mMaxSize) {
            return null;
        }

        mSize += str.length();
        while (mSize > mMaxSize && !mLogList.isEmpty()) {
            dequeue();
        }

        mLogList.addFirst(str);
        return str;
    }

    public String dequeue() {
        if (mLogList.isEmpty()) {
            return null;
        } else {
            String str = mLogList.removeLast();
            mSize -= str.length();
            return str;
        }
    }

    public boolean isEmpty() {
        return mLogList.isEmpty();
    }

    public void clear() {
        if (!mLogList.isEmpty()) {
            mLogList.clear();
        }
        mSize = 0;
    }

    public int getCount() {
        return mLogList.size();
    }

    public int getSize() {
        return mSize;
    }

    /**
     * A lower limit takes effect only at the next enqueue.
     */
    public void setMaxSize(int max_size) {
        this.mMaxSize = max_size;
    }

    public int getMaxSize() {
        return this.mMaxSize;
    }
}
