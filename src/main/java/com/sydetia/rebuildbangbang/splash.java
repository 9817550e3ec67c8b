/*
 * Runs the splash screen. It sets the display language from the user's location, copies remote
 * Firestore settings and name lists into TinyDB, settles ad consent and shows an app open ad, then
 * opens HostUI. The country lookup, or a 2-second timer if the lookup is slow, calls
 * getDataRestAPI. That method starts the 10 ms polling timer in timing() and begins the Firestore
 * reads. Each finished read adds to ccount, and the consent and ad callbacks set isAdsRequest,
 * isOpenAds and isOnShowAd. The polling timer reads these shared fields from its own thread and
 * leaves the splash once they all report done, or after about 15 seconds if the ad step never
 * reports.
 */
package com.sydetia.rebuildbangbang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the launcher screen and also as a process-wide lifecycle observer, so it can show an app
 * open ad whenever the app returns to the foreground.
 */
public class splash extends AppCompatActivity implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String TAG = "MyApplication";
    ArrayList<String> accessList;
    /**
     * Kept in a field so the form's own listener can call show() on it once loading finishes.
     */
    ConsentForm form;
    /**
     * Manager used for foreground shows and for the load that starts when the splash ends.
     * loadOpenAds builds a separate manager for the consent-time load.
     */
    private AppOpenAdManager appOpenAdManager;
    /**
     * Activity an app open ad is shown on when the app comes to the foreground. It is updated by
     * onActivityStarted, or fixed to this screen below API 29.
     */
    private Activity currentActivity;
    TinyDB db;
    /**
     * isAdsRequest is 2 while the consent form is pending and 1 once consent is settled. isOpenAds
     * turns 1 when the open-ad step ends: a failed load, a dismissed ad, or a form closed or
     * failed without a choice.
     */
    int isAdsRequest = 0, isOpenAds = 0;
    /**
     * Written by Firestore callbacks on the main thread and read every tick by the Timer thread in
     * timing().
     */
    int ccount = 0;
    /**
     * isTimeUp and isComplete decide whether the 2-second timer or the country lookup result makes
     * the single call to getDataRestAPI.
     */
    boolean isTimeUp = false, isComplete = false;
    /**
     * Counts 10 ms ticks since timing() started, so 1500 ticks is about 15 seconds.
     */
    long timeCount = 0;
    List<String> countryList = new ArrayList<>();
    /**
     * Only the first ad loaded during this splash is shown straight away; later loads are kept for
     * foreground shows.
     */
    boolean isStart = true;
    /**
     * True from the moment an ad appears until it is dismissed. It stops the 15-second fallback in
     * timing() from closing the splash under a visible ad.
     */
    public boolean isOnShowAd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The completion callback is empty, so nothing here waits for initialization before
        // requesting consent or loading ads.
        MobileAds.initialize(splash.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        TinyDB tinyDB = new TinyDB(splash.this);
        // onMoveToForeground shows an ad only while this flag is true, and it is set before the
        // observer is registered below.
        tinyDB.putBoolean("isValid", true);

        accessList = new ArrayList<>();
        db = new TinyDB(splash.this);

        // Starts the location lookup on a worker thread. The data load is started by its result or
        // by its 2-second timer, not directly here.
        new getCountryCode().execute();

        try {
            // Registers the callbacks on this activity only, and only on API 29 and up, where
            // Activity allows it. Before that, this activity is the current one for foreground
            // shows, as it is the only one the callbacks report.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                registerActivityLifecycleCallbacks(this);
            } else {
                currentActivity = this;
            }
        } catch (Exception e) {
        }

        Log.d("TAG",
                String.format(
                        "Google Mobile Ads SDK Version: %s", MobileAds.getVersion()));
        // Adds this activity as an observer of the app process, so onMoveToForeground runs on
        // every process ON_START.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
        // Sets isAdsRequest and may start an ad load, in parallel with the country lookup.
        getconcentStatus();
    }

    /**
     * Loads remote settings and lists into TinyDB. ccount counts finished steps: MostList, url,
     * the three cached name lists (a cache hit counts at once) and config, six in all, the number
     * timing() waits for. A failed read (offline, say) counts as finished, so the app goes on with
     * what TinyDB already holds.
     */
    public void getDataRestAPI() {
        // The poll starts here, so its 15-second fallback counts from the start of the data load,
        // not from onCreate.
        timing();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // This version document holds counters. Three of them (new_arrival, other_creation,
        // hero_swap) become part of cache keys. For example, new_arrival 3 gives the key
        // "NewList-3". Raising the number on the server points to a new, empty key and forces a
        // fresh download.
        firebaseFirestore.collection("version").document("number").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot value) {
                        Log.e("Most", "Enter");
                        // Firestore returns whole numbers as Long, so each counter is read as Long
                        // and narrowed to int before storing.
                        db.putInt("hero_swap", (value.get("hero_swap", Long.class)).intValue());
                        db.putInt("new_arrival", (value.get("new_arrival", Long.class)).intValue());
                        db.putInt("other_creation", (value.get("other_creation", Long.class)).intValue());
                        db.putInt("Assassin", (value.get("Assassin", Long.class)).intValue());
                        db.putInt("Fighter", (value.get("Fighter", Long.class)).intValue());
                        db.putInt("Intro", (value.get("Intro", Long.class)).intValue());
                        db.putInt("Mage", (value.get("Mage", Long.class)).intValue());
                        db.putInt("Map", (value.get("Map", Long.class)).intValue());
                        db.putInt("Marksman", (value.get("Marksman", Long.class)).intValue());
                        db.putInt("Recall", (value.get("Recall", Long.class)).intValue());
                        db.putInt("Support", (value.get("Support", Long.class)).intValue());
                        db.putInt("Tank", (value.get("Tank", Long.class)).intValue());
                        db.putInt("CartList", (value.get("CartList", Long.class)).intValue());

                        // Gets the 25 DownCollect entries with the highest times value. Only their
                        // document IDs are saved, in descending order, as MostList.
                        firebaseFirestore.collection("data")
                                .document("DownTime")
                                .collection("DownCollect")
                                .orderBy("times", Query.Direction.DESCENDING)
                                .limit(25)
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot documentSnapshots) {
                                        Log.e("Most", "Enter");
                                        ArrayList<String> stringArrayList = new ArrayList<>();
                                        for (DocumentSnapshot mDocumentSnapshot : documentSnapshots) {
                                            Log.e("Most", mDocumentSnapshot.getId() + " : " + mDocumentSnapshot.get("times"));
                                            stringArrayList.add(mDocumentSnapshot.getId());
                                        }
                                        db.putListString("MostList", stringArrayList);
                                        ccount++;
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        ccount++;
                                    }
                                });

                        // Saves the server address string. A successful read counts even if the
                        // field is absent.
                        firebaseFirestore.collection("server").document("url").get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot value) {
                                        db.putString("url", value.getString("url"));
                                        ccount++;
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                ccount++;
                            }
                        });

                        // The list is downloaded only when the key for the current version number
                        // holds nothing. An earlier download under the same number counts as a
                        // finished step at once.
                        if (db.getListString(("NewList-" + db.getInt("new_arrival"))).isEmpty()) {
                            firebaseFirestore.collection("new").document("name").get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot value) {
                                            if (value.exists()) {
                                                List<newObject> skinList = new ArrayList<>();
                                                Map<String, Object> innerMap = value.getData();

                                                if (innerMap != null) {
                                                    // Each field name is an item name and its value is
                                                    // its order number. The value is converted through
                                                    // toString and parseInt, so it must be a whole
                                                    // number; a stored Long 12 becomes "12" and then 12.
                                                    for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
                                                        skinList.add(new newObject(entry.getKey(), Integer.parseInt(entry.getValue().toString())));
                                                    }
                                                }

                                                List<String> picIDList = new ArrayList<>();

                                                // Sorts in ascending order of count: {a:3, b:1, c:2}
                                                // gives the list b, c, a.
                                                Collections.sort(skinList, new Comparator<newObject>() {
                                                    @Override
                                                    public int compare(newObject o1, newObject o2) {
                                                        return o1.getCount() - o2.getCount();
                                                    }
                                                });

                                                for (newObject skin : skinList) {
                                                    picIDList.add(skin.getName());
                                                }
                                                // The cast works because picIDList was created as an
                                                // ArrayList.
                                                db.putListString("NewList-" + db.getInt("new_arrival"), (ArrayList<String>) picIDList);
                                                ccount++;
                                            }
                                        }

                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    ccount++;
                                }
                            });
                        } else {
                            ccount++;
                        }

                        // Same cache-then-download steps as above, for the customSkin names keyed
                        // by the other_creation number.
                        if (db.getListString(("customList-" + db.getInt("other_creation"))).isEmpty()) {
                            firebaseFirestore.collection("customSkin").document("name").get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot value) {
                                            if (value.exists()) {
                                                List<newObject> skinList = new ArrayList<>();
                                                Map<String, Object> innerMap = value.getData();

                                                if (innerMap != null) {
                                                    for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
                                                        skinList.add(new newObject(entry.getKey(), Integer.parseInt(entry.getValue().toString())));
                                                    }
                                                }

                                                List<String> picIDList = new ArrayList<>();

                                                Collections.sort(skinList, new Comparator<newObject>() {
                                                    @Override
                                                    public int compare(newObject o1, newObject o2) {
                                                        return o1.getCount() - o2.getCount();
                                                    }
                                                });

                                                for (newObject skin : skinList) {
                                                    picIDList.add(skin.getName());
                                                }
                                                db.putListString("customList-" + db.getInt("other_creation"), (ArrayList<String>) picIDList);
                                                ccount++;
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    ccount++;
                                }
                            });
                        } else {
                            ccount++;
                        }

                        // Same steps again for the heroswapList names, keyed by the hero_swap
                        // number.
                        if (db.getListString(("heroswapList-" + db.getInt("hero_swap"))).isEmpty()) {
                            firebaseFirestore.collection("heroswapList").document("name").get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot value) {
                                            if (value.exists()) {
                                                List<newObject> skinList = new ArrayList<>();
                                                Map<String, Object> innerMap = value.getData();

                                                if (innerMap != null) {
                                                    for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
                                                        skinList.add(new newObject(entry.getKey(), Integer.parseInt(entry.getValue().toString())));
                                                    }
                                                }

                                                List<String> picIDList = new ArrayList<>();

                                                Collections.sort(skinList, new Comparator<newObject>() {
                                                    @Override
                                                    public int compare(newObject o1, newObject o2) {
                                                        return o1.getCount() - o2.getCount();
                                                    }
                                                });

                                                for (newObject skin : skinList) {
                                                    picIDList.add(skin.getName());
                                                }
                                                db.putListString("heroswapList-" + db.getInt("hero_swap"), (ArrayList<String>) picIDList);
                                                ccount++;
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    ccount++;
                                }
                            });
                        } else {
                            ccount++;
                        }

                        // Reads the ad links and on/off flags. Unlike the name lists, this step
                        // counts as finished even when the document does not exist.
                        firebaseFirestore.collection("config").document("rebuildbangbang").get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if (documentSnapshot.exists()) {
                                            db.putString("adslink", documentSnapshot.get("adslink", String.class));
                                            db.putString("link", documentSnapshot.get("link", String.class));
                                            db.putBoolean("bannerAds", documentSnapshot.get("bannerAds", Boolean.class));
                                            db.putBoolean("otherAds", documentSnapshot.get("otherAds", Boolean.class));
                                            db.putBoolean("isCommt", documentSnapshot.get("isCommt", Boolean.class));
                                        }
                                        ccount++;
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                ccount++;
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // none of the six steps can start: all six are done
                ccount += 6;
            }
        });

    }

    /**
     * TimerTask runs on a background Timer thread. It starts after 10 ms and repeats every 10 ms
     * until one of the two branches cancels it.
     */
    public void timing() {
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Leaves the splash once six data steps have counted in, the consent step is
                // settled (isAdsRequest 1) and the open-ad step has finished (isOpenAds 1). A
                // missing name list document never adds to ccount, so without all six the splash
                // stays open.
                if (ccount == 6 && isAdsRequest == 1 && isOpenAds == 1) {
                    // Cancelled first so no later tick can start HostUI a second time.
                    timer.cancel();
                    Intent intent = new Intent(getApplicationContext(), HostUI.class);
                    startActivity(intent);
                    // ads load on the main thread
                    runOnUiThread(() -> appOpenAdManager.loadAd(splash.this));
                    finish();
                    return;
                }
                // Logs the tick count, ccount and both ad flags on every tick, about 100 lines a
                // second.
                Log.e("time", String.valueOf(timeCount) + " -- "
                        + String.valueOf(ccount) + " isAdsRequest-" + isAdsRequest + " isOpenAds-"
                        + isOpenAds);
                // Fallback exit that does not need isOpenAds, for when no ad load reports back,
                // but never while an ad is on screen. For example, if consent is stored and no
                // load starts, isOpenAds stays 0, and the splash leaves at tick 1501 once ccount
                // is 6.
                if (timeCount > 1500 && (ccount == 6 && isAdsRequest == 1 && !isOnShowAd)) {
                    timer.cancel();
                    Intent intent = new Intent(getApplicationContext(), HostUI.class);
                    startActivity(intent);
                    runOnUiThread(() -> appOpenAdManager.loadAd(splash.this));
                    finish();
                }
                // Counts ticks for the fallback above; the first branch returns before this line.
                timeCount++;
            }
        }, 10, 10);
    }

    /**
     * Called through the ProcessLifecycleOwner observer when the whole app comes to the
     * foreground, not when a single activity starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        TinyDB db = new TinyDB(this);
        // A new TinyDB is opened here, so the flag is read from storage rather than from the db
        // field.
        if (db.getBoolean("isValid")) {
            // Shows the ad on currentActivity if a fresh one is held; otherwise a load is started
            // for next time.
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    /**
     * Runs only for this activity, since the callbacks are registered on it, and only on API 29
     * and up.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is showing, the started activity is the ad's own screen. Skipping it keeps
        // foreground shows aimed at an app screen.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    /**
     * This and the other empty callbacks below are required by ActivityLifecycleCallbacks and do
     * nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Shows an app open ad.
     *
     * @param activity                 the activity that shows the app open ad
     * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
     */
    public void showAdIfAvailable(final Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        // Passes straight to the manager's private overload, which the outer class can call
        // because the manager is its inner class.
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * isAdsRequest is 1 by default. The EEA/UNKNOWN case sets it to 2, which holds the splash
     * until the consent form closes or fails.
     */
    private void getconcentStatus() {
        // Consent SDK instance; the publisher ID is sent as a one-element array, as
        // requestConsentInfoUpdate expects.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherId = {"pub-0000000000000000"};
        // Set before the request, so the non-EEA and failure paths never block the splash; only
        // the UNKNOWN case below raises it to 2.
        isAdsRequest = 1;
        consentInformation.requestConsentInfoUpdate(publisherId, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {

                    switch (consentStatus) {
                        case UNKNOWN:
                            // The form loads asynchronously, so its close or error callback, which
                            // sets 1 again, always runs after this 2 is stored.
                            displayconsentform();
                            isAdsRequest = 2;
                            break;
                        // A saved choice in the EEA is stored without starting an ad load here;
                        // isOpenAds is left unchanged.
                        case PERSONALIZED:
                            db.putInt("personalAds", 1);
                            break;
                        case NON_PERSONALIZED:
                            db.putInt("personalAds", 2);
                            break;
                    }
                } else {
                    // Outside the EEA, only the first run (personalAds still 0) stores
                    // personalized ads and starts a load; later runs keep the stored value.
                    if (db.getInt("personalAds") == 0) {
                        db.putInt("personalAds", 1);
                        loadOpenAds();
                    }
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // A failed update is treated like the non-EEA case: the first run defaults to
                // personalized ads and loads.
                if (db.getInt("personalAds") == 0) {
                    db.putInt("personalAds", 1);
                    loadOpenAds();
                }
            }
        });
    }

    private void displayconsentform() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.privacypolicies.com/live/00000000-0000-0000-0000-000000000000");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Offers personalized, non-personalized and ad-free choices, and the listener maps the
        // choice to personalAds.
        form = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Shown as soon as it has loaded, since load() below only fetches the form.
                form.show();
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefContent) {
                // Closing with the ad-free choice or UNKNOWN stores no choice: no ads are loaded,
                // and the splash goes on without the open ad.
                switch (consentStatus) {
                    case PERSONALIZED:
                        db.putInt("personalAds", 1);
                        // The choice is stored before the load, because loadAd reads personalAds
                        // to build the request and returns without loading when it is 0.
                        loadOpenAds();
                        isAdsRequest = 1;
                        break;
                    case NON_PERSONALIZED:
                        db.putInt("personalAds", 2);
                        loadOpenAds();
                        isAdsRequest = 1;
                        break;
                    default:
                        isOpenAds = 1;
                        isAdsRequest = 1;
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // No form, no choice: as with the ad-free choice.
                isOpenAds = 1;
                isAdsRequest = 1;
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();
        // Starts the asynchronous load; the listener above takes over from here.
        form.load();
    }


    /**
     * Loads with a new manager that is separate from appOpenAdManager. If isStart is still true,
     * the ad this manager loads is shown on the splash straight away, and the field manager never
     * holds it.
     */
    public void loadOpenAds() {
        AppOpenAdManager appOpenAdManager =
                new AppOpenAdManager();
        appOpenAdManager.appOpenAd = null;
        appOpenAdManager.isShowingAd = false;
        // Uses the application context, so the load is not tied to this activity; the show still
        // targets splash.this.
        appOpenAdManager.loadAd(this.getApplicationContext());
    }


    /**
     * An inner class, not static, so its callbacks can read and set the splash fields isStart,
     * isOpenAds and isOnShowAd that timing() polls.
     */
    private class AppOpenAdManager {

        public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        public static final String LOG_TAG = "AppOpenAdManager";
        /**
         * Holds the loaded ad until it is shown or goes stale; it is set back to null once shown
         * or once showing fails.
         */
        public AppOpenAd appOpenAd = null;
        public boolean isLoadingAd = false;
        public boolean isShowingAd = false;
        /**
         * Time the ad loaded, in epoch milliseconds, used for the 4-hour freshness check.
         */
        public long loadTime = 0;

        public AppOpenAdManager() {

        }

        /**
         * Does nothing while a load is running or an ad younger than 4 hours is held. With no
         * stored choice in personalAds (0) it returns without loading, and a later call may load.
         */
        public void loadAd(Context context) {

            // An ad that is present but older than 4 hours counts as unavailable, so it gets
            // replaced by a new load.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            try {
                AdRequest request;
                TinyDB db = new TinyDB(getApplicationContext());
                if (db.getInt("personalAds") == 1) {
                    request = new AdRequest.Builder().build();
                } else if (db.getInt("personalAds") == 2) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else {
                    return;
                }
                // Set before the request, so calls made during the load return early at the check
                // above.
                isLoadingAd = true;
                AppOpenAd.load(context, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                appOpenAd = ad;
                                isLoadingAd = false;
                                // Starts the 4-hour freshness window from the moment the ad
                                // arrives.
                                loadTime = (new Date()).getTime();
                                Log.e(LOG_TAG, "onAdLoaded.");
                                // isStart belongs to splash and is shared by every manager, so
                                // only the first ad loaded by either manager is shown on the
                                // splash.
                                if (isStart) {
                                    showAdIfAvailable(splash.this);
                                    isStart = false;
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                isLoadingAd = false;
                                // A failed load ends the open-ad step, so the splash can leave
                                // through the main branch of timing().
                                isOpenAds = 1;
                                Log.e(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                            }
                        });
            } catch (Exception e) {
                // Clears the flag if building the request or starting the load throws, so a later
                // call can try again.
                isLoadingAd = false;
            }
        }

        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // For example, an ad loaded 3 hours ago gives 10,800,000 ms, which is less than 4 ×
            // 3,600,000 = 14,400,000, so it is true; at 5 hours it is false.
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Overload for callers that need no completion notice; it passes a listener that does
         * nothing.
         */
        private void showAdIfAvailable(final Activity activity) {
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {

                        }
                    });
        }

        private void showAdIfAvailable(
                final Activity activity,
                OnShowAdCompleteListener onShowAdCompleteListener) {
            if (isShowingAd) {
                Log.e(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // With no fresh ad, the listener is told at once and a load starts for later.
            // isOpenAds is not set here.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            Log.e(LOG_TAG, "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // An AppOpenAd is shown only once, so it is dropped and a new one is
                            // requested below.
                            appOpenAd = null;
                            isShowingAd = false;
                            Log.e(LOG_TAG, "onAdDismissedFullScreenContent.");
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                            // Dismissal ends the open-ad step for timing(), and clearing
                            // isOnShowAd lets the fallback branch act again.
                            isOpenAds = 1;
                            isOnShowAd = false;

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A show failure drops the ad and reloads, but leaves isOpenAds
                            // unchanged, so the splash then depends on the 15-second fallback.
                            appOpenAd = null;
                            isShowingAd = false;
                            Log.e(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.e(LOG_TAG, "onAdShowedFullScreenContent.");
                            // Blocks the fallback exit in timing() while the ad covers the screen.
                            isOnShowAd = true;
                        }
                    });
            // Set before show() so an ON_START fired by the show cannot start a second ad.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    /**
     * doInBackground runs the lookup off the main thread, and onPostExecute handles the result on
     * the main thread.
     */
    protected class getCountryCode extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {

            // One-shot deadline: if the lookup has not finished within 2 seconds, the data load
            // starts anyway, with whatever lenCode TinyDB already holds.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isComplete) {
                        isTimeUp = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main thread so Firestore listeners and timing()
                                // start from there, as on the normal path.
                                getDataRestAPI();
                            }
                        });
                    }
                }
            }, 2000);

            BufferedReader reader = null;
            try {
                URL mURL = new URL("http://ip-api.com/json");
                // The connection is wrapped by Firebase Performance, so this request is timed and
                // reported.
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(mURL.openConnection());
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = null;
                // Lines are joined without separators, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                // Any network or parse error goes to the catch, so onPostExecute receives null.
                return new JSONObject(buffer.toString());
            } catch (Exception e) {
                Log.e("App", "yourDataTask", e);
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Runs on the main thread, the same thread that sets isComplete and reads isTimeUp.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            TinyDB db = new TinyDB(getApplicationContext());
            if (jsonObject != null) {
                try {
                    Log.e("App", "Success: " + jsonObject.getString("country"));
                    // Maps the country name to a language code: "Myanmar" gives "my",
                    // "Philippines" gives "fil", "Indonesia" gives "in", and anything else gives
                    // "en".
                    if (jsonObject.getString("country").equals("Myanmar")) {
                        db.putString("lenCode", "my");
                    } else if (jsonObject.getString("country").equals("Philippines")) {
                        db.putString("lenCode", "fil");
                    } else if (jsonObject.getString("country").equals("Indonesia")) {
                        db.putString("lenCode", "in");
                    } else {
                        Log.e("App", "Success: en ");
                        db.putString("lenCode", "en");
                    }
                    // Set once the country is read; a reply without one leaves the data load to
                    // the timer. If the lookup returns in time, the timer skips its own call.
                    isComplete = true;
                    if (!isTimeUp) {
                        getDataRestAPI();
                    }
                } catch (JSONException e) {
                    // A reply without a country still gets "en", and isComplete stays false.
                    Log.e("App", "Failure", e);
                    db.putString("lenCode", "en");
                }
            } else {
                // A failed lookup falls back to "en". isComplete stays false, so the 2-second
                // timer starts the data load.
                Log.e("Language", "Location Error!");
                db.putString("lenCode", "en");
            }
        }
    }
}
