/*
 * Shows the service agreement in a WebView set as the whole content view, below a title bar whose
 * back image closes the screen. The WebView is destroyed in onDestroy before the base class tears
 * down.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.CloudApi;

/**
 * 服务协议：shows the agreement page (CloudApi.agreementUrl) below the title bar. Links in the page
 * open in the same view.
 */
public class ServiceAgreementActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setCenterText("服务协议");
        titleBar.setLeftImag(R.mipmap.back);
        // Clicks on the back image go to onClick below, which acts only on R.id.title_left_img.
        titleBar.leftImage.setOnClickListener(this);

        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(CloudApi.agreementUrl);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources when the activity goes away.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
