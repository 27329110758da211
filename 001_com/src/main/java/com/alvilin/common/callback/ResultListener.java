package com.alvilin.common.callback;

/**
 * Callback pair for one asynchronous request; requestCode tells which request finished.
 */
public interface ResultListener {
	/**
	 * <p>调度成功后的回调接口
	 * 
	 * @param requestCode :返回请求的编码
	 * @param result :返回的结果
	 */
	public void onNotifySuccess(int requestCode,Object result);
	
	/**
	 * <p>调度失败后的回调接口
	 * 
	 * @param requestCode :返回请求的编码
	 * @param requestErrorCode :失败的原因
	 */
	public void onNotifyError(int requestCode,int requestErrorCode);
}
