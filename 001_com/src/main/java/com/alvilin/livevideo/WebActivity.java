package com.alvilin.livevideo;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.d.a_2;
import com.networkbench.agent.impl.l.b_2;
import com.networkbench.agent.impl.l.c;
import com.networkbench.agent.impl.l.q;
import com.networkbench.agent.impl.l.r;
import com.alvilin.common.activity.AlvilinActivity;

public class WebActivity extends AlvilinActivity {
    public r _nbs_trace;
    private WebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        q.a(this.getClass().getName());
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });

        String appUrl = getIntent().getStringExtra("intent.extra.source_url");
        mWebView.loadUrl(appUrl);
        c.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroyDrawingCache();
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getClass().getName();
        b_2.a(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        c.b(getClass().getName());
        super.onRestart();
        c.e();
    }

    @Override
    protected void onResume() {
        c.c(getClass().getName());
        super.onResume();
        c.f();
    }

    @Override
    protected void onStart() {
        a_2.a().a(getClass().getName());
        super.onStart();
        c.g();
    }

    @Override
    protected void onStop() {
        a_2 tracer = a_2.a();
        getClass().getName();
        tracer.c();
        super.onStop();
    }
}
