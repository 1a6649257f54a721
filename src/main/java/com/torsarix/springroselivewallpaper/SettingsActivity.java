/*
 * Settings menu with a button for each section; each button opens SettingsFragmentActivity with a
 * fragment type and its own request code. The root asset names are decrypted with AssetCrypto and
 * scanned three times. A name containing "background" hides the backgrounds button, a name with
 * both "sprite_" and "_tr_" reveals animations, and any effectNames match reveals effects.
 * adProcessed is passed to every section and overwritten from the returned intent, which carries
 * it from one launch to the next. The screen also loads an interstitial, a banner and the same web
 * view setup as MainActivity.
 */
package com.torsarix.springroselivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class SettingsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Sent to each section as the "adProcessed" extra and replaced by whatever the section
	 * returns.
	 */
	public boolean adProcessed;
	
	/**
	 * Substrings searched for in decrypted asset names; a match with any one of them shows the
	 * effects button.
	 */
	public static String[] effectNames = {"drops_on_glass", "misted_glass", "frozen_glass", "crash_glass",
		"overlay", "rain", "snowfall", "spark", "firework", "stamp", "fog", "web"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdHelper.loadInterstitialAd(this);
		setContentView(R.layout.settings_layout);
		Button button_settings_common = findViewById(R.id.settings_common_button);
		Button button_settings_animations = findViewById(R.id.settings_animations_button);
		// Animations and effects start hidden, and only the asset scans below can make them
		// visible.
		button_settings_animations.setVisibility(View.GONE);
		Button button_settings_backgrounds = findViewById(R.id.settings_backgrounds_button);
		Button button_settings_effects = findViewById(R.id.settings_effects_button);
		button_settings_effects.setVisibility(View.GONE);
		Button button_settings_exit = findViewById(R.id.settings_exit_button);
		button_settings_common.setOnClickListener(this);
		button_settings_animations.setOnClickListener(this);
		
		String[] assetList = null;
		try {
			assetList = getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(String fileName: assetList)
		{
			String realName = AssetCrypto.decryptString(fileName);
			try{
				// Each non-matching name attaches the listener again. Once a name contains
				// "background", the button is hidden and the scan stops. Example: names "a" then
				// "background_1" attach the listener and then hide the button.
				if(realName.contains("background"))
				{
					button_settings_backgrounds.setVisibility(View.GONE);
					break;
				}
    			else
    			{
    				button_settings_backgrounds.setOnClickListener(this);
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for(String fileName: assetList)
		{
			String realName = AssetCrypto.decryptString(fileName);
			try{
				// Both substrings must appear in the same decrypted name.
				if(realName.contains("sprite_") && realName.contains("_tr_"))
				{
					button_settings_animations.setVisibility(View.VISIBLE);
					button_settings_animations.setOnClickListener(this);
					break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		boolean hasEffects = false;
		for(String fileName: assetList)
		{
			String realName = AssetCrypto.decryptString(fileName);
			try{
				for(String effect : effectNames)
				{
					// This break leaves only the inner effect loop; the hasEffects check below
					// ends the outer asset scan.
					if(realName.contains(effect))
					{
						hasEffects = true;
						break;
					}
				}
				if(hasEffects)
				{
					break;
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(hasEffects)
		{
			button_settings_effects.setVisibility(View.VISIBLE);
			button_settings_effects.setOnClickListener(this);
		}
		
		button_settings_exit.setOnClickListener(this);
		loadBannerAd();
		String url = new String(StringDecoder.getInstance().decode("aHR0cDovL21pc3RlcmRyb2lkLm5ldC9wcm9tb3Rpb24vYWR2ZXJ0cy8/cGFja2FnZT0=")) + getPackageName();
		WebView webView = findViewById(R.id.apps_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setInitialScale(1);
        webView.setWebViewClient(new SettingsWebViewClient(this, url, webView));
		if(AdHelper.hasNetworkConnection(this))
			webView.loadUrl(url);
	}

	protected boolean loadBannerAd() {
		if(!getResources().getString(R.string.bannerAd).equals("0"))
		{
			AdView bannerAdView = findViewById(R.id.adViewBanner_settings);
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAdView.loadAd(adRequest);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
		case R.id.settings_common_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.COMMON);
			intent.putExtra("adProcessed", adProcessed);
			// Request codes 1 to 4 identify the section, but onActivityResult does not look at
			// them.
			startActivityForResult(intent, 1);
			break;
		case R.id.settings_animations_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 2);
			break;
		case R.id.settings_backgrounds_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 3);
			break;
		case R.id.settings_effects_button:
			intent = new Intent(this, SettingsFragmentActivity.class);
			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
			intent.putExtra("adProcessed", adProcessed);
			startActivityForResult(intent, 4);
			break;
		case R.id.settings_exit_button:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A section that finishes without a result intent leaves adProcessed unchanged; a result
		// that lacks the extra resets it to false.
		if(data != null)
		{
			adProcessed = data.getBooleanExtra("adProcessed", false);
		}
	}
}
