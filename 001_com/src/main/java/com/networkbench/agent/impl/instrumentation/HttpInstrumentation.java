/*
 * Intercepts HTTP traffic made through java.net connections and Apache HttpClient so each request
 * can be measured and reported. Connection openers swap a plain connection for a wrapper type when
 * reporting is enabled. The execute overloads build a TransactionState per call, resolve the host
 * to record DNS time, start time and IP, and wrap the request, response or response handler
 * through VolumeHelper. Every path falls back to the untouched client call when reporting is
 * disabled, and instrumentation failures are logged rather than allowed to change what the caller
 * sees, except that I/O errors are first reported and then rethrown.
 */
package com.networkbench.agent.impl.instrumentation;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import com.networkbench.agent.impl.Agent;
import com.networkbench.agent.impl.data.action.HttpActionData;
import com.networkbench.agent.impl.dns.DnsTimeRecorder;
import com.networkbench.agent.impl.http.TransactionSender;
import com.networkbench.agent.impl.http.action.HttpActionMeasurement;
import com.networkbench.agent.impl.instrumentation.httpclient.ResponseHandlerWrapper;
import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.logging.TraceLogger;
import com.networkbench.agent.impl.reporting.TransactionReporter;
import com.networkbench.agent.impl.util.AddressUtils;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.AgentSettings;
import com.networkbench.agent.impl.util.NetworkUtils;
import com.networkbench.agent.impl.util.Util;

public final class HttpInstrumentation {
    /**
     * Shared logger for instrumentation failures; errors are logged here instead of being thrown
     * to the app.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger();

    /**
     * Returns a wrapper only when reporting is enabled and the connection is HTTP or HTTPS;
     * otherwise, or if anything throws, the original instance is returned unchanged.
     */
    public static URLConnection openConnection(URLConnection instance) {

        try {
            if (instance != null && Util.isEnabled(TransactionReporter.getConfig())) {
                TraceLogger.d("URLConnection openConnection gather  begin !!");
                URL url = instance.getURL();
                String urlHost = url.getHost();
                // HttpsURLConnection extends HttpURLConnection, so the HTTPS check must come first
                // or secure connections would get the plain HTTP wrapper.
                if (instance instanceof HttpsURLConnection) {
                    HttpsConnectionWrapper wrapper = new HttpsConnectionWrapper((HttpsURLConnection) instance);
                    return wrapper;
                } else if (instance instanceof HttpURLConnection) {
                    HttpConnectionWrapper wrapper = new HttpConnectionWrapper((HttpURLConnection) instance);
                    return wrapper;
                }
            }
        } catch (Exception e) {
            LOGGER.error("NBSInstrumentation openConnection() has an error : " + e);
        }
        return instance;

    }

    /**
     * Same wrapping rules as openConnection, kept as a separate entry point for connections opened
     * with a proxy.
     */
    public static URLConnection openConnectionWithProxy(URLConnection instance) {
        try {
            if (instance != null && Util.isEnabled(TransactionReporter.getConfig())) {
                TraceLogger.d("URLConnection openConnectionWithProxy gather  begin !!");
                URL url = instance.getURL();
                String urlHost = url.getHost();
                // Subclass checked before its parent type, as in openConnection.
                if (instance instanceof HttpsURLConnection) {
                    HttpsConnectionWrapper wrapper = new HttpsConnectionWrapper((HttpsURLConnection) instance);
                    return wrapper;
                } else if (instance instanceof HttpURLConnection) {
                    HttpConnectionWrapper wrapper = new HttpConnectionWrapper((HttpURLConnection) instance);
                    return wrapper;
                }
            }
        } catch (Exception e) {
            LOGGER.error("NBSInstrumentation openConnectionWithProxy() has an error : " + e);
        }

        return instance;
    }

    /**
     * Instruments HttpClient.execute with an explicit target host and context; when disabled it is
     * a direct pass-through.
     */
    public static HttpResponse execute(HttpClient instance, HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        HttpResponse httpResponse;
        if (!Util.isEnabled(TransactionReporter.getConfig())) return instance.execute(target, request, context);
        TraceLogger.d("httpClient execute gather  begin !!");
        TransactionState transactionState = new TransactionState();
        // Setup errors are only logged, so a failed timeout or DNS step still lets the request
        // run, just with less data on the state.
        try {
            transactionState.setTimeout(AgentConfig.timeout.intValue());
            request = dispatchHttpClientRequest(request, transactionState);
        } catch (Exception e) {
            LOGGER.error("error set transaction e:" + e.getMessage());
        }
        try {
            // The request is wrapped twice: first on its own, then bound to this call's
            // transaction state.
            HttpRequest wrapper = VolumeHelper.wrapRequest(request);
            wrapper = VolumeHelper.wrapRequest(transactionState, wrapper);
            httpResponse = instance.execute(target, wrapper, context);
            // Wrapping the response ties body reading back to the same transaction state.
            httpResponse = VolumeHelper.wrapResponse(transactionState, httpResponse);
        } catch (IOException e2) {
            reportError(transactionState, e2);
            throw e2;
        }
        return httpResponse;
    }

    /**
     * Same flow as the host-and-context overload but for a URI request; the cast back is valid
     * because dispatchHttpClientRequest returns the same object it received.
     */
    public static HttpResponse execute(HttpClient instance, HttpUriRequest request, HttpContext context) throws IOException {
        HttpResponse httpResponse;
        if (!Util.isEnabled(TransactionReporter.getConfig())) return instance.execute(request, context);
        TraceLogger.d("httpClient execute gather  begin !!");
        TransactionState transactionState = new TransactionState();
        try {
            transactionState.setTimeout(AgentConfig.timeout.intValue());
            request = (HttpUriRequest) dispatchHttpClientRequest((HttpRequest)request, transactionState);
        } catch (Exception e) {
            LOGGER.error("error set transaction e:" + e.getMessage());
        }
        try {
            HttpUriRequest wrapper = (HttpUriRequest) VolumeHelper.wrapRequest(request);
            wrapper = VolumeHelper.wrapRequest(transactionState, wrapper);
            httpResponse = instance.execute(wrapper, context);
            httpResponse = VolumeHelper.wrapResponse(transactionState, httpResponse);
        } catch (IOException e2) {
            reportError(transactionState, e2);
            throw e2;
        }

        return httpResponse;
    }

    /**
     * Response-handler variant: measurement of the response happens inside the wrapped handler
     * rather than by wrapping an HttpResponse. Both the enabled and disabled paths pass a null
     * HttpContext.
     */
    public static <T> T execute(HttpClient instance, HttpUriRequest target, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {

        if (!Util.isEnabled(TransactionReporter.getConfig())) return instance.execute(target, responseHandler, null);
        TraceLogger.d("httpClient execute gather  begin !!");
        TransactionState transactionState = new TransactionState();
        try {
            transactionState.setTimeout(AgentConfig.timeout.intValue());
            target = (HttpUriRequest) dispatchHttpClientRequest(target, transactionState);
        } catch (Exception e) {
            LOGGER.error("error set transaction e:" + e.getMessage());
        }
        try {
            HttpUriRequest wrapper = (HttpUriRequest) VolumeHelper.wrapRequest(target);
            wrapper = VolumeHelper.wrapRequest(transactionState, wrapper);
            // The handler is wrapped with the transaction state so the response reaches it through
            // the measuring wrapper.
            Object obj = instance.execute(wrapper,
                    ResponseHandlerWrapper.wrap(responseHandler, transactionState), null);

            return (T) obj;
        } catch (ClientProtocolException e) {
            reportError(transactionState, e);
            throw e;
        } catch (IOException e2) {
            reportError(transactionState, e2);
            throw e2;
        }

    }

    /**
     * Plain execute(request) overload; same steps as the others, with no target host or context.
     */
    public static HttpResponse execute(HttpClient instance, HttpUriRequest request) throws IOException {
        HttpResponse httpResponse;
        if (!Util.isEnabled(TransactionReporter.getConfig())) return instance.execute(request);
        TraceLogger.d("httpClient execute gather  begin !!");
        TransactionState transactionState = new TransactionState();
        try {
            transactionState.setTimeout(AgentConfig.timeout.intValue());
            request = (HttpUriRequest) dispatchHttpClientRequest((HttpRequest)request, transactionState);
        } catch (Exception e) {
            LOGGER.error("error set transaction e:" + e.getMessage());
        }
        try {
            HttpUriRequest wrapper = (HttpUriRequest) VolumeHelper.wrapRequest(request);
            wrapper = VolumeHelper.wrapRequest(transactionState,wrapper);
            httpResponse = instance.execute(wrapper);
            httpResponse= VolumeHelper.wrapResponse(transactionState,httpResponse);
        } catch (IOException e2) {
            reportError(transactionState, e2);
            throw e2;
        }
        return httpResponse;
    }


    /**
     * Records a failed call once: skipped if reporting is off or the state is already finished.
     * Everything inside is guarded so a reporting problem never replaces the exception being
     * rethrown by the caller.
     */
    private static void reportError(TransactionState transactionState, Exception e) {
        try {
            if (Util.isEnabled(TransactionReporter.getConfig()) && !transactionState.isFinished()) {
                // The error is written onto the state first, since the transaction data and
                // isError read below depend on it.
                VolumeHelper.recordError(transactionState, e);
                HttpActionData transactionData = transactionState.getTransactionData();
                AgentSettings settings = Agent.getInstance();
                // Without agent settings and a server config nothing is queued or sent, though the
                // error is already recorded on the state.
                if (settings != null && settings.getServerConfig() != null) {
                    if (transactionData == null) {
                        LOGGER.error("transactionData is null");
                        return;
                    }
                    // Every reported failure with transaction data is queued as an action
                    // measurement, whether or not it is also sent as an error.
                    NetworkUtils.addAction(new HttpActionMeasurement(transactionData));
                    // Only states marked as errors are sent individually; a null error message is
                    // sent as an empty string.
                    if (transactionState.isError()) {
                        String message = "";
                        if (transactionState.getErrorMessage() != null) {
                            message = transactionState.getErrorMessage();
                        }
                        LOGGER.info("error message:" + message);
                        // Combines request-level fields from the state with response-level fields
                        // from the transaction data into one error report.
                        TransactionSender.send(transactionState.getUrl(),
                                transactionState.getParams(),
                                transactionState.getStartTime(),
                                transactionState.getIpAddress(),
                                message,
                                transactionState.getErrorCode(),
                                transactionData.getStatusCode(),
                                transactionData.getBytesSent(),
                                transactionData.getCdnVendorName(),
                                transactionData.getDataLength(),
                                transactionData.getHttpVisitNumber());
                    }
                }
            }
        } catch (Exception e2) {
            LOGGER.error("error httpClientError e:" + e2.getMessage());
        }
    }

    /**
     * Factory hook that returns an ordinary DefaultHttpClient with no instrumentation attached.
     */
    public static DefaultHttpClient createHttpClient() {
        return new DefaultHttpClient();
    }

    // Resolves the request's host, recording DNS time, start time and IP address on the transaction state.
    private static HttpRequest dispatchHttpClientRequest(HttpRequest request, TransactionState transactionState) {
        // The request-line URI may be relative (for example "/path"), in which case URL parsing
        // fails and host stays null, so no DNS step runs.
        String url = request.getRequestLine().getUri();
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            LOGGER.error("dispatchHttpClientRequest error!" + e.getMessage() + url);
        }
        if (!(TextUtils.isEmpty(host) || TextUtils.isEmpty(host))) {
            try {
                // The lookup is timed in wall-clock milliseconds and narrowed to int for the
                // recorder.
                long startTime = System.currentTimeMillis();
                InetAddress[] inetAddress = InetAddress.getAllByName(host);
                DnsTimeRecorder.record(host, (int) (System.currentTimeMillis() - startTime));
                // Start time is taken after the lookup, so the DNS duration is not counted inside
                // the transaction time.
                transactionState.setStartTime(System.currentTimeMillis());
                transactionState.setIpAddress(AddressUtils.getIpAddress(inetAddress));
            } catch (UnknownHostException e) {
                LOGGER.error("dispatchHttpClientRequest error ! getByName the hostName is " + host);
            }
        }
        // The request object is returned unchanged; callers rely on this when casting it back to
        // HttpUriRequest.
        return request;
    }


}
