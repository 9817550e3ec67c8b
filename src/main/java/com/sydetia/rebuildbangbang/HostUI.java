/*
 * Hosts the navigation screens and keeps the state they share: public flags, the chosen kind and
 * the skin path. These are plain fields that are never saved, so they are lost when the activity
 * is recreated. It also offers helpers the screens call: a connection check that only shows a
 * toast, a storage permission check, and two ad loaders. Both ad loaders build their request from
 * the stored ads choice and show the ad as soon as it loads. They do nothing when no choice is
 * stored or when loading fails.
 */
package com.sydetia.rebuildbangbang;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The main activity: holds the navigation host of the home, hero, skin, info and update screens,
 * and what those screens share (the chosen kind and skin path, the ads, the checks).
 */
public class HostUI extends AppCompatActivity {
    public boolean isShowedOnInKind = false;
    public boolean isShowedOnInSkin = false;
    public boolean isAvaBack = false;
    public boolean isOnSkinFra = false;
    public boolean isProcessing = false;
    public boolean isProduction = false;
    public boolean allowAsyncRun = true;
    public boolean fromDeepLink = false;
    private String fpath;
    private String sel_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_ui);
    }

    @Override
    public void onBackPressed() {
        // A skin is being downloaded or copied: stay on the screen until it is done.
        if (!isProcessing) {
            super.onBackPressed();
        }
    }

    /**
     * heroShow sets this to "kind/hero/skin", e.g. "Fighter/Zilong/Dragon", before it navigates to
     * the skin screen.
     */
    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getFpath() {
        return fpath;
    }

    public void setSel_kind(String sel_kind) {
        this.sel_kind = sel_kind;
    }

    public String getSel_kind() {
        return sel_kind;
    }

    public void checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives a toast; nothing is returned, so
        // callers go on either way.
        if (info == null || !info.isConnected()) {
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isStoragePermissionGranted() {
        // Below Android 6.0 (API 23) the permission is granted at install time, so no runtime
        // check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asks with request code 1 and returns false at once; the answer arrives later through
        // onRequestPermissionsResult, so the caller has to check again after that.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /** The request that the stored ads choice allows: null when none was made. */
    private AdRequest adRequest() {
        TinyDB appSetting = new TinyDB(this);
        // personalAds 1 gives a plain request and 2 adds AdMob's "npa" = "1" extra for
        // non-personalized ads; the unset default 0, or any other value, gives null, and then no
        // ad is loaded.
        if (appSetting.getInt("personalAds") == 1) {
            return new AdRequest.Builder().build();
        } else if (appSetting.getInt("personalAds") == 2) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return null;
    }

    public void DisplayInterstitial() {
        AdRequest request = adRequest();
        if (request == null) return;
        // isProduction picks which of the two unit ids is loaded.
        String unitId = isProduction ? "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" : "ca-app-pub-3940256099942544/1033173712";
        InterstitialAd.load(this, unitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The ad is shown as soon as it loads; a failed load is ignored, with no retry.
                interstitialAd.show(HostUI.this);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        });
    }

    public void DisplayRewardedVideoAd() {
        AdRequest request = adRequest();
        if (request == null) return;
        String unitId = isProduction ? "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" : "ca-app-pub-3940256099942544/5224354917";
        RewardedAd.load(this, unitId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                // The reward callback is empty, so watching to the end grants nothing here.
                rewardedAd.show(HostUI.this, rewardItem -> {
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        });
    }
}
