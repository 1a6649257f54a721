package com.torsarix.springroselivewallpaper;

import android.webkit.WebView;

/**
 * The settings menu's promo page, handled as on the main screen.
 */
class SettingsWebViewClient extends MainWebViewClient {

    /**
     * This adds no behaviour and only accepts a SettingsActivity as the host.
     */
    SettingsWebViewClient(SettingsActivity activity, String url, WebView webView) {
        super(activity, url, webView);
    }
}
