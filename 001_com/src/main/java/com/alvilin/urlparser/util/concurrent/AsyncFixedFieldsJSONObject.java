package com.alvilin.urlparser.util.concurrent;

/**
 * <pre>
 * 预先确定好字段名称的异步JSON Object，这些字段用来建立对应于key的{@code Promise}，
 * 未预先确定的字段不会建立{@code Promise}
 * </pre>
 * 
 * @see Promise
 * @see AsyncJSONObject
 * @see PromiseFixedBuffer
 */
public class AsyncFixedFieldsJSONObject extends AsyncJSONObject {

	/**
	 * 预先确定字段的异步JSON对象
	 * 
	 * @param fields
	 *            预先确定的字段
	 */
	public AsyncFixedFieldsJSONObject(String... fields) {
		// Only the listed fields get promises. A put on any other key is dropped, and reading that
		// key returns null at once, ignoring any default.
		this.pb = new PromiseFixedBuffer(fields);
	}
	
}
