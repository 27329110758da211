/*
 * Mutable description of one HTTP request: url, query parameters, headers, optional POST entity,
 * method type, parser and listener, cache validators, retry count, timeout and priority. The retry
 * count and timeout are read from HttpFactory's online configuration when the object is created,
 * so later configuration changes do not reach existing requests. Only the invalid flag is
 * volatile; the other fields are set and read without synchronization.
 */
package com.alvilin.critical.http;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class Request {
	
	private String url;
	private List<NameValuePair> uriParam;
	private List<NameValuePair> httpHead;
	private HttpEntity postEntity;
	/**
	 * Defaults to GET; setHttpType takes HTTP_TYPE_GET or HTTP_TYPE_POST.
	 */
	private int httpType = HTTP_TYPE_GET;
	private int requestType;
	private IDataParser parser;
	private OnRequestListener listener;
	/**
	 * Volatile, so a cancel made through setInvalid on one thread is seen by another thread
	 * calling isInvalid.
	 */
	private volatile boolean mInvalid = false;
	/**
	 * Milliseconds, taken from the online configuration when the object is created.
	 */
	private int timeout = HttpFactory.getTimeOutFromOnlinParams();
	private String etag;
	private String remoteEtag;
	private String lastModified;
	private boolean isCacheControl = true;
	/**
	 * An empty key means no domain refresh; isRefreshServer and refreshServerDomain both read this
	 * key.
	 */
	private String refreshServerHostKey = "";
	
	/**
	 * Valid priorities run from PRIOPITY_MIN to PRIOPITY_MAX, that is 1 to 10, with 5 as the
	 * default.
	 */
	public static final int PRIOPITY_MAX = 10;
	public static final int PRIOPITY_MIN = 1;
	public static final int PRIOPITY_NORMAL = 5;
	public static final int PRIOPITY_HIGHER = 7;
	public static final int PRIOPITY_LOWER = 3;

	/**
	 * 缓存更新时间
	 */
	private long cacheControlTime = 0;

	public static final int HTTP_TYPE_GET = 0;
	public static final int HTTP_TYPE_POST = 1;
	//重试次数
	private int retryCount;
	
	static final int DATE_STRING = 0;
	static final int DATE_NULL = -1;
	private String requestGetUrl;	
	//请求时返回tag
	private Object tag = null;
	//请求优先级
	private int priority = PRIOPITY_NORMAL;

	private int threadType = 0;
	
	//post数据类型
	static final int DATA_MAP = 1;
	static final int DATA_BYTES = 2;
	/**
	 * Its accessors are package-private, so only classes in this package can set or read it.
	 */
	private int postDataType;

	
	/**
	 * The retry count comes from the online max_retry_count and is 0 when that is unset.
	 */
	public Request() {
		retryCount = HttpFactory.getMaxErrorCountFromOnlinParams();
	}
	
	public Request(String url) {
		// Chains to the no-argument constructor so the retry count is loaded.
		this();
		this.url = url;
	}

	
	public void addHttpHead(List<NameValuePair> head) {
		// On the first call the caller's list itself is adopted, not copied, so later header
		// additions go into that list; a null head leaves httpHead null.
		if (httpHead == null) {
			httpHead = head;
		} else {
			if (head != null && head.size() > 0)
				httpHead.addAll(head);
		}
	}
	
	public void addHttpHead(NameValuePair data) {
		// The list is created even when data is null; a null pair is then skipped.
		if (httpHead == null) {
			httpHead = new ArrayList<NameValuePair>();
		}
		if (data != null) {
			httpHead.add(data);
		}
	}
	
	public void addUriParam(NameValuePair data) {
		if (uriParam == null) {
			uriParam = new ArrayList<NameValuePair>();
		}
		// Unlike addHttpHead, this stores null pairs.
		uriParam.add(data);
	}

	public long getCacheControlTime() {
		return cacheControlTime;
	}

	public String getEtag() {
		return etag;
	}
	
	public List<NameValuePair> getHttpHead() {
		return httpHead;
	}

	public int getHttpType() {
		return httpType;
	}
	
	public String getLastModified() {
		return lastModified;
	}
	
	public OnRequestListener getOnRequestListener() {
		return listener;
	}
	
	public IDataParser getParser() {
		return parser;
	}
	
	int getPostDataType() {
		return postDataType;
	}
	
	public HttpEntity getPostEntity() {
		return postEntity;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public String getRefreshServerHostKey() {
		return refreshServerHostKey;
	}

	public String getRemoteEtag() {
		return remoteEtag;
	}
		
	public String getRequestGetUrl() {
		return requestGetUrl;
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public int getThreadType() {
		return threadType;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public List<NameValuePair> getUriParam() {
		return uriParam;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean hasDataParser() {
		return (parser != null);
	}
	
	public boolean isCacheControl() {
		return isCacheControl;
	}
	
	public boolean isInvalid() {
		return mInvalid;
	}
	
	public boolean isRefreshServer() {
		// True for any non-empty host key.
		return !StringUtil.isEmpty(refreshServerHostKey);
	}
	
	public void refreshServerDomain() {
		// Rewrites url in place through HttpUtil using refreshServerHostKey; an empty url is left
		// unchanged.
		if (!StringUtil.isEmpty(url)) {
			url = HttpUtil.refreshServerDomain(refreshServerHostKey, url);
		}
	}
		
	public void setCacheControlTime(long cacheControlTime) {
		this.cacheControlTime = cacheControlTime;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}
	
	public void setHasCacheControl(boolean isCacheControl) {
		this.isCacheControl = isCacheControl;
	}

	public void setHttpHead(List<NameValuePair> head) {
		httpHead = head;
	}
	
	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}
	
	public void setInvalid(boolean invalid) {
		mInvalid = invalid;
		// The listener is dropped whether the flag is set or cleared, so a request marked valid
		// again has no listener until setOnRequestListener is called.
		listener = null;
	}
	
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	
	public void setOnRequestListener(OnRequestListener listener) {
		this.listener = listener;
	}
	
	public void setParser(IDataParser parser) {
		this.parser = parser;
	}
	
	void setPostDataType(int postDataType) {
		this.postDataType = postDataType;
	}
	
	public void setPostEntity(HttpEntity entity) {
		postEntity = entity;
	}
	
	/**
	 * 设置优先级，1至10
	 */
	public void setPriority(int priority) {
		// Out-of-range values are ignored: setPriority(11) or setPriority(0) keeps the previous
		// priority.
		if (priority > PRIOPITY_MAX || priority < PRIOPITY_MIN) {
			return;
		}
		this.priority = priority;
		
	}
	
	public void setRefreshServerHostKey(String host) {
		this.refreshServerHostKey = host;
	}

	public void setRemoteEtag(String remoteEtag) {
		this.remoteEtag = remoteEtag;
	}
		
	public void setRequestGetUrl(String url) {
		// Stored separately from url; setting it does not change url.
		this.requestGetUrl = url;
	}
	
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setThreadType(int threadType) {
		this.threadType = threadType;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setUriParam(List<NameValuePair> params) {
		this.uriParam = params;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}	

}
