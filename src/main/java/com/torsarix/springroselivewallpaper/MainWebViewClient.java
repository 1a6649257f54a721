package com.torsarix.springroselivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the promo page in its web view, sends the links it opens to the browser and hides the
 * view when the page fails to load.
 */
class MainWebViewClient extends WebViewClient {
    final Activity activity;
    final String url;
    final WebView webView;

    MainWebViewClient(Activity activity, String url, WebView webView) {
        this.activity = activity;
        this.url = url;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String link) {
        // Only the page's own URL loads inside the view. Every other link is handed to an
        // ACTION_VIEW activity.
        if (link.equals(url)) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any load error hides the whole view, so no error page stays on screen.
        webView.setVisibility(View.GONE);
    }
}
