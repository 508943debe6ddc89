/*
 * Stand-in for the AgentWeb library (not served here): a platform WebView put into the given
 * parent, with the given clients, JavaScript on, the bridge objects added, and an error layout
 * shown over the page on a main-frame error (a tap on it reloads). Links of other schemes than
 * http(s) are not loaded in the page: they are offered to another app as OpenOtherPageWays says.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

public class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final FrameLayout frame;
    private View errorView;

    private AgentWeb(final Builder builder) {
        activity = builder.activity;
        webView = new WebView(activity);
        // Only JavaScript and DOM storage are switched on; AgentWeb's default settings change more
        // than these two.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (builder.chromeClient != null) {
            webView.setWebChromeClient(builder.chromeClient);
        }
        final android.webkit.WebViewClient client = builder.viewClient != null ? builder.viewClient : new android.webkit.WebViewClient();
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                if (builder.interceptUnknownUrl && !"http".equals(scheme) && !"https".equals(scheme)) {
                    openOtherApp(request.getUrl(), builder.openOtherPageWays);
                    return true;
                }
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showErrorView();
                }
                client.onReceivedError(view, request, error);
            }
        });
        frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        builder.parent.addView(frame, builder.layoutParams);
        if (builder.errorLayout != 0) {
            errorView = LayoutInflater.from(activity).inflate(builder.errorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View reload = builder.errorClickId == -1 ? errorView : errorView.findViewById(builder.errorClickId);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    private void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void openOtherApp(final Uri uri, DefaultWebClient.OpenOtherPageWays ways) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ways == DefaultWebClient.OpenOtherPageWays.DISALLOW || intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        if (ways == DefaultWebClient.OpenOtherPageWays.DIRECT) {
            activity.startActivity(intent);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("是否打开其他应用？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The builder's own result, kept as the library's holders are. */
    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    /**
     * Returns this rather than AgentWeb's WebCreator; callers still reach the view through
     * getWebView.
     */
    public AgentWeb getWebCreator() {
        return this;
    }

    /**
     * Returns this rather than AgentWeb's WebLifeCycle, so only onDestroy is available and there
     * is no pause or resume handling of the WebView.
     */
    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
    }

    public WebView getWebView() {
        return webView;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public void onDestroy() {
        webView.stopLoading();
        frame.removeView(webView);
        webView.destroy();
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private android.webkit.WebChromeClient chromeClient;
        private android.webkit.WebViewClient viewClient;
        private int errorLayout;
        private int errorClickId = -1;
        private boolean interceptUnknownUrl;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** No progress bar is shown. */
        public Builder closeIndicator() {
            return this;
        }

        public Builder setWebChromeClient(android.webkit.WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public Builder setWebViewClient(android.webkit.WebViewClient viewClient) {
            this.viewClient = viewClient;
            return this;
        }

        /** clickId -1: a tap anywhere on the error layout reloads. */
        public Builder setMainFrameErrorView(int layout, int clickId) {
            this.errorLayout = layout;
            this.errorClickId = clickId;
            return this;
        }

        /** The platform already exposes only @JavascriptInterface methods to the page. */
        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public Builder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        /**
         * This and ready return the builder itself instead of AgentWeb's separate stage objects,
         * so building the view and loading the URL both happen in go.
         */
        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            AgentWeb agentWeb = new AgentWeb(this);
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
