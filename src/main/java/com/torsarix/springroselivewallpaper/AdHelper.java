/*
 * Loads one interstitial ad into a shared static field and checks whether the device reports a
 * connected active network. Callers read interstitialAd after loadInterstitialAd has run, and it
 * stays null when the resource id is "0".
 */
package com.torsarix.springroselivewallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdHelper {

    /**
     * Stays null until loadInterstitialAd runs with an id other than "0". Each such call replaces
     * it with a new instance that has started loading.
     */
    public static InterstitialAd interstitialAd = null;

    /**
     * загружает межстраничное объявление, если задан его идентификатор
     */
    public static void loadInterstitialAd(Context appContext) {
        String adId = appContext.getResources().getString(R.string.interstitialAd);
        if (!adId.equals("0")) {
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(adId);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Проверяет, есть ли сейчас активное подключение к сети.
     */
    public static boolean hasNetworkConnection(Context appContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Only the CONNECTED state counts. Any other state gives false, as does a null
                // manager or null network info.
                return networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }
}
