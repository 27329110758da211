/*
 * A JSONObject whose puts resolve per-name promises and whose reads wait for them, so one thread
 * can fill in fields while others read them as they arrive. Every put variant goes to the
 * PromiseBuffer and returns this. Reads go through deref, which waits without limit (get), for 15
 * seconds (opt), or for a caller-given time with a default. Subclasses replace pb, as the
 * fixed-fields variant does, to limit which names get promises.
 */
package com.alvilin.urlparser.util.concurrent;

import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 异步JSON Object，put的值投递给对应key的{@code Promise}，读取时根据情况阻塞等待
 * <p>
 * 一个key在调用一次{@code deliver}写入之后，再次写入将不做任何改变</p>
 * </pre>
 * 
 * @see Promise
 * @see PromiseBuffer
 */
public class AsyncJSONObject extends JSONObject {
	/**
	 * key与Promise对象的映射
	 * 
	 * @see PromiseBuffer
	 */
	protected PromiseBuffer pb = new PromiseBuffer();
	
	@Override
	public JSONObject put(String name, Object value) throws JSONException {
		// The value never reaches the superclass storage. With a fixed-field buffer, a name
		// outside the list is dropped without error.
		pb.deliver(name, value);
		return this;
	}
	
	@Override
	public JSONObject put(String name, boolean value) throws JSONException {
		pb.deliver(name, value);
		return this;
	}

	@Override
	public JSONObject put(String name, int value) throws JSONException {
		pb.deliver(name, value);
		return this;
	}

	@Override
	public JSONObject put(String name, long value) throws JSONException {
		pb.deliver(name, value);
		return this;
	}

	@Override
	public JSONObject put(String name, double value) throws JSONException {
		pb.deliver(name, value);
		return this;
	}
	
	@Override
	public boolean has(String name) {
		// hasPromise is checked first so that asking about an unknown name does not make the base
		// buffer create a promise. For example, has("a") is false, then true after put("a", 1).
		return pb.hasPromise(name) && pb.isRealized(name);
	}
	
	@Override
	public Object get(String name) throws JSONException {
		try {
			// Waits without limit until the name is written. The checked InterruptedException is
			// rethrown unchecked because JSONObject.get does not declare it.
			return pb.deref(name);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 最多等待15秒，超时返回null
	 */
	@Override
	public Object opt(String name) {
		try {
			Log.i("AsyncJson", "opt key >>>>> " + name);
			return pb.deref(name, 15000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 获取name对应的值，在超时时间内等待值写入
	 * 
	 * @param timeoutMilliseconds 超时时间，单位为毫秒
	 * @param defaultValue 超时后的默认值
	 * @return 超时前写入的值，否则返回defaultValue
	 */
	public Object get(String name, long timeoutMilliseconds, Object defaultValue) {
		try {
			return pb.deref(name, timeoutMilliseconds, defaultValue);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public int getInt(String name, long timeoutMilliseconds, int defaultValue) {
		// The cast needs an Integer. A value put through put(name, long) is a Long and throws
		// ClassCastException here.
		return (Integer) get(name, timeoutMilliseconds, Integer.valueOf(defaultValue));
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public double getDouble(String name, long timeoutMilliseconds, double defaultValue) {
		return (Double) get(name, timeoutMilliseconds, Double.valueOf(defaultValue));
	}

	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public String[] getStrings(String name, long timeoutMilliseconds, String[] defaultValue) {
		return (String[]) get(name, timeoutMilliseconds, defaultValue);
	}
	
	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public long getLong(String name, long timeoutMilliseconds, long defaultValue) {
		return (Long) get(name, timeoutMilliseconds, Long.valueOf(defaultValue));
	}
	
	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	@SuppressWarnings("unchecked")
	public List<String> getStringList(String name, long timeoutMilliseconds, List<String> defaultValue) {
		return (List<String>) get(name, timeoutMilliseconds, defaultValue);
	}
	
	/**
	 * 根据name获取对应的值，超时返回defaultValue
	 */
	public String getString(String name, long timeoutMilliseconds, String defaultValue) {
		return (String) get(name, timeoutMilliseconds, defaultValue);
	}
}
