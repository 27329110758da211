/*
 * Drives a UserLoginView from WebView page events. A page start shows the loading indicator and
 * clears the error flag, and a load error sets the flag. A page finish hides the indicator and, if
 * the flag is set, swaps the WebView for the error text. Every step that changes the loading
 * indicator or the flag calls refreshLoadState, so the view can react to the shared mIsLoadError
 * state.
 */
package com.alvilin.launcher.widget;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvilin.base.util.LogUtil;
import shared.util.text.helper.LogHelper;

class LoginWebViewClient extends WebViewClient {
        final UserLoginView loginView;

        LoginWebViewClient(UserLoginView loginview) {
            this.loginView = loginview;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("UserLoginView", "shouldOverrideUrlLoading: " + url);
            // Every link is loaded in this same WebView; returning true tells the WebView that the
            // navigation was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.logInfo("onPageFinished: ", url, "UserLoginView");

            loginView.setLoadingVisibility(View.INVISIBLE);
            loginView.refreshLoadState();
            if (loginView.mIsLoadError) {
                view.setVisibility(View.GONE);
                loginView.mErrorTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.logInfo("onPageStarted: ", url, "UserLoginView");

            loginView.setLoadingVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            // The flag must be reset here, because onReceivedError for this load fires between the
            // page start and the page finish.
            loginView.mIsLoadError = false;
            loginView.refreshLoadState();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogHelper.logInfoWithCode("onReceivedError: ", errorCode, "UserLoginView");

            loginView.mIsLoadError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消加载
            handler.cancel();
        }
    }
