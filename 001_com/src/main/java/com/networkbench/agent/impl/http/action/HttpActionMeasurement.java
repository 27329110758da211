/*
 * Holds one finished HTTP request as a Network measurement. The public constructor copies timings,
 * byte counts, addresses and codes out of an HttpActionData, and the base class gets the URL as
 * its name plus start, end and duration. After construction the object is mostly read through
 * getters. setStatusOk and resetErrorCode let a caller overwrite the status and error code, and
 * toString renders every field for logging.
 */
package com.networkbench.agent.impl.http.action;

import android.text.TextUtils;

import com.networkbench.agent.impl.data.network.HttpActionData;
import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.http.BaseMeasurement;
import com.networkbench.agent.impl.http.MeasurementType;
import com.networkbench.agent.impl.types.ControllerDispatch;
import com.networkbench.agent.impl.types.RequestMethod;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.NetworkUtils;

public final class HttpActionMeasurement extends BaseMeasurement {
    private static final Logger LOGGER = LoggerFactory.getLogger();
    private int errorCode;
    private int statusCode;
    private String url;
    private String ipAddress;
    private int httpVisitNumber;
    private long bytesSent;
    private long bytesReceived;
    private String appData;
    private String urlParams;
    private int totalTime;
    private RequestMethod requestMethod;
    public long startTime = 0L;
    public String type = "Async";
    private int firstPacketPeriod;
    private int tcpHandshakePeriod;
    private int dnsTime;
    private int sslPeriod;
    private int dataLength;
    private ControllerDispatch httpLibType;
    private String contentType;
    private boolean controllerDispatchFlag;
    private int connectType;
    private String cdnVendorName;
    /**
     * Starts at -1 and is replaced by the value from HttpActionData in the public constructor.
     */
    private int responseCode = -1;
    private int appPhase;

    /**
     * Does the shared setup for the public constructor. End time is derived as start plus
     * totalTime, so start 1000 and totalTime 250 give end 1250, and totalTime is also used as the
     * duration.
     */
    private HttpActionMeasurement(String url, int statusCode, long startTimeSinceEpoch, int totalTime, long bytesSent,
                                  long bytesReceived, String appData, String urlParams, RequestMethod requestMethod, ControllerDispatch httpLibType, int dnsTime, String ipAddress, int tcpHandshakePeriod, int sslPeriod, int firstPacketPeriod, String cdnVendorName, String contentType, int appPhase) {
        super(MeasurementType.Network);
        // The name is the bare URL here; the public constructor replaces it when a query string
        // exists.
        super.setName(url);
        setStartTime(startTimeSinceEpoch);
        setEndTime(startTimeSinceEpoch + totalTime);
        setDuration(totalTime);

        // The network connection type is sampled from the agent's context when the measurement is
        // built, not taken from the request data.
        this.connectType = NetworkUtils.getConnectType(AgentConfig.getInstance().getContext());

        this.statusCode = statusCode;

        // A status of -1 is stored as 0; every other value, including other negatives, is kept as
        // given.
        if (this.statusCode == -1) {
            this.statusCode = 0;
        }
        this.url = url;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.totalTime = totalTime;
        this.appData = appData;
        this.urlParams = urlParams;
        this.requestMethod = requestMethod;
        this.httpLibType = httpLibType;
        this.dnsTime = dnsTime;
        this.ipAddress = ipAddress;
        this.tcpHandshakePeriod = tcpHandshakePeriod;
        this.sslPeriod = sslPeriod;
        this.firstPacketPeriod = firstPacketPeriod;
        this.cdnVendorName = cdnVendorName;
        this.contentType = contentType;
        this.appPhase = appPhase;
    }


    public int getResponseCode() {
        return responseCode;
    }

    public int getDataLength() {
        return dataLength;
    }

    public String getCdnVendorName() {
        return cdnVendorName;
    }

    public int getConnectType() {
        return connectType;
    }

    public ControllerDispatch getHttpLibType() {
        return httpLibType;
    }

    public int getHttpVisitNumber() {
        return httpVisitNumber;
    }


    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public String getUrlParams() {
        return urlParams;
    }

    /**
     * Unpacks the HttpActionData into the private constructor, then adds the query string and the
     * three codes that constructor does not take.
     */
    public HttpActionMeasurement(HttpActionData httpData) {
        this(httpData.getUrl(), httpData.getStatusCode(), httpData.getStartTime(), httpData.getTotalTime(), httpData.getBytesSent(), httpData.getBytesReceived(), httpData.getAppData(), httpData.getUrlParams(), httpData.getRequestMethod(), httpData.getHttpLibType(), httpData.getDnsTime(), httpData.getIpAddress(), httpData.getTcpHandshakePeriod(), httpData.getSslPeriod(), httpData.getFirstPacketPeriod(), httpData.getCdnVendorName(), httpData.getContentType(), httpData.getAppPhase());
        if (!TextUtils.isEmpty(httpData.getQueryString())) {
            url += ("?" + httpData.getQueryString());
            super.setName(url);
        }

        // These three codes come straight from the request data; errorCode can later be cleared by
        // resetErrorCode.
        errorCode = httpData.getErrorCode();
        dataLength = httpData.getDataLength();
        responseCode = httpData.getResponseCode();
    }


    public String getUrl() {
        return url;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getDnsTime() {
        return dnsTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getFirstPacketPeriod() {
        return firstPacketPeriod;
    }

    public int getTcpHandshakePeriod() {
        return tcpHandshakePeriod;
    }

    public int getSslPeriod() {
        return sslPeriod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Overwrites whatever status came from the request data with 200; errorCode is left untouched.
     */
    public void setStatusOk() {
        statusCode = 200;
    }

    /**
     * Sets only errorCode to 0; statusCode and responseCode keep their values.
     */
    public void resetErrorCode() {
        errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public String getAppData() {
        return appData;
    }

    /**
     * A null content type is reported as an empty string, and the field itself is left unchanged.
     */
    public String getContentType() {
        return contentType == null ? "" : contentType;
    }

    public int getAppPhase() {
        return appPhase;
    }

    @Override
    public String toString() {
        // Null ipAddress and contentType are replaced in the fields themselves, so after the first
        // toString call getIpAddress returns an empty string rather than null.
        if (ipAddress == null)
            ipAddress = "";

        if (contentType == null)
            contentType = "";

        return "HttpActionMeasurement{" +
                "url='" + url + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", totalTime=" + totalTime +
                ", statusCode=" + statusCode +
                ", httpVisitNumbere=" + httpVisitNumber +
                ", errorCode=" + errorCode +
                ", firstPacketPeriod=" + firstPacketPeriod +
                ", tcpHandshakePeriod=" + tcpHandshakePeriod +
                ", dnsTime=" + dnsTime +
                ", sslPeriod=" + sslPeriod +
                ", bytesSent=" + bytesSent +
                ", bytesReceived=" + bytesReceived +
                ", appData='" + appData + '\'' +
                ", urlParams='" + urlParams + '\'' +
                ", requestmethod=" + requestMethod +
                ", httpLibType=" + httpLibType +
                ",contentType=" + contentType +
                ",controllerDispatch=" + controllerDispatchFlag +
                ",connectType=" + connectType +
                ",cdnVendorName=" + cdnVendorName +
                ",appPhase = " + appPhase +
                '}';
    }
}
