/*
 * Maps names to promises so that values and their readers can meet by name in any order. Whichever
 * of deliver or deref comes first for a key creates its promise through getPromise, and later
 * calls reuse it. Subclasses may override getPromise to return null, which the null checks in
 * deliver, isRealized and deref handle. The derefAs methods add a cast on top of deref.
 */
package com.alvilin.urlparser.util.concurrent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * promise的缓存器，将key对应的promise存储在一个map中，不存在的key在获取时创建
 * 
 * @see Promise
 */
public class PromiseBuffer {
	/**
	 * promise名称和promise本体的map
	 */
	protected Map<String, Promise<Object>> ps = new HashMap<String, Promise<Object>>(8);

	/**
	 * 根据期望的key获取对应的promise
	 * 
	 * @return 待写入或写入后的promise
	 */
	protected Promise<Object> getPromise(String key) {
		// Lookup and insert happen under one lock on ps, so two threads asking for a new key get
		// the same promise.
		synchronized (ps) {
			Promise<Object> p = ps.get(key);
			if (p == null) {
				p = new Promise<Object>();
				ps.put(key, p);
			}
			return p;
		}
	}

	/**
	 * 检查是否存在该key的promise
	 */
	public boolean hasPromise(String key) {
		return ps.containsKey(key);
	}
	
	/**
	 * 投递对应关键字的值给promise
	 * 
	 * @return 对应promise
	 */
	public Promise<Object> deliver(String key, Object value) {
		// A second deliver for the same key leaves the first value in place and still returns the
		// promise, not the null that Promise.deliver gives.
		Promise<Object> p = getPromise(key);
		if (p != null)
			p.deliver(value);
		return p;
	}

	/**
	 * 检查key对应的promise是否已经实现了，没有对应的promise时返回true
	 */
	public boolean isRealized(String key) {
		// In this class a key with no promise gets one here, so after isRealized("k") returns,
		// hasPromise("k") is true.
		Promise<Object> p = getPromise(key);
		return p != null ? p.isRealized() : true;
 	}

	/**
	 * 永久阻塞找key对应的promise，直到完成
	 * 
	 * @return key对应的promise值
	 * @throws InterruptedException 抛出中断异常（由{@link AsyncJSONObject}转换成运行时异常）
	 */
	public Object deref(String key) throws InterruptedException {
		Promise<Object> p = getPromise(key);
		// A reader can arrive first: it creates the promise and waits until a later deliver fills
		// it.
		return p != null ? p.deref() : null;
	}

	/**
	 * 在一定时间内阻塞等待promise的结果，超时时返回null
	 * 
	 * @throws InterruptedException 抛出中断异常（由{@link AsyncJSONObject}转换成运行时异常）
	 */
	public Object deref(String key, long timeoutMilliseconds) throws InterruptedException {
		Promise<Object> p = getPromise(key);
		// Null is returned both on a timeout and for a key that getPromise rejects.
		return p != null ? p.deref(timeoutMilliseconds, null) : null;
	}

	/**
	 * 在一定时间内阻塞等待promise的结果，超时时返回默认值
	 * 
	 * @throws InterruptedException 抛出中断异常（由{@link AsyncJSONObject}转换成运行时异常）
	 */
	public Object deref(String key, long timeoutMilliseconds, Object defaultValue) throws InterruptedException {
		Promise<Object> p = getPromise(key);
		// When getPromise returns null, the result is null, not defaultValue.
		return p != null ? p.deref(timeoutMilliseconds, defaultValue) : null;
	}
	
	/**
	 * 根据name获取对应的值，无限等待，直到值写入
	 */
	public int derefAsInt(String name) throws InterruptedException {
		// Unboxing a null result throws NullPointerException, and a value of another type throws
		// ClassCastException.
		return (Integer) deref(name);
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public int derefAsInt(String name, long timeoutMilliseconds, Object defaultValue) throws InterruptedException {
		// On a timeout the defaultValue itself is cast, so it must also be an Integer.
		return (Integer) deref(name, timeoutMilliseconds, defaultValue);
	}
	
	/**
	 * 根据name获取对应的值，无限等待，直到值写入
	 */
	public String derefAsString(String name) throws InterruptedException {
		return (String) deref(name);
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public String derefAsString(String name, long timeoutMilliseconds, Object defaultValue) throws InterruptedException {
		return (String) deref(name, timeoutMilliseconds, defaultValue);
	}
	
	/**
	 * 根据name获取对应的值，无限等待，直到值写入
	 */
	public double derefAsDouble(String name) throws InterruptedException {
		return (Double) deref(name);
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public double derefAsDouble(String name, long timeoutMilliseconds, Object defaultValue) throws InterruptedException {
		return (Double) deref(name, timeoutMilliseconds, defaultValue);
	}
	
	/**
	 * 根据name获取对应的值，无限等待，直到值写入
	 */
	@SuppressWarnings("unchecked")
	public List<String> derefAsStringList(String name) throws InterruptedException {
		return (List<String>) deref(name);
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	@SuppressWarnings("unchecked")
	public List<String> derefAsStringList(String name, long timeoutMilliseconds, Object defaultValue) throws InterruptedException {
		return (List<String>) deref(name, timeoutMilliseconds, defaultValue);
	}
	
	/**
	 * 根据name获取对应的值，无限等待，直到值写入
	 */
	public long derefAsLong(String name) throws InterruptedException {
		return (Long) deref(name);
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public long derefAsLong(String name, long timeoutMilliseconds, Object defaultValue) throws InterruptedException {
		return (Long) deref(name, timeoutMilliseconds, defaultValue);
	}
}
