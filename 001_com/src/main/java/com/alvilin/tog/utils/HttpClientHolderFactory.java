/*
 * Keeps one shared OkHttpClient.Builder, set up once in a lazily created singleton, and builds
 * clients from it. Each create call puts a socket factory from SslHelper on that shared builder
 * and builds a new client. Because the builder is shared, the last factory set applies to every
 * later build.
 */
package com.alvilin.tog.utils;

import android.content.Context;

import com.networkbench.agent.impl.l.o;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpClientHolderFactory {

    private final OkHttpClient.Builder clientBuilder;

    /**
     * Holder idiom: INSTANCE is created when ClientHolder is first touched, which happens on the
     * first create call, and class initialisation makes that creation happen once.
     */
    private static final class ClientHolder {
        private static final HttpClientHolderFactory INSTANCE = new HttpClientHolderFactory();
    }

    private HttpClientHolderFactory() {

        // Each request passes through this interceptor, which hands chain.proceed a request
        // derived from the original together with a Content-Type value of application/json.
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                request = request.e().b("Content-Type", "application/json").a();
                return chain.proceed(request);
            }
        };
        this.clientBuilder = o.a().u();
        this.clientBuilder.a(TimeUnit.SECONDS);
        this.clientBuilder.b(TimeUnit.SECONDS);
        this.clientBuilder.c(TimeUnit.SECONDS);
        this.clientBuilder.a(interceptor);
        this.clientBuilder.a();
    }

    public static OkHttpClient create(Context context) {

        // SslHelper returns null when its setup fails, and that value is passed straight to the
        // builder here.
        ClientHolder.INSTANCE.clientBuilder.sslSocketFactory(SslHelper.buildSslSocketFactory(context));
        return ClientHolder.INSTANCE.clientBuilder.build();
    }
}
