/*
 * Holds the outcome of a request as filled in by HttpRequestUtil.requestConnection: a state code,
 * the parsed or raw result, the request's last-modified value, the elapsed time and, on failure, a
 * stack trace.
 */
package com.alvilin.critical.http;

import org.apache.http.HttpStatus;

public class Response {
  public static final int STATE_EXCEPTION = 0;
  public static final int STATE_SUCCESS = 1;
  public static final int STATE_TIME_OUT = 2;
  public static final int STATE_NETWORK_UNSEARCHABLE = 3;
  public static final int STATE_NOT_MODIFIED = 4;
  public static final int STATE_UNKNOWN_HOST = 5;
  /**
   * Equals HTTP 404, so a raw HTTP status stored as the state can be compared with it. The small
   * codes above are all below any HTTP status, so the two cannot clash.
   */
  public static final int STATE_NOT_FOUND = HttpStatus.SC_NOT_FOUND;

  private int state;

  private Object resultData;

  private String lastModified;

  /**
   * Milliseconds for the last attempt only; earlier retries are not counted.
   */
  private long requestTime;
    private String exceptionMsg;

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public Object getResultData() {
    return resultData;
  }

  public void setResultData(Object resultData) {
    this.resultData = resultData;
  }

  public String getLastModified() {
    return lastModified;
  }

  public void setLastModified(String lastModified) {
    this.lastModified = lastModified;
  }

  public long getRequestTime() {
    return requestTime;
  }

  public void setRequestTime(long requestTime) {
    this.requestTime = requestTime;
  }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
