// Stands in for the APM SDK's HttpClient instrumentation (shrunk name j), which the SDK's build
// step put in place of `new DefaultHttpClient()` and `HttpClient.execute(request)`. It only does
// the work, with nothing measured.
package com.networkbench.agent.impl.l;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class j {

    public static HttpClient a() {
        return new DefaultHttpClient();
    }

    public static HttpResponse a(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
