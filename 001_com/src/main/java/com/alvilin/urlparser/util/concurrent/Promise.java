/*
 * A single-assignment value holder: the first deliver stores the value and opens a one-count
 * latch, and every deref waits on that latch.
 */
package com.alvilin.urlparser.util.concurrent;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 容器，用于创建一件未来才能完成的事情，提供多种方法给不同的条件去取这个事情的当前或最终值
 * </pre>
 * 
 * @see AsyncJSONObject
 */
public class Promise<T> {
	private T value;
	/**
	 * A count of 1 means unwritten and 0 means written.
	 */
	CountDownLatch latch = new CountDownLatch(1);
	
	/**
	 * 会阻塞，直到值真正写入才返回
	 * 
	 * @throws InterruptedException 抛出中断异常（由{@link AsyncJSONObject}转换成运行时异常）
	 */
	public T deref() throws InterruptedException {
		latch.await();
		return value;
	}
	
	/**
	 * 阻塞一段时间，如果在此之前写入了值，才返回T值，否则，返回defaultValue
	 * 
	 * @throws InterruptedException 抛出中断异常（由{@link AsyncJSONObject}转换成运行时异常）
	 */
	public T deref(long timeout, T defaultValue) throws InterruptedException {
		Log.i("AsyncJson", "promise time out  >>>>> " + timeout + "  default val : "+ defaultValue);
		return latch.await(timeout, TimeUnit.MILLISECONDS) ? value : defaultValue;
	}
		
	/**
	 * @return 是否promise已经写入过值
	 */
	public boolean isRealized() {
		return latch.getCount() == 0;
	}
	
	/**
	 * 写入value，只有第一次写入有效
	 * 
	 * @return 写入成功返回当前promise，已写入过则返回null
	 */
	public Promise<T> deliver(T value) {
		synchronized (this) {
			if (latch.getCount() > 0) {
				// The value is stored before countDown, so threads released by await see it. After
				// deliver("a") then deliver("b"), the second call returns null and deref yields
				// "a".
				this.value = value;
				latch.countDown();
				return this;
			}
		}
		return null;
	}
}
