/*
 * A fragment for the app's info screen. When its view is inflated, start() shows a rewarded video
 * ad through the host, may load a banner, and applies the language code saved in TinyDB. It then
 * refreshes the translated strings, sets the version text and wires the feedback button to open a
 * web page. Every helper reads the root field, so they work only after onCreateView has inflated
 * the layout.
 */
package com.sydetia.rebuildbangbang;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class activity_info extends Fragment
{
    AdView adView;
    /**
     * Set in onCreateView and used by every lookup below; it is null until the view is inflated.
     */
    View root;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_activity_info, container, false);
        start();
        return root;
    }

    public void start()
    {
        ((HostUI) requireActivity()).DisplayRewardedVideoAd();
        loadSmallbanner();
        // The locale has to change before the strings are re-read in the next call, or they stay
        // in the old language.
        setLocale(requireActivity());
        effectTranslationToResource();
        TextView app_version = root.findViewById(R.id.app_version);
        app_version.setText("Version : 4.0.0(40000)");
        Button bt_feedback = root.findViewById(R.id.feedback);
        Window window = requireActivity().getWindow();
        // The window belongs to the host activity, so this takes effect for all of its fragments
        // and stays after this screen is left.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bt_feedback.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/examplepage"));
            startActivity(intent);
        });
    }

    public void setLocale(Activity activity)
    {
        TinyDB data = new TinyDB(getContext());
        // Reads the language code saved under "lenCode" and makes it both the JVM default locale
        // and the locale of the activity's resources.
        String code = data.getString("lenCode");
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void effectTranslationToResource()
    {
        Resources resources = requireContext().getResources();
        TextView txt_info_1 = root.findViewById(R.id.info_txt_1);
        // Reads the strings through the resources again, so the texts set in the layout are
        // replaced by those for the locale just set.
        txt_info_1.setText(resources.getString(R.string.txt_info_1));
        Button bt_feedback = root.findViewById(R.id.feedback);
        bt_feedback.setText(resources.getString(R.string.give_feedback));
    }


    public void loadSmallbanner()
    {
        TinyDB data = new TinyDB(getContext());
        // The banner is loaded only when the "bannerAds" flag is true; otherwise the ad view is
        // left empty.
        if (data.getBoolean("bannerAds"))
        {
            adView = root.findViewById(R.id.adView);
            MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {

                }
            });
            // A value of 1 sends a plain request. A value of 2 sends the "npa" = "1" extra to the
            // AdMob adapter, which asks for non-personalized ads. Any other value, including a
            // missing key, loads no ad.
            if (data.getInt("personalAds") == 1) {
                adView.loadAd(new AdRequest.Builder().build());
            }
            else if (data.getInt("personalAds") == 2)
            {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            }
            else
            {
                return;
            }
        }
    }
}
