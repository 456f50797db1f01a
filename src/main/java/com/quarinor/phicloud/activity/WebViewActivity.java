/*
 * Shows a web page in a WebView beneath the inherited title bar, loading either a URL passed in
 * the intent or the server's draw page. Page JavaScript can call a bridge object named phibox to
 * read the user's mobile number and token, open the VIP screen or open a share sheet. The two
 * credential getters answer only while the current page's origin matches the server, which relies
 * on the WebViewClient recording each page URL as it starts. On destroy the WebView is detached,
 * the app's cookies, cache and history are cleared, and the view is destroyed.
 */
package com.quarinor.phicloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.browse.WeChatShare;
import com.quarinor.phicloud.observer.IntResultListener;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.ActionDialog;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private boolean useCustomUrl = false;
    private ActionDialog shareDialog;
    /**
     * Written on the UI thread in onPageStarted and read by bridge calls on another thread, hence
     * volatile.
     */
    private volatile String pageUrl;

    /**
     * Compares scheme and host case-insensitively, and port exactly, between the current page and
     * UploadConfig.serverUrl. Uri.getPort returns -1 when no port is written, so a URL with an
     * explicit default port and one without it count as different origins. An empty pageUrl,
     * before any page has started, gives false.
     */
    private boolean isServerPage() {
        String current = pageUrl;
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri server = Uri.parse(String.valueOf(UploadConfig.serverUrl));
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
                && page.getPort() == server.getPort();
    }

    private void initTitleBar() {
        titleBar.setCenterText("活动页面");
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // 支持通过JS打开新的窗口
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 不显示缩放控件
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setDomStorageEnabled(true);
            // 添加客户端支持
            webView.addJavascriptInterface(new WebViewJsBridge(), "phibox");

            webView.getSettings().setSupportZoom(false);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pageUrl = url;
                    super.onPageStarted(view, url, favicon);
                }

                // The default implementation of this overload passes the URL on to the string
                // overload below, so the share-page check applies to both.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 分享页面不在WebView中打开
                    if (!TextUtils.isEmpty(url)) {
                        // Returning true cancels the navigation without opening the URL anywhere
                        // else, so following a link that ends in draw/share.html simply does
                        // nothing.
                        if (url.endsWith("draw/share.html")) {
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // useCustomUrl comes from the boolean extra "from". When it is false the url extra is
            // ignored and "draw/" is appended directly to serverUrl, with no separator added.
            if (useCustomUrl) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(UploadConfig.serverUrl + "draw/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the root layout and title bar that setContentView and initTitleBar
        // need, and the layout must be set before findViewById can find the WebView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_aty);
        webView = (WebView) findViewById(R.id.web_privilege);
        url = getIntent().getStringExtra("url");
        useCustomUrl = getIntent().getBooleanExtra("from", false);
        initTitleBar();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // WebView.destroy expects the view to be out of the view hierarchy already, so it is
            // removed from its parent first.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            CookieSyncManager.createInstance(BaseApplication.getInstance());
            // CookieManager is process-wide, so this removes every WebView cookie in the app, not
            // only this page's; sync then flushes the removal.
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void share(final String shareUrl) {
        // A new dialog is built on each call. Results 6 and 7 pass the URL to WeChatShare with a
        // last argument of 0 or 1, and any other result only closes the dialog.
        shareDialog = new ActionDialog(context, ActionDialog.STYLE_SHARE);
        shareDialog.show();
        shareDialog.setResultListener(new IntResultListener() {
            @Override
            public void onIntResult(int result) {
                shareDialog.dismiss();
                switch (result) {
                    case 6:
                        WeChatShare.getInstance().share(WebViewActivity.this, shareUrl, 0);
                        break;
                    case 7:
                        WeChatShare.getInstance().share(WebViewActivity.this, shareUrl, 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private class WebViewJsBridge {

        @JavascriptInterface
        public String getMobile() {
            // Off-origin pages, including ones reached by navigating away from the server, get
            // null instead of the value.
            if (!isServerPage()) {
                return null;
            }
            return UserSession.getCurrentUser().getMobile();
        }

        @JavascriptInterface
        public String getToken() {
            if (!isServerPage()) {
                return null;
            }
            return UserSession.getToken();
        }

        @JavascriptInterface
        public void openVip() {
            // Unlike the getters, this has no origin check; it starts VIPActivity through the
            // outer activity's startActivity.
            Intent intent = new Intent(BaseApplication.getInstance(), VIPActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void shareUrl(final String shareUrl) {
            // JavaScript calls arrive on the WebView's bridge thread; the share sheet needs the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    share(shareUrl);
                }
            });
        }

    }

}
