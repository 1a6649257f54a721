/*
 * Builds the launcher screen: three buttons, an optional banner ad, and a web view that loads an
 * address made from a decoded string followed by this app's package name. Every button click goes
 * through onClick. Preview closes this screen and opens the preview. Settings opens the settings
 * screen. Exit shows a rate/exit/no-thanks dialog, or finishes straight away once the "no_thanks"
 * preference is true.
 */
package com.torsarix.springroselivewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Button button_preview = findViewById(R.id.preview_button);
		Button button_settings = findViewById(R.id.settings_button);
		Button button_exit = findViewById(R.id.exit_button);
		button_preview.setOnClickListener(this);
		button_settings.setOnClickListener(this);
		button_exit.setOnClickListener(this);
		// The banner is requested before the web view is set up, and its boolean result is ignored
		// here.
		loadBannerAd();
		
		String url = new String(StringDecoder.getInstance().decode("aHR0cDovL21pc3RlcmRyb2lkLm5ldC9wcm9tb3Rpb24vYWR2ZXJ0cy8/cGFja2FnZT0=")) + getPackageName();
		WebView webView = findViewById(R.id.apps_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setInitialScale(1);
        // The client is given the same url and web view this screen uses, so it works on exactly
        // the page loaded below.
        webView.setWebViewClient(new MainWebViewClient(this, url, webView));
		// Without a network connection the page is never loaded, and the view keeps the black
		// background set above.
		if(AdHelper.hasNetworkConnection(this))
			webView.loadUrl(url);
	}

	protected boolean loadBannerAd() {
		// A bannerAd string resource of exactly "0" switches the banner off; any other value
		// requests one for this layout's ad view.
		if(!getResources().getString(R.string.bannerAd).equals("0"))
		{
			AdView bannerAdView = findViewById(R.id.adViewBanner_main);
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAdView.loadAd(adRequest);
			return true;
		}
		return false;
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_button:
			// finish() runs before startActivity, so the preview replaces this screen instead of
			// sitting above it in the back stack.
			finish();
			Intent intent_preview = new Intent(this, Preview.class);
			startActivity(intent_preview);
			break;
		case R.id.settings_button:
			Intent intent_settings = new Intent(this, SettingsActivity.class);
			intent_settings.putExtra("parent", "MainActivity");
			startActivity(intent_settings);
			break;
		case R.id.exit_button:
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The flag defaults to false, so the dialog keeps appearing until true has been stored
			// under "no_thanks".
			if(!preferences.getBoolean("no_thanks", false))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getTitle());
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.rate, new RateClickListener(this));
				builder.setNeutralButton(R.string.exit, new ExitDialogListener(this));
				builder.setNegativeButton(R.string.no_thanks, new NoThanksDialogListener(this));
				
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				finish();
			}
			break;
		default:
			break;
		}
	}
}
