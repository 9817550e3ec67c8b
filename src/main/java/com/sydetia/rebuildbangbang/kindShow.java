/*
 * Builds a home screen of skin-cover rows inside kindLayout and sends taps on to other screens
 * through the NavController. onViewCreated reads the base URL and language from TinyDB, then
 * appends sections in call order: rows from lists already stored in localdb, an optional banner,
 * and one section per kind, built either from cached picks or from Retrofit calls whose callbacks
 * add cards later. Each skin-cover tap asks for consent in a dialog, may show an interstitial,
 * stores a kind/hero/skin path on the HostUI activity and opens the skin screen. The methods share
 * con, act, root, localdb and BASE_URL, so onCreateView and the first lines of onViewCreated must
 * run before any section builder.
 */
package com.sydetia.rebuildbangbang;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Fragment whose rows are built in code; only the outer layout comes from XML. Every use of act
 * casts it to HostUI, so hosting this fragment in any other activity throws ClassCastException on
 * the first of those casts in onViewCreated.
 */
public class kindShow extends Fragment {
    /**
     * Set in onCreateView and used both for findViewById and as the anchor for
     * Navigation.findNavController. The tap lambdas read the field when they fire, not when they
     * are created.
     */
    View root;
    /**
     * Set at the start of onViewCreated. The builders and the network callbacks read con and act
     * instead of calling requireContext, so both must be assigned before any section is built.
     */
    Context con;
    Activity act;
    /**
     * Every section is appended here, and sections appear in the order their addView calls run.
     * For sections that wait on the network, that is the order in which responses arrive.
     */
    TableLayout kindLayout;
    TinyDB localdb;
    /**
     * Read from the 'url' entry. It is the Retrofit base URL and the prefix of every cover URL, as
     * in BASE_URL + "/" + skey + "/coverImageGif/" + kind + "$" + hero + "$" + skin.
     */
    String BASE_URL;
    AdView adView;
    /**
     * Fixed second path segment of every cover image URL, passed through unchanged.
     */
    String skey = "123456789";
    /**
     * Cycle counter for putDataRestAPI. It runs from 1 to 5, the fifth kind gets true as isLast
     * and the counter drops back to 0. Because it is a field, a later call on the same instance
     * continues from where the last one stopped.
     */
    int count = 0;
    int limit;
    /**
     * Scratch lists shared by every call of putSampleDataRestAPI and by all of its callbacks. Each
     * call or callback replaces them, so they hold only the last value written, never per-kind
     * state.
     */
    ArrayList<String> listHeroSkin;
    ArrayList<String> listSkin;
    /**
     * Reassigned from localdb right before each append in the skin callback. The stored list, not
     * this field, is what later screens read back.
     */
    ArrayList<String> sampleShow;

    public kindShow() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once per created view, also when the user navigates back here. It must assign con, act,
     * localdb and BASE_URL before any builder runs, because each builder reads them directly.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        con = requireContext();
        act = requireActivity();
        // isShowedOnInKind lives on the activity. The connection check therefore runs once per
        // activity, even when this fragment's view is rebuilt after navigating back.
        if (!((HostUI) act).isShowedOnInKind) {
            ((HostUI) act).checkConnection();
            ((HostUI) act).isShowedOnInKind = true;
        }
        // The window is shared with the other screens, so a fullscreen flag stays set until it is
        // cleared. Clearing it here keeps the status bar visible on this screen.
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        localdb = new TinyDB(con);
        BASE_URL = localdb.getString("url");
        // The stored language is applied before any view is built, so the section titles and
        // string resources resolve in that language.
        setLocale(act);

        ImageView information = root.findViewById(R.id.info);
        // The info icon only navigates. It carries no path, ad or consent step.
        information.setOnClickListener(view1 -> {
            NavController controller = Navigation.findNavController(root);
            controller.navigate(R.id.action_kindShow_to_activity_info);
        });

        // A shared skin link that started the app opens its skin, once.
        if (!((HostUI) act).fromDeepLink) dynamiclink();
        // kindLayout must be found before any builder runs, because each builder appends to it.
        kindLayout = root.findViewById(R.id.kindLayout);
        // The update check is asynchronous. Its navigation may happen after the sections below
        // have already been built.
        isNeedUpdate();
        // These builders run synchronously. Their sections therefore sit above the banner and
        // above every per-kind section.
        putDataNewArrival();
        putDataMostDownload();
        // A second TinyDB is opened here for the settings. The 'bannerAds' flag decides whether a
        // banner is placed between the popular row and the custom-skin row.
        TinyDB appSetting = new TinyDB(getContext());
        if (appSetting.getBoolean("bannerAds")) loadbanner();
        putDataCustomSkin();
        putDataHeroSwap();
        // Per-kind sections come last. Cached ones are built right away; fetched ones are appended
        // only when their responses arrive, so they always end up below the rows above.
        putDataRestAPI();
        // Written once every section has been started, not once they finish, since several may
        // still be waiting on the network.
        appSetting.putBoolean("isValid", true);
    }

    /**
     * Adds a medium-rectangle AdView to kindLayout and loads it according to the 'personalAds'
     * setting. Callers check the 'bannerAds' flag first.
     */
    public void loadbanner()
    {
        // Create a new ad view.
        AdSize adSize = AdSize.MEDIUM_RECTANGLE;
        adView = new AdView(con);
        adView.setAdSize(adSize);
        // The host's isProduction flag picks which ad unit id the view uses.
        if (((HostUI) act).isProduction)
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        else adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        // The view is added before any request is made. It therefore takes its place in kindLayout
        // even when no ad is ever loaded into it.
        kindLayout.addView(adView);
        // Initialization is started but not awaited. The request below is sent straight away, and
        // the completion callback does nothing.
        MobileAds.initialize(con, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest;
        TinyDB appSetting = new TinyDB(requireContext());
        // A value of 1 sends a default request. A value of 2 sends a non-personalized request. Any
        // other value, including 0, returns before loadAd and before the listener is set, so the
        // empty ad view stays in the layout.
        if (appSetting.getInt("personalAds") == 1) {
            adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else if (appSetting.getInt("personalAds") == 2) {
            // The AdMob 'npa' extra set to "1" asks the network for non-personalized ads only.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
        } else return;
        // The listener is attached after loadAd has already been called. Its callbacks only write
        // to the log.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("Banner", "Loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e("Banner", loadAdError.toString());
            }

            @Override
            public void onAdImpression() {
                Log.e("Banner", "Impression");
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });

    }
    /**
     * Only inflates the layout and stores root. Everything else waits for onViewCreated, which
     * depends on root being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_kind_show, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The banner goes with the screen's views.
        if (adView != null) adView.destroy();
        // adView is assigned only in loadbanner.
        super.onDestroyView();
    }

    /**
     * Applies the code stored under 'lenCode' in two places: as the JVM default locale and in the
     * activity's resource configuration. Later getString and getText calls then resolve through
     * it; for example, "fr" picks the values-fr resources when they exist. Tap handlers call it
     * again just before building a dialog, so the dialog text follows the stored language at the
     * moment of the tap.
     */
    public void setLocale(Activity activity) {
        String langCode = localdb.getString("lenCode");
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Compares the installed versionCode with the 'version' field of the Firestore document
     * config/app, and opens the update screen when the installed build is older.
     */
    public void isNeedUpdate() {
        // This try covers only building and registering the request. The listener runs later,
        // outside it.
        try {
            FirebaseFirestore.getInstance()
                    .collection("config")
                    .document("app")
                    .get().addOnSuccessListener(documentSnapshot -> {
                // Only NameNotFoundException is caught inside the listener. A 'version' that is
                // missing or not numeric makes parseInt throw NumberFormatException, which none of
                // these catches handle.
                try {
                    PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
                    int currentVersion = pInfo.versionCode;
                    // Firestore returns whole numbers as Long, so String.valueOf turns 13L into
                    // "13" before parsing.
                    int latestVersion = Integer.parseInt(String.valueOf(documentSnapshot.get("version")));
                    // Example: installed 12 and stored 13 opens the update screen. Installed 13 or
                    // higher stays on this screen.
                    if (currentVersion < latestVersion) {
                        NavController controller = Navigation.findNavController(root);
                        controller.navigate(R.id.action_kindShow_to_activity_update);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Reads the dynamic link carried by the activity's launch intent. When one is present, it
     * stores the skin path on the host and opens the skin screen.
     */
    public void dynamiclink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(act.getIntent())
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    // Example: key=Mage-Alpha-Gold gives the path Mage/Alpha/Gold. That is the
                    // same kind/hero/skin form the cover taps pass to setFpath. Every '-' in the
                    // key becomes '/'.
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    // createDeeplink joins kind, hero and skin with '-'
                    String path = deepLink.getQueryParameter("key").replace("-", "/");
                    ((HostUI) act).setFpath(path);
                    ((HostUI) act).allowAsyncRun = false;
                    ((HostUI) act).fromDeepLink = true;
                    // All three host fields are set before navigating. fromDeepLink is the flag
                    // onViewCreated checks before calling this method again.
                    NavController controller = Navigation.findNavController(root);
                    controller.navigate(R.id.action_kindShow_to_skinShow);
                });
    }

    /**
     * Builds the new_arrival section from the list stored under "NewList-" plus the number stored
     * under 'new_arrival', so changing that number switches to another stored list. This file
     * never writes that list. An empty list adds nothing. The tree is a vertical LinearLayout
     * holding a title and a HorizontalScrollView, which wraps a TableLayout with one horizontal
     * row that gets one CardView per entry.
     */
    public void putDataNewArrival()
    {
        ArrayList<String> rowList = localdb.getListString("NewList-" + localdb.getInt("new_arrival"));
        if (rowList.size() != 0) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(paramsLinearLayout);
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, so their visual size varies with screen
            // density.
            paramsTextView.setMargins(50, 30, 0, 20);
            textView.setLayoutParams(paramsTextView);
            textView.setTextColor(getResources().getColor(R.color.night_front_Second));
            textView.setText(R.string.new_arrival);
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsScrollView.setMargins(50, 0, 0, 10);
            horizontalScrollView.setLayoutParams(paramsScrollView);
            horizontalScrollView.setFillViewport(true);
            horizontalScrollView.setHorizontalScrollBarEnabled(true);
            TableLayout tableLayout = new TableLayout(getContext());
            tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tableLayout.setColumnStretchable(1, true);
            LinearLayout rowData = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsRowData = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowData.setOrientation(LinearLayout.HORIZONTAL);
            paramsRowData.setMargins(0, 10, 0, 10);
            rowData.setLayoutParams(paramsRowData);
            // Entries become cards in list order, left to right.
            for (String path : rowList) {
                // Pattern.quote is needed because replaceAll takes a regex. On Android,
                // File.separator is "/".
                String pattern = Pattern.quote(File.separator);
                // Example: "list/Mage/Alpha/Gold" gives parts [list, Mage, Alpha, Gold], and
                // parts[0] is never used. A backslash already present in an entry also splits it.
                // An entry with fewer than four segments throws ArrayIndexOutOfBoundsException
                // when the cover URL is built, which stops the section before it is added.
                path = path.replaceAll(pattern, "\\\\");
                final String[] parts = path.split("\\\\");

                LinearLayout linearLayoutRow = new LinearLayout(getContext());
                LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                CardView cardview = new CardView(con);
                cardview.setRadius(15);
                cardview.setMaxCardElevation(30);
                cardview.setMaxCardElevation(6);
                // Converts 110×170 dp to pixels by adding 0.5 and truncating, which rounds to the
                // nearest pixel. At density 2.0, that is 220.5 → 220 px wide and 340.5 → 340 px
                // high.
                float scale = con.getResources().getDisplayMetrics().density;
                int dpWidthInPx  = (int) (110 * scale + 0.5f);
                int dpHeightInPx = (int) (170 * scale + 0.5f);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                imageView.setLayoutParams(paramsImageView);
                imageView.setClickable(true);
                imageView.setFocusable(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A tap opens a consent dialog. Agree may show an interstitial, stores the path
                // and opens the skin screen. Disagree only shows a toast and stays here.
                imageView.setOnClickListener(view -> {
                    setLocale(act);
                    new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                // The interstitial is requested before the path is stored and
                                // before navigation. 'otherAds' off skips it entirely.
                                TinyDB appSetting = new TinyDB(getContext());
                                if (appSetting.getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                                ((HostUI) act).setFpath(parts[1] + "/" + parts[2] + "/" + parts[3]);
                                ((HostUI) act).allowAsyncRun = false;
                                // The path given to setFpath is parts 1 to 3 joined with '/', for
                                // example Mage/Alpha/Gold. allowAsyncRun is cleared before
                                // navigating.
                                NavController controller = Navigation.findNavController(root);
                                controller.navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                            .show();
                });
                cardview.addView(imageView);
                linearLayoutRow.addView(cardview);
                rowData.addView(linearLayoutRow);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Example URL: BASE_URL/skey/coverImageGif/Mage$Alpha$Gold. loadwait shows while
                // the image loads and errorwait shows on failure. DiskCacheStrategy.ALL keeps both
                // the downloaded data and the resized result on disk.
                Glide.with(con)
                        .load(BASE_URL+"/"+skey+"/coverImageGif/"+parts[1]+"$"+parts[2]+"$"+parts[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(imageView);
            }
            // The tree is assembled only after the loop. A failure inside the loop therefore
            // leaves the whole section out of kindLayout.
            tableLayout.addView(rowData);
            horizontalScrollView.addView(tableLayout);
            linearLayout.addView(textView);
            linearLayout.addView(horizontalScrollView);
            kindLayout.addView(linearLayout);
        }
    }

    /**
     * Builds the popular section from the list stored under 'MostList'. Unlike the other rows,
     * this key carries no version number. Entries here use '-' as the separator instead of the
     * file separator.
     */
    public void putDataMostDownload()
    {
        // An empty list adds no section.
        ArrayList<String> rowList = localdb.getListString("MostList");
        if (rowList.size() != 0) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(paramsLinearLayout);
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsTextView.setMargins(50, 30, 0, 20);
            textView.setLayoutParams(paramsTextView);
            textView.setTextColor(getResources().getColor(R.color.night_front_Second));
            textView.setText(R.string.popular);
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsScrollView.setMargins(50, 0, 0, 10);
            horizontalScrollView.setLayoutParams(paramsScrollView);
            horizontalScrollView.setFillViewport(true);
            horizontalScrollView.setHorizontalScrollBarEnabled(true);
            TableLayout tableLayout = new TableLayout(getContext());
            tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tableLayout.setColumnStretchable(1, true);
            LinearLayout rowData = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsRowData = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowData.setOrientation(LinearLayout.HORIZONTAL);
            paramsRowData.setMargins(0, 10, 0, 10);
            rowData.setLayoutParams(paramsRowData);
            for (String path : rowList) {
                // Example: "list-Mage-Alpha-Gold" gives parts [list, Mage, Alpha, Gold]. A name
                // that itself contains '-' splits into more parts and shifts the hero and skin
                // segments.
                final String[] parts = path.split("-");
                LinearLayout linearLayoutRow = new LinearLayout(getContext());
                LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                CardView cardview = new CardView(con);
                cardview.setRadius(15);
                cardview.setMaxCardElevation(30);
                cardview.setMaxCardElevation(6);
                float scale = con.getResources().getDisplayMetrics().density;
                // Same 110×170 dp card as the other rows; at density 3.0 that is 330 × 510 px.
                int dpWidthInPx  = (int) (110 * scale + 0.5f);
                int dpHeightInPx = (int) (170 * scale + 0.5f);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                imageView.setLayoutParams(paramsImageView);
                imageView.setClickable(true);
                imageView.setFocusable(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Same consent dialog as in the other rows. Agree may show the interstitial, then
                // stores parts 1 to 3 as the path.
                imageView.setOnClickListener(view -> {
                    setLocale(act);
                    new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                TinyDB appSetting = new TinyDB(getContext());
                                if (appSetting.getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                                ((HostUI) act).setFpath(parts[1] + "/" + parts[2] + "/" + parts[3]);
                                // Unlike the new-arrival and custom rows, this handler leaves
                                // allowAsyncRun as it is before navigating.
                                NavController controller = Navigation.findNavController(root);
                                controller.navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                            .show();
                });
                cardview.addView(imageView);
                linearLayoutRow.addView(cardview);
                rowData.addView(linearLayoutRow);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The cover URL is built exactly as in the new-arrival row, from parts 1 to 3
                // joined with '$'.
                Glide.with(con)
                        .load(BASE_URL+"/"+skey+"/coverImageGif/"+parts[1]+"$"+parts[2]+"$"+parts[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(imageView);
            }
            tableLayout.addView(rowData);
            horizontalScrollView.addView(tableLayout);
            linearLayout.addView(textView);
            linearLayout.addView(horizontalScrollView);
            // Appended right after the new-arrival section, or first when that list was empty.
            kindLayout.addView(linearLayout);
        }
    }

    /**
     * Builds the custom_skin section from the list stored under "customList-" plus the number
     * stored under 'other_creation'. It parses and taps exactly like the new-arrival row,
     * including the four-segment requirement.
     */
    public void putDataCustomSkin()
    {
        ArrayList<String> rowList = localdb.getListString("customList-" + localdb.getInt("other_creation"));
        if (rowList.size() != 0) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(paramsLinearLayout);
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsTextView.setMargins(50, 30, 0, 20);
            textView.setLayoutParams(paramsTextView);
            textView.setTextColor(getResources().getColor(R.color.night_front_Second));
            textView.setText(R.string.custom_skin);
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsScrollView.setMargins(50, 0, 0, 10);
            horizontalScrollView.setLayoutParams(paramsScrollView);
            horizontalScrollView.setFillViewport(true);
            horizontalScrollView.setHorizontalScrollBarEnabled(true);
            TableLayout tableLayout = new TableLayout(getContext());
            tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tableLayout.setColumnStretchable(1, true);
            LinearLayout rowData = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsRowData = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowData.setOrientation(LinearLayout.HORIZONTAL);
            paramsRowData.setMargins(0, 10, 0, 10);
            rowData.setLayoutParams(paramsRowData);
            for (String path : rowList) {
                // Normalizes the separator to a backslash and splits on it, so
                // "list/Mage/Alpha/Gold" yields Mage, Alpha and Gold at indexes 1 to 3.
                String pattern = Pattern.quote(File.separator);
                path = path.replaceAll(pattern, "\\\\");
                final String[] parts = path.split("\\\\");
                LinearLayout linearLayoutRow = new LinearLayout(getContext());
                LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                CardView cardview = new CardView(con);
                cardview.setRadius(15);
                cardview.setMaxCardElevation(30);
                cardview.setMaxCardElevation(6);
                float scale = con.getResources().getDisplayMetrics().density;
                // 110×170 dp rounded to pixels; at density 1.5, that is 165.5 → 165 by 255.5 →
                // 255.
                int dpWidthInPx  = (int) (110 * scale + 0.5f);
                int dpHeightInPx = (int) (170 * scale + 0.5f);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                imageView.setLayoutParams(paramsImageView);
                imageView.setClickable(true);
                imageView.setFocusable(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(view -> {
                    setLocale(act);
                    new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                // Optional interstitial, then the path, then allowAsyncRun
                                // cleared, then navigation, in that order.
                                TinyDB appSetting = new TinyDB(getContext());
                                if (appSetting.getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                                ((HostUI) act).setFpath(parts[1] + "/" + parts[2] + "/" + parts[3]);
                                ((HostUI) act).allowAsyncRun = false;
                                NavController controller = Navigation.findNavController(root);
                                controller.navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                            .show();
                });
                cardview.addView(imageView);
                linearLayoutRow.addView(cardview);
                rowData.addView(linearLayoutRow);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Cover URL from parts 1 to 3 joined with '$', under BASE_URL and skey.
                Glide.with(con)
                        .load(BASE_URL+"/"+skey+"/coverImageGif/"+parts[1]+"$"+parts[2]+"$"+parts[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(imageView);
            }
            tableLayout.addView(rowData);
            horizontalScrollView.addView(tableLayout);
            linearLayout.addView(textView);
            linearLayout.addView(horizontalScrollView);
            // Placed after the banner when 'bannerAds' is on.
            kindLayout.addView(linearLayout);
        }
    }

    /**
     * Builds the swap_skin section from the list stored under "heroswapList-" plus the number
     * stored under 'hero_swap'. It parses and taps the same way as the new-arrival row.
     */
    public void putDataHeroSwap()
    {
        ArrayList<String> rowList = localdb.getListString("heroswapList-" + localdb.getInt("hero_swap"));
        if (rowList.size() != 0) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(paramsLinearLayout);
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsTextView.setMargins(50, 30, 0, 20);
            textView.setLayoutParams(paramsTextView);
            textView.setTextColor(getResources().getColor(R.color.night_front_Second));
            textView.setText(R.string.swap_skin);
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
            LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsScrollView.setMargins(50, 0, 0, 10);
            horizontalScrollView.setLayoutParams(paramsScrollView);
            horizontalScrollView.setFillViewport(true);
            horizontalScrollView.setHorizontalScrollBarEnabled(true);
            TableLayout tableLayout = new TableLayout(getContext());
            tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tableLayout.setColumnStretchable(1, true);
            LinearLayout rowData = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsRowData = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowData.setOrientation(LinearLayout.HORIZONTAL);
            paramsRowData.setMargins(0, 10, 0, 10);
            rowData.setLayoutParams(paramsRowData);
            for (String path : rowList) {
                // The same separator handling applies: segments 1 to 3 are kind, hero and skin,
                // and segment 0 is dropped.
                String pattern = Pattern.quote(File.separator);
                path = path.replaceAll(pattern, "\\\\");
                final String[] parts = path.split("\\\\");
                LinearLayout linearLayoutRow = new LinearLayout(getContext());
                LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                CardView cardview = new CardView(con);
                cardview.setRadius(15);
                cardview.setMaxCardElevation(30);
                cardview.setMaxCardElevation(6);
                float scale = con.getResources().getDisplayMetrics().density;
                // A fixed 110×170 dp card converted with +0.5 rounding.
                int dpWidthInPx  = (int) (110 * scale + 0.5f);
                int dpHeightInPx = (int) (170 * scale + 0.5f);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                imageView.setLayoutParams(paramsImageView);
                imageView.setClickable(true);
                imageView.setFocusable(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(view -> {
                    setLocale(act);
                    new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                            .setTitle(R.string.confrim)
                            .setMessage(R.string.ads_dialog_agree)
                            .setPositiveButton(R.string.agree, (dialog, which) -> {
                                // The interstitial is shown only when 'otherAds' is on, and always
                                // before navigation.
                                TinyDB appSetting = new TinyDB(getContext());
                                if (appSetting.getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                                ((HostUI) act).setFpath(parts[1] + "/" + parts[2] + "/" + parts[3]);
                                ((HostUI) act).allowAsyncRun = false;
                                NavController controller = Navigation.findNavController(root);
                                controller.navigate(R.id.action_kindShow_to_skinShow);
                            })
                            .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(getContext(), getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                            .show();
                });
                cardview.addView(imageView);
                linearLayoutRow.addView(cardview);
                rowData.addView(linearLayoutRow);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // One cover request per entry, cached on disk by Glide.
                Glide.with(con)
                        .load(BASE_URL+"/"+skey+"/coverImageGif/"+parts[1]+"$"+parts[2]+"$"+parts[3])
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(imageView);
            }
            tableLayout.addView(rowData);
            horizontalScrollView.addView(tableLayout);
            linearLayout.addView(textView);
            linearLayout.addView(horizontalScrollView);
            // The last synchronously built section. Every per-kind section comes after it.
            kindLayout.addView(linearLayout);
        }
    }

    /**
     * Picks a uniformly random index from 0 to size−1, so repeats are possible: ten picks from
     * four heroes must repeat at least one. An empty list makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public String getRandomItem(ArrayList<String> array) {
        Random rand = new Random();
        return array.get(rand.nextInt(array.size()));
    }

    /**
     * Adds one section for the kind "sample": a wide card that opens the hero list, followed by
     * ten random hero/skin covers. The ten picks are cached under "sampleShow-<sample>-<number
     * stored under sample>", so bumping that stored number forces a fresh pick. A cache with fewer
     * than ten picks (requests that failed or were cut short) is fetched again, and the new picks
     * are added to it.
     */
    public void putSampleDataRestAPI(String sample, boolean isLast){
        // Example: kind "Mage" with 3 stored under 'Mage' reads the key "sampleShow-Mage-3".
        sampleShow = localdb.getListString("sampleShow-" + sample + "-" + localdb.getInt(sample));
        Log.e("track", "sampleShow-" + sample + "-" + localdb.getInt(sample) + "  -  " + sampleShow.size());
        // The threshold of ten matches the cached branch, which reads exactly entries 0 to 9.
        if(sampleShow.size() < 10) {
            Log.e("track", "Empty");
            // The catch below swallows any exception from building Retrofit or enqueuing the call.
            // Retrofit, for instance, rejects a base URL that does not end in '/'. The section is
            // then simply missing.
            try {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
                RetrofitInterface apiInterface = retrofit.create(RetrofitInterface.class);
                // The result items of this call are used as hero names for the skin requests
                // below.
                Call<ServerResult> call = apiInterface.resultHero(sample);
                limit = 1;
                listSkin = new ArrayList<>();
                call.enqueue(new Callback<ServerResult>() {
                    @Override
                    public void onResponse(@NonNull Call<ServerResult> call, @NonNull Response<ServerResult> response) {
                        Log.e("Kind", "sample");
                        // The screen was closed meanwhile: nothing to build on.
                        if (!isAdded()) return;
                        // Any code other than 200 adds no section and leaves the cache untouched,
                        // so the next open tries again.
                        if (response.code() == 200) {
                            ServerResult result = response.body();
                            LinearLayout linearLayout = new LinearLayout(con);
                            LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setLayoutParams(paramsLinearLayout);
                            TextView textView = new TextView(con);
                            LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            paramsTextView.setMargins(50, 30, 0, 20);
                            textView.setLayoutParams(paramsTextView);
                            textView.setTextColor(act.getResources().getColor(R.color.night_front_Second));
                            // The title is the raw kind string, not a translated resource.
                            textView.setText(sample);
                            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(con);
                            LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            paramsScrollView.setMargins(50, 0, 0, 10);
                            horizontalScrollView.setLayoutParams(paramsScrollView);
                            horizontalScrollView.setFillViewport(true);
                            horizontalScrollView.setHorizontalScrollBarEnabled(true);
                            TableLayout tableLayout = new TableLayout(con);
                            tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            tableLayout.setColumnStretchable(1, true);
                            LinearLayout rowData = new LinearLayout(con);
                            LinearLayout.LayoutParams paramsRowData = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            rowData.setOrientation(LinearLayout.HORIZONTAL);
                            paramsRowData.setMargins(0, 10, 0, 10);
                            rowData.setLayoutParams(paramsRowData);
                            // A copy of the hero names, so the random picks below draw from this
                            // response.
                            listHeroSkin = new ArrayList<>();
                            listHeroSkin.addAll(Arrays.asList(result.getResult()));
                            // Ten skin requests are sent back to back without waiting for each
                            // other. The hero is drawn with replacement, so the same hero can be
                            // asked for twice. Cards are appended in response order, not request
                            // order.
                            for (int i = 1; i < 11; i++) {
                                String hero = getRandomItem(listHeroSkin);
                                Log.e("Hero", hero);
                                // The query joins kind and hero with '$', for example Mage$Alpha.
                                Call<ServerResult> call2 = apiInterface.resultSkin(sample + "$" + hero);
                                call2.enqueue(new Callback<ServerResult>() {
                                    @Override
                                    public void onResponse(@NonNull Call<ServerResult> call, @NonNull Response<ServerResult> response) {
                                        // A failed or non-200 skin request adds neither a card nor
                                        // a cached pick, so the cache may end below ten and be
                                        // fetched again on the next open.
                                        if (response.code() == 200) {
                                            ServerResult result = response.body();
                                            listSkin = new ArrayList<>();
                                            listSkin.addAll(Arrays.asList(result.getResult()));
                                            String skin = getRandomItem(listSkin);
                                            // The list is re-read just before each append because
                                            // ten callbacks, and those of other kinds, share the
                                            // field. Example: with 3 stale entries, ten successes
                                            // store 13, and the cached branch then shows the 3 old
                                            // picks plus the first 7 new ones.
                                            sampleShow = localdb.getListString("sampleShow-" + sample + "-" + localdb.getInt(sample));
                                            // Stored as "hero!!skin". The cached branch splits on
                                            // "!!" to recover the two names.
                                            sampleShow.add(hero + "!!" + skin);
                                            localdb.putListString("sampleShow-" + sample + "-" + localdb.getInt(sample), sampleShow);
                                            Log.e("Skin", skin);
                                            // The pick stays cached; the screen may be closed.
                                            if (!isAdded()) return;
                                            LinearLayout linearLayoutRow = new LinearLayout(con);
                                            LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                                            linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                                            linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                                            CardView cardview = new CardView(con);
                                            cardview.setRadius(15);
                                            cardview.setMaxCardElevation(30);
                                            cardview.setMaxCardElevation(6);
                                            float scale = con.getResources().getDisplayMetrics().density;
                                            int dpWidthInPx  = (int) (110 * scale + 0.5f);
                                            int dpHeightInPx = (int) (170 * scale + 0.5f);
                                            ImageView imageView = new ImageView(con);
                                            LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                                            imageView.setLayoutParams(paramsImageView);
                                            imageView.setClickable(true);
                                            imageView.setFocusable(true);
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            imageView.setOnClickListener(view -> {
                                                setLocale(act);
                                                new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                                                        .setTitle(R.string.confrim)
                                                        .setMessage(R.string.ads_dialog_agree)
                                                        .setPositiveButton(R.string.agree, (dialog, which) -> {
                                                            TinyDB appSetting = new TinyDB(getContext());
                                                            if (appSetting.getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                                                            ((HostUI) act).setFpath(sample + "/" + hero + "/" + skin);
                                                            // The path uses the kind, hero and skin captured for
                                                            // this card, joined with '/'.
                                                            NavController controller = Navigation.findNavController(root);
                                                            controller.navigate(R.id.action_kindShow_to_skinShow);
                                                        })
                                                        .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(con, getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                                                        .show();
                                            });
                                            cardview.addView(imageView);
                                            linearLayoutRow.addView(cardview);
                                            rowData.addView(linearLayoutRow);
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            // Cover URL for this pick: kind, hero and skin joined
                                            // with '$'.
                                            Glide.with(con)
                                                    .load(BASE_URL + "/" + skey + "/coverImageGif/" + sample + "$" + hero + "$" + skin)
                                                    .placeholder(R.drawable.loadwait)
                                                    .error(R.drawable.errorwait)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .centerCrop()
                                                    .into(imageView);
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<ServerResult> call, @NonNull Throwable t) {
                                        // A failed request is only logged; its card slot stays
                                        // empty.
                                        Log.e("API", t.getMessage());
                                    }
                                });
                            }
                            // Although this wide card is coded after the loop, Retrofit on Android
                            // delivers callbacks on the main thread after this method returns. So
                            // it becomes the first child of rowData, and the skin covers follow
                            // it.
                            LinearLayout linearLayoutRow = new LinearLayout(getContext());
                            LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                            linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                            linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                            CardView cardview = new CardView(con);
                            cardview.setRadius(15);
                            cardview.setMaxCardElevation(30);
                            cardview.setMaxCardElevation(6);
                            // 300×170 dp; at density 3.0, that is 900 × 510 px.
                            float scale = act.getResources().getDisplayMetrics().density;
                            int dpWidthInPx  = (int) (300 * scale + 0.5f);
                            int dpHeightInPx = (int) (170 * scale + 0.5f);
                            ImageView imageView = new ImageView(getContext());
                            LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                            imageView.setLayoutParams(paramsImageView);
                            imageView.setClickable(true);
                            imageView.setFocusable(true);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Tapping the wide card skips the dialog and the ad. It stores the
                            // kind and opens the hero list.
                            imageView.setOnClickListener(view -> {
                                ((HostUI) act).setSel_kind(sample);
                                NavController controller = Navigation.findNavController(root);
                                controller.navigate(R.id.action_kindShow_to_heroShow);
                            });
                            cardview.addView(imageView);
                            linearLayoutRow.addView(cardview);
                            rowData.addView(linearLayoutRow);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // The drawable name is the kind in lower case, for example "Mage" →
                            // mage. Locale.ROOT keeps that result independent of the locale set by
                            // setLocale. getIdentifier returns 0 when no drawable has that name.
                            Glide.with(con)
                                    .load(getResources().getIdentifier(sample.toLowerCase(Locale.ROOT), "drawable", act.getPackageName()))
                                    .placeholder(R.drawable.loadwait)
                                    .error(R.drawable.errorwait)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .centerCrop()
                                    .into(imageView);

                            // The section is added as soon as the hero list arrives. The skin
                            // callbacks then fill the same row in place.
                            tableLayout.addView(rowData);
                            horizontalScrollView.addView(tableLayout);
                            linearLayout.addView(textView);
                            linearLayout.addView(horizontalScrollView);
                            kindLayout.addView(linearLayout);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ServerResult> call, @NonNull Throwable t) {
                        // Nothing is added and nothing is cached, so the next open fetches again.
                        Log.e("API", t.getMessage());
                    }
                });
            } catch (Exception exception) {
            }
        }else {
            // Cached branch: the whole section, wide card included, is built synchronously from
            // the stored picks, with no network calls.
            Log.e("track", "No Empty");
            // Any exception in here, such as an entry without "!!" making [1] throw, is swallowed
            // before kindLayout.addView, so the whole section is missing.
            try {
                limit = 1;
                listSkin = new ArrayList<>();
                LinearLayout linearLayout = new LinearLayout(con);
                LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(paramsLinearLayout);
                TextView textView = new TextView(con);
                LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsTextView.setMargins(50, 30, 0, 20);
                textView.setLayoutParams(paramsTextView);
                textView.setTextColor(act.getResources().getColor(R.color.night_front_Second));
                textView.setText(sample);
                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(con);
                LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                paramsScrollView.setMargins(50, 0, 0, 10);
                horizontalScrollView.setLayoutParams(paramsScrollView);
                horizontalScrollView.setFillViewport(true);
                horizontalScrollView.setHorizontalScrollBarEnabled(true);
                TableLayout tableLayout = new TableLayout(con);
                tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                tableLayout.setColumnStretchable(1, true);
                LinearLayout rowData = new LinearLayout(con);
                LinearLayout.LayoutParams paramsRowData = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowData.setOrientation(LinearLayout.HORIZONTAL);
                paramsRowData.setMargins(0, 10, 0, 10);
                rowData.setLayoutParams(paramsRowData);

                // The wide card is added first here too, matching the order the network branch
                // ends up with.
                LinearLayout linearLayoutRow = new LinearLayout(getContext());
                LinearLayout.LayoutParams paramsLinearLayoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsLinearLayoutRow.setMargins(0, 0, 10, 0);
                linearLayoutRow.setOrientation(LinearLayout.VERTICAL);
                linearLayoutRow.setLayoutParams(paramsLinearLayoutRow);
                CardView cardview = new CardView(con);
                cardview.setRadius(15);
                cardview.setMaxCardElevation(30);
                cardview.setMaxCardElevation(6);
                float scale = act.getResources().getDisplayMetrics().density;
                int dpWidthInPx  = (int) (300 * scale + 0.5f);
                int dpHeightInPx = (int) (170 * scale + 0.5f);
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
                imageView.setLayoutParams(paramsImageView);
                imageView.setClickable(true);
                imageView.setFocusable(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(view -> {
                    ((HostUI) act).setSel_kind(sample);
                    NavController controller = Navigation.findNavController(root);
                    controller.navigate(R.id.action_kindShow_to_heroShow);
                });
                cardview.addView(imageView);
                linearLayoutRow.addView(cardview);
                rowData.addView(linearLayoutRow);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(con)
                        .load(getResources().getIdentifier(sample.toLowerCase(Locale.ROOT), "drawable", act.getPackageName()))
                        .placeholder(R.drawable.loadwait)
                        .error(R.drawable.errorwait)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(imageView);

                // Reads exactly the first ten cached pairs; a shorter list was fetched again above.
                for (int i = 1; i < 11; i++)
                {
                    // Example: "Alpha!!Gold" gives hero Alpha and skin Gold.
                    final String hero = sampleShow.get(i-1).split("!!")[0];
                    Log.e("Hero", hero);
                    final String skin = sampleShow.get(i-1).split("!!")[1];
                    Log.e("Skin", skin);
                    LinearLayout linearLayoutRow1 = new LinearLayout(con);
                    LinearLayout.LayoutParams paramsLinearLayoutRow1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsLinearLayoutRow1.setMargins(0, 0, 10, 0);
                    linearLayoutRow1.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutRow1.setLayoutParams(paramsLinearLayoutRow1);
                    CardView cardview1 = new CardView(con);
                    cardview1.setRadius(15);
                    cardview1.setMaxCardElevation(30);
                    cardview1.setMaxCardElevation(6);
                    float scale1 = con.getResources().getDisplayMetrics().density;
                    int dpWidthInPx1  = (int) (110 * scale1 + 0.5f);
                    int dpHeightInPx1 = (int) (170 * scale1 + 0.5f);
                    ImageView imageView1 = new ImageView(con);
                    LinearLayout.LayoutParams paramsImageView1 = new LinearLayout.LayoutParams(dpWidthInPx1, dpHeightInPx1);
                    imageView1.setLayoutParams(paramsImageView1);
                    imageView1.setClickable(true);
                    imageView1.setFocusable(true);
                    imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Same consent flow as the fetched covers. Agree may show the interstitial,
                    // stores kind/hero/skin and opens the skin screen.
                    imageView1.setOnClickListener(view -> {
                        setLocale(act);
                        new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                                .setTitle(R.string.confrim)
                                .setMessage(R.string.ads_dialog_agree)
                                .setPositiveButton(R.string.agree, (dialog, which) -> {
                                    TinyDB appSetting = new TinyDB(getContext());
                                    if (appSetting.getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                                    ((HostUI) act).setFpath(sample + "/" + hero + "/" + skin);
                                    NavController controller = Navigation.findNavController(root);
                                    controller.navigate(R.id.action_kindShow_to_skinShow);
                                })
                                .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(con, getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                                .show();
                    });
                    cardview1.addView(imageView1);
                    linearLayoutRow1.addView(cardview1);
                    rowData.addView(linearLayoutRow1);
                    imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                    // These loads are bound to the application context, while the other cover
                    // loads use con. Their lifetime therefore follows the application, not this
                    // screen.
                    Glide.with(act.getApplicationContext())
                            .load(BASE_URL+"/"+skey+"/coverImageGif/"+sample+"$"+hero+"$"+skin)
                            .placeholder(R.drawable.loadwait)
                            .error(R.drawable.errorwait)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(imageView1);
                }
                // The tree is finished in one pass, so the section appears complete at once.
                tableLayout.addView(rowData);
                horizontalScrollView.addView(tableLayout);
                linearLayout.addView(textView);
                linearLayout.addView(horizontalScrollView);
                kindLayout.addView(linearLayout);
            } catch (Exception exception) {
            }
        }

    }


    /**
     * Loads the list of kinds from the cache under "CartList-" plus the number stored under
     * 'CartList', or fetches it from the server when that list is empty. It then builds one
     * section per kind through putSampleDataRestAPI.
     */
    public void putDataRestAPI()
    {
        ArrayList<String> ItemList = localdb.getListString("CartList-" + localdb.getInt("CartList"));
        if(ItemList.isEmpty()) {
            // Fetched path: the list of kinds comes from resultKind and is cached only after a 200
            // response.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
            RetrofitInterface apiInterface = retrofit.create(RetrofitInterface.class);
            Call<ServerResult> call = apiInterface.resultKind();
            call.enqueue(new Callback<ServerResult>() {
                @Override
                public void onResponse(@NonNull Call<ServerResult> call, @NonNull Response<ServerResult> response) {
                        // Any other code stores nothing, so the next open fetches again.
                        if (response.code() == 200) {
                            ServerResult result = response.body();
                            ArrayList<String> listItem = new ArrayList<>();
                            // Each kind starts its section in the server's order. Kinds with
                            // cached picks are drawn immediately; the others appear when their own
                            // hero response arrives.
                            for (String sample : result.getResult())
                            {
                                listItem.add(sample);
                                Log.e("API", sample);
                                // Example with seven kinds: the flags passed are false, false,
                                // false, false, true, false, false, and count ends at 2.
                                count++;
                                if(count == 5) {
                                    count = 0;
                                    putSampleDataRestAPI(sample, true);
                                } else putSampleDataRestAPI(sample, false);
                            }
                            // The list is stored after every kind has been started, and under the
                            // same versioned key that was read.
                            localdb.putListString("CartList-" + localdb.getInt("CartList"), listItem);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ServerResult> call, @NonNull Throwable t) {
                    // Nothing is cached and no sections are added.
                    Log.e("API", t.getMessage());
                }
            });
        }else {
            // Cached path: the same order and the same count cycle as the fetched path, but
            // without waiting for a network response.
            for (String sample : ItemList)
            {
                Log.e("API", sample);
                count++;
                if(count == 5) {
                    count = 0;
                    putSampleDataRestAPI(sample, true);
                } else putSampleDataRestAPI(sample, false);
            }
        }

    }
}
