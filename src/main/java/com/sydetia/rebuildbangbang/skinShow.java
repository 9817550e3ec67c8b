/*
 * Shows one skin, chosen by a '/'-separated key from the host activity, and installs or removes it
 * by copying prepared files into another app's external Android/data folder. onCreateView loads
 * the preview, the live download counter and a share link, then sets the button's role from the
 * state saved in TinyDB, and a timer keeps the button locked for its first seconds. After a
 * confirmation dialog, a click uses the unpacked files cached in app storage or first downloads
 * and unzips them with Ion; a removal swaps the key's last segment for Original and copies those
 * files instead. Up to API 29 each file is copied with Ion straight to its File path; above that a
 * document-tree grant is needed, and copyFileTask walks the grant, deletes clashing targets, then
 * copies on a ten-thread pool. Both routes share totalFile, copyedFiles and isNoError, and the
 * copy that finishes last either saves the new state with a success dialog or calls copyFailed.
 */
package com.sydetia.rebuildbangbang;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;
import br.com.simplepass.loadingbutton.customViews.OnAnimationEndListener;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.koushikdutta.async.future.DoneCallback;
import com.koushikdutta.async.future.FailCallback;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.unity3d.scar.adapter.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class skinShow extends Fragment {
    ArrayList<File> ListFilesPerDel;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    AdView adView;
    /**
     * Document folder reached by the latest path walk in copyFileTask.doInBackground; each
     * CopyObject captures it when created, because the next folder's walk overwrites this field.
     */
    DocumentFile finalfile;
    long startTime ;
    long endTime ;
    String spec;
    private String mParam1;
    private String mParam2;
    /**
     * Preference store for the language code, ad flags, the saved folder grant and the map from a
     * key's second-to-last segment to its last; created in onCreateView, so setLocale, isApplied,
     * saveState and copyFileAbove11 depend on that having run.
     */
    TinyDB tinydb;
    View root;
    CircularProgressButton btn_app;
    FirebaseFirestore db;
    ImageView heroView;
    String skin,kind,uptime;
    String vpath;
    String fpath;
    /**
     * Source folder held while the folder picker is open; grantUriPermission reads it once the
     * grant comes back, so it must be set before showDialog.
     */
    File FileToCopy;
    /**
     * Progress text under the button, shown during downloads, scans and copies and hidden when
     * they end.
     */
    TextView perShow;
    ArrayList<String> perObjList = new ArrayList<>();
    ArrayList<String> permissionToRequest = new ArrayList<>();
    /**
     * Failure flag for a whole install or removal run: reset to true at each start, cleared by any
     * failing copy on any thread, and read by whichever copy finishes last to choose between
     * success and copyFailed.
     */
    boolean isNoError;
    boolean showDialog = true;
    boolean is11waitShow = false;
    boolean isOnProcess = false;
    /**
     * Top-level folders of the files folder for the document-tree route; doInBackground reads
     * getSource as a local folder path and splits getDes on '$' to find the target folder. It is
     * cleared before each rebuild so a repeated run does not copy stale entries.
     */
    ArrayList<fileObject> ListofFiles = new ArrayList<>();
    private String adUnitId = "Rewarded_Android";
    /**
     * Children of the folder doInBackground is handling; overwritten for each folder, which is why
     * the scan worker captures its own reference first.
     */
    File[] listFiles;
    /**
     * Ticks counted by timingButton's timer; it starts at zero with the fragment and timingButton
     * does not reset it.
     */
    int btnCount=0;
    /**
     * Skin key saved while key points at the Original folder during a removal; copy completion,
     * copyFailed and a cancelled picker put it back into key.
     */
    String tempkey = "";
    /**
     * Granted document-tree URI for the target folder, null until restored from tinydb in
     * copyFileAbove11 or set by grantUriPermission; doInBackground starts every path walk from it.
     */
    Uri permissionString = null;
    /**
     * Slash-separated key from the host activity, such as a/b/c; most methods split it and read
     * the second and third, or the last two, segments.
     */
    String key;
    /**
     * Timer started by timingButton; its own task cancels it after the last tick.
     */
    Timer btntimer;
    /**
     * Running count of folders handled by doInBackground across runs; only used in a log tag.
     */
    int tcount = 0;
    /**
     * Copies finished in the current run, whether they succeeded or not; reaching totalFile marks
     * the last one, which decides the outcome.
     */
    int copyedFiles = 0;
    

    /**
     * Locks the main button for about 26 seconds and updates its text once a second. The task
     * first runs after 10 ms; on the tick where btnCount is n the text reads 26 - n, so it counts
     * 26, 25, ... 0, and on the tick where btnCount reaches 26 the saved text returns, the button
     * is enabled and the timer is cancelled.
     */
    public void timingButton() {
        btn_app.setEnabled(false);
        // The label is read before it is replaced, so the final tick can restore the role
        // onCreateView chose, use or remove.
        String tempString = btn_app.getText().toString();
        btn_app.setText("Please Wait");
        btntimer = new Timer();
        btntimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.e("btnTiming", "Please Wait : " + (26 - btnCount));
                // views change on the main thread only
                int left = 26 - btnCount;
                // Posts run in order on the main thread, so on the last tick the restore below
                // lands after the final count text.
                Utils.runOnUiThread(() -> btn_app.setText("Please Wait : " + left));
                if (btnCount > 25) {
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_app.setText(tempString);
                            btn_app.setEnabled(true);
                        }
                    });
                    btntimer.cancel();
                }
                btnCount++;
            }
        }, 10, 1000);

    }

    public skinShow() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument bundle, which the fragment framework keeps across
     * re-creation; onCreate reads them back into mParam1 and mParam2.
     */
    public static skinShow newInstance(String param1, String param2) {
        skinShow fragment = new skinShow();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the language code saved under lenCode both as the process default and to the
     * activity's resources, so strings loaded after this call use it. It reads tinydb, so it only
     * works once onCreateView has created that store; the click handler calls it again before
     * showing its dialog.
     */
    public void setLocale(Activity activity) {
        String langCode = tinydb.getString("lenCode");
        Locale myLocale = new Locale(langCode);
        Locale.setDefault(myLocale);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * True only when there is an active network that reports itself connected; with no active
     * network getActiveNetworkInfo returns null, which the first check handles.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the app with the given package name, or its store page when the package manager has no
     * launch intent for it. FLAG_ACTIVITY_NEW_TASK lets the call work from a context that is not
     * an activity.
     */
    public void startNewActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Not installed: open the store page instead
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated first because root is used by loadSmallbanner, putData, showTimes
        // and every lookup below.
        root = inflater.inflate(R.layout.fragment_skin_show, container, false);
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((HostUI) requireActivity()).isAvaBack = true;
        Log.e("loo","finish");
        ((HostUI) requireActivity()).isOnSkinFra = true;
        // The connection check runs only on this screen's first visit for the host activity; the
        // flag lives on the host, so it survives new instances of this fragment.
        if (!((HostUI) requireActivity()).isShowedOnInSkin){
            ((HostUI) requireActivity()).checkConnection();
            ((HostUI) requireActivity()).isShowedOnInSkin=true;
        }
        perShow = root.findViewById(R.id.perShow);
        heroView = root.findViewById(R.id.hero_video);
        // A null key skips all skin handling and only shows a toast; otherwise the key must have
        // at least three '/'-separated segments, because putData and createDeeplink index the
        // third.
        key = ((HostUI) requireActivity()).getFpath();
        // tinydb must exist before setLocale, which reads the language code from it, and before
        // BASE_URL is read on the next lines.
        tinydb = new TinyDB(requireContext());
        setLocale(requireActivity());
        // putData and Download build their URLs from this value, so it has to be set before
        // putData runs below.
        BASE_URL = tinydb.getString("url");

        loadSmallbanner();
        if (key != null) {
            btn_app = root.findViewById(R.id.btn_app);
            db = FirebaseFirestore.getInstance();
            // db and firestore hold the same default Firestore instance; firestore must be
            // assigned here because putData calls showTimes and createDeeplink reads it right
            // after.
            firestore = FirebaseFirestore.getInstance();
            putData();
            createDeeplink();
            // The button's role depends on whether the target app's external data folder exists;
            // without it the button links to the store instead of installing.
            if(checkMLBBinstall()){
                // isUse mirrors the button's role: true means the saved state already names this
                // skin, so a click removes it; false means a click installs it.
                if (isApplied()) {
                    btn_app.setText(R.string.remove_skin);
                    btn_app.setTextColor(Color.WHITE);
                    btn_app.setBackground(getResources().getDrawable(R.drawable.red_button));
                    isUse = true;
                    btn_app.setVisibility(View.VISIBLE);

                } else {
                    btn_app.setText(R.string.use_this_skin);
                    btn_app.setBackground(getResources().getDrawable(R.drawable.green_button));
                    btn_app.setVisibility(View.VISIBLE);
                    isUse = false;
                }
                btn_app.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setLocale(requireActivity());
                        // A separate TinyDB instance is used only to clear isValid on every click,
                        // before either dialog appears.
                        TinyDB db = new TinyDB(requireContext());
                        db.putBoolean("isValid", false);

                        if (!isUse) {
                            new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                                    .setTitle(R.string.confrim)
                                    .setMessage(R.string.ads_dialog_agree)
                                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ((HostUI) requireActivity()).DisplayRewardedVideoAd();

                                            // Without storage permission or network the button is
                                            // not disabled and no copy starts; without network
                                            // only the host's connection check runs.
                                            if (((HostUI) requireActivity()).isStoragePermissionGranted()) {
                                                if (isNetworkAvailable(requireContext())) {
                                                    // The button stays disabled and isProcessing stays
                                                    // true until a copy finishes, copyFailed runs, or
                                                    // the folder picker is cancelled.
                                                    btn_app.setEnabled(false);
                                                    ((HostUI) requireActivity()).isProcessing = true;
                                                    // Unpacked files for this key are kept in the app's
                                                    // private files folder; when they are present the
                                                    // download is skipped and only the copy runs.
                                                    File file = new File(requireActivity().getFilesDir() + "/Refine Bang Bang/" + key + "/files");

                                                    Log.e("key", requireActivity().getFilesDir() + "/Refine Bang Bang/" + key + "/files");
                                                    if (file.exists()) {
                                                        Log.e("File", "Exist");
                                                        // Up to API 29 (Q) the files are written with plain
                                                        // File paths; above it they go through the
                                                        // document-tree grant.
                                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                                            Log.e("file", file.getAbsolutePath());
                                                            // This catch only sees exceptions thrown while the
                                                            // copies are set up, such as a target outside the
                                                            // data folder or an entry that is not a folder;
                                                            // failures of single copies arrive later in Ion
                                                            // callbacks.
                                                            try {
                                                                copyFileBelow11(file);
                                                            } catch (Exception e) {
                                                                Toast.makeText(requireActivity(), "Sorry! Something Wrong", Toast.LENGTH_SHORT).show();
                                                                Navigation.findNavController(root).navigate(R.id.action_skinShow_to_kindShow);
                                                            }
                                                        } else {
                                                            copyFileAbove11(file);
                                                        }
                                                    } else {
                                                        Log.e("File", "Not Exist");
                                                        // Download fetches and unzips the archive for this
                                                        // key, then starts the same copy step.
                                                        Download();
                                                    }
                                                } else {
                                                    ((HostUI) requireActivity()).checkConnection();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            btn_app.setEnabled(true);
                                            ((HostUI) requireActivity()).isProcessing = false;
                                        }
                                    })
                                    .show();
                        }else {
                            new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                                    .setTitle(R.string.confrim)
                                    .setMessage(R.string.ads_dialog_agree)
                                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ((HostUI) requireActivity()).DisplayRewardedVideoAd();

                                            if (((HostUI) requireActivity()).isStoragePermissionGranted()) {
                                                if (isNetworkAvailable(requireContext())) {
                                                    btn_app.setEnabled(false);
                                                    ((HostUI) requireActivity()).isProcessing = true;
                                                    tempkey = key;
                                                    // Swaps the last segment for Original while tempkey
                                                    // holds the skin key. Example: key a/b/c becomes
                                                    // a/b/Original, and a/b/c waits in tempkey. The log
                                                    // of f[2] needs a third segment.
                                                    String[] f = key.split("/");
                                                    Log.e("hey", f[2]);
                                                    // removing a skin restores the hero's original files
                                                    key = f[0] + "/" + f[1] + "/Original";
                                                    File file = new File(requireActivity().getFilesDir() + "/Refine Bang Bang/" + key + "/files");

                                                    Log.e("key", key);
                                                    Log.e("Original key", tempkey);
                                                    if (file.exists()) {
                                                        Log.e("File", "Exist");
                                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                                            Log.e("file", file.getAbsolutePath());
                                                            try {
                                                                copyFileBelow11(file);
                                                            } catch (Exception e) {
                                                                Toast.makeText(requireActivity(), "Sorry! Something Wrong", Toast.LENGTH_SHORT).show();
                                                                Navigation.findNavController(root).navigate(R.id.action_skinShow_to_kindShow);
                                                            }
                                                        } else {
                                                            try {
                                                                copyFileAbove11(file);
                                                            } catch (Exception e) {
                                                                Toast.makeText(requireActivity(), "Sorry! Something Wrong", Toast.LENGTH_SHORT).show();
                                                                Navigation.findNavController(root).navigate(R.id.action_skinShow_to_kindShow);
                                                            }
                                                        }
                                                    } else {
                                                        // The Original files are downloaded under the
                                                        // a/b/Original key when they are not cached.
                                                        Download();
                                                    }
                                                } else {
                                                    ((HostUI) requireActivity()).checkConnection();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            btn_app.setEnabled(true);
                                            ((HostUI) requireActivity()).isProcessing = false;
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }else {
                // Target app not found: the button only opens its store listing.
                btn_app.setText(R.string.install_mlbb);
                btn_app.setBackground(getResources().getDrawable(R.drawable.red_button));
                btn_app.setTextColor(Color.WHITE);
                btn_app.setVisibility(View.VISIBLE);
                btn_app.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The market scheme needs a store app; without one
                        // ActivityNotFoundException is thrown and the web listing opens instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.mobile.legends")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.mobile.legends")));
                        }
                    }
                });
            }
        }else {
            // With no key btn_app is never looked up, so the wait timer below is skipped as well.
            Toast.makeText(requireActivity(), getResources().getString(R.string.some_wrong), Toast.LENGTH_SHORT).show();
        }
        ImageView myCommt = root.findViewById(R.id.btn_commt);
        LinearLayout layoutCommt = root.findViewById(R.id.layout_commt);

        // The chat entry is shown only when isCommt is set; its click listener is attached either
        // way.
        if (tinydb.getBoolean("isCommt")){
            layoutCommt.setVisibility(View.VISIBLE);
            Glide.with(requireContext()).load(R.drawable.chat).into(myCommt);
        }

        myCommt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDrawer();
            }
        });
        // btn_app is null when there is no key, so the timer must not start then.
        if (btn_app != null) {
            timingButton();
        }
        return  root;
    }


    /**
     * Loads the banner only when bannerAds is on. personalAds 1 sends a plain request, 2 adds
     * npa=1 through the AdMob adapter extras for non-personalized ads, and any other value returns
     * before loadAd. initialize gets an empty listener and loadAd does not wait for it.
     */
    public void loadSmallbanner() {
        TinyDB db = new TinyDB(getContext());
        if (db.getBoolean("bannerAds")) {
            adView = root.findViewById(R.id.adView);
            MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest;
            if (db.getInt("personalAds") == 1) {
                // Personal ads
                adRequest = new AdRequest.Builder().build();
            } else if (db.getInt("personalAds") == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                // No Personal ads
            }else{
                return;
            }
            adView.loadAd(adRequest);
        }
    }

    /**
     * Explains the folder grant in a dialog that only its button can close. It posts to the UI
     * thread, so it can be called from any thread. The button opens the document-tree picker with
     * request code 1999 and resets the button and processing flag; the button stays disabled until
     * onActivityResult re-enables it or a copy finishes.
     */
    public void showDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.android11permission);

                final Button dialogButton = dialog.findViewById(R.id.agree);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestAndroidFolderPermission(requireActivity(),1999);
                        btn_app.revertAnimation();
                        ((HostUI) requireActivity()).isProcessing = false;
                        btn_app.setEnabled(false);
                        perShow.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
            });
    }

    /**
     * All files to copy in the current document-tree run, filled in doInBackground before any copy
     * thread starts and then split into at most ten slices.
     */
    ArrayList<CopyObject> ListCopyObject;
    FirebaseFirestore firestore;
    /**
     * Scan workers add to it under the fragment's lock and the polling thread reads it; volatile
     * makes each poll see the latest count.
     */
    volatile int scannedFolders;
    /**
     * Number of folders in the current document-tree run; the scan is done when scannedFolders
     * reaches it.
     */
    int totalFolders;


    /**
     * Makes sure a short share link exists for this key. The data/deepLink document keeps one
     * field per key, named by the key with '/' as '-', so a/b/c uses field a-b-c. Only when that
     * field is missing or empty is a Dynamic Link built, titled from the second and third
     * segments, and its short URI written back so later visits reuse it. Failures of either step
     * are not handled.
     */
    public void createDeeplink() {
        String keyMod = key.replace("/", "-");
        firestore.collection("data").document("deepLink").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        String deep = documentSnapshot.getString(keyMod);
                        if (deep == null || deep.equals("")) {

                            FirebaseDynamicLinks.getInstance().createDynamicLink()
                                    .setLink(Uri.parse("https://skinlinks.example/?key=" + keyMod))
                                    .setDomainUriPrefix("https://skinlinks-page.example")
                                    .setAndroidParameters(
                                            new DynamicLink.AndroidParameters.Builder("com.example.refinebangbang")
                                                    .setMinimumVersion(125)
                                                    .build())
                                    .setSocialMetaTagParameters(
                                            new DynamicLink.SocialMetaTagParameters.Builder()
                                                    .setTitle("Get " + key.split("/")[1] + " " + key.split("/")[2] + " skin")
                                                    .setDescription("Install Refine Bang Bang get free mlbb skin on device.")
                                                    .build())
                                    .buildShortDynamicLink()
                                    .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                        @Override
                                        public void onSuccess(ShortDynamicLink shortDynamicLink) {
                                            Uri deepLink = shortDynamicLink.getShortLink();
                                            // update writes only this field and keeps the links
                                            // for other keys in the same document.
                                            firestore.collection("data").document("deepLink").update(keyMod, deepLink.toString());
                                            Log.e("DeepLink", deepLink.toString());
                                        }
                                    });
                        }

                    }
                });
    }

    /**
     * Shows a non-cancellable wait dialog on a transparent window; the image URL is read from the
     * dwait field of config/link and loaded by Glide when the read succeeds, so the dialog can
     * appear before its image.
     */
    public void showDWaitDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.downloadwait);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imageView = dialog.findViewById(R.id.wait_gif);
        db.collection("config").document("link").get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Glide.with(activity).load(documentSnapshot.getString("dwait")).into(imageView);
                    }
                });

        final Button dialogButton = dialog.findViewById(R.id.agree);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-cancellable dialog that plays a bundled GIF on a transparent window until its
     * button is pressed.
     */
    public void show11WaitDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.android11wait);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imageView = dialog.findViewById(R.id.wait_gif);
        Glide.with(activity).asGif().load(R.drawable.android11).into(imageView);
        final Button dialogButton = dialog.findViewById(R.id.agree);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void allStart() {
        btn_app.startAnimation();
        File file = new File(requireContext().getFilesDir() + "/RBB/" + kind + "$$" + skin + "$$" + uptime);
        Log.e("Path", file.getAbsolutePath());

        if (!file.exists()) {
            showDWaitDialog(requireActivity());
            File f = new File(String.valueOf(requireContext().getFilesDir() + "/RBB/" + kind + "$$" + skin + "$$" + uptime + ".zip"));
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            }
            Log.e("File Path", fpath);
            perShow.setVisibility(View.VISIBLE);
            Ion.with(this)
                    .load(fpath)
                    .setLogging("File Download", Log.ERROR)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // unknown size: assume about 15 MB
                            if (total == -1) {
                                total = 15000000;
                            }
                            Double percent = (((double) downloaded) / ((double) total)) * 100;
                            Log.e("Download", downloaded + " / " + total + " " + String.valueOf((int) Math.round(percent)));
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    perShow.setText((int) Math.round(percent) + "% Downloaded");
                                    btn_app.setProgress((int) Math.round(percent));
                                }
                            });
                        }
                    })
                    .noCache()
                    .write(f)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            perShow.setVisibility(View.INVISIBLE);
                            if (e != null) {
                                Log.e("ERROR", e.toString());
                            } else {
                                if (file.exists()) {
                                    addTimes();
                                    copyFile(file, kind + "$$" + skin + "$$" + uptime, true);
                                } else {
                                    allStart();
                                }
                            }
                        }
                    });
        } else {
            copyFile(file, kind + "$$" + skin + "$$" + uptime, false);
        }

    }


    public void copyFile(File file, String todirc, boolean unzip) {
        isNoError = true;

        Log.e("File", file.getPath());
        File file2 = new File(file.getParentFile().getPath() + "/" + todirc);
        Log.e("File", file2.getAbsolutePath());
        if (unzip) {
            if (!file2.exists()) {
                file2.mkdirs();
            } else {
                String[] myFiles;
                myFiles = file2.list();
                for (String myFile : myFiles) {
                    File myFile2 = new File(file2, myFile);
                    myFile2.delete();
                }
            }
            zipUtil unZip = new zipUtil();
            try {
                unZip.unzip(file.getAbsolutePath(), file2.getAbsolutePath());
                File f = new File(file.getAbsolutePath());
                f.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps txt_times in step with the download counter through a live listener, so each addTimes
     * update shows at once. The document name is a fixed prefix, the key with '/' as '-', and a
     * trailing '-', the same name addTimes uses; a/b/c gives the prefix plus a-b-c-.
     */
    public void showTimes() {
        firestore.collection("data").document("DownTime").collection("DownCollect")
                .document("Refine Bang Bang-" + key.replace("/", "-") + "-")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException e) {
                        // an error (no access, no network) brings no snapshot
                        if (e != null) return;
                        // When the field is absent, get returns null and String.valueOf turns it
                        // into the text null, which is shown as 0.
                        String count = String.valueOf(value.get("times", Integer.class));
                        if (count.equals("null")) {
                            TextView timesText = root.findViewById(R.id.txt_times);
                            timesText.setText("0");
                        } else {
                            TextView timesText = root.findViewById(R.id.txt_times);
                            timesText.setText(count);
                        }
                    }
                });
    }

    public void addTimes() {
        // The local key shadows the field; it is the counter document name, built as in showTimes
        // so both address the same document.
        String key = "Refine Bang Bang-" + this.key.replace("/", "-") + "-";
        // Read then write: an existing times value is parsed and stored plus one, and a missing
        // one starts at 1 with set. Example: times 41 becomes 42. Both branches then bump the
        // daily report the same way.
        firestore.collection("data").document("DownTime").collection("DownCollect").document(key).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.get("times") != null) {
                            int t = Integer.parseInt(documentSnapshot.get("times").toString()) + 1;
                            firestore.collection("data").document("DownTime").collection("DownCollect").document(key).update("times", t);

                            // update report
                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                            // The date pattern contains '/', so Firestore reads document(...)
                            // below as a nested path, one document per day under year and month
                            // inside report.
                            Date dateobj = new Date();

                            firestore.collection("report").document(df.format(dateobj)).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {

                                    // tDown is read as Integer, and a conversion failure is only
                                    // logged. With no tDown field, set writes a new document
                                    // holding tDown 1, replacing any other fields it had.
                                    if (documentSnapshot.get("tDown") != null) {
                                        try {
                                            int rCount = documentSnapshot.get("tDown", Integer.class);
                                            rCount = rCount + 1;
                                            firestore.collection("report").document(df.format(dateobj)).update("tDown", rCount);
                                            Log.e("tDown", String.valueOf(rCount));
                                        } catch (Exception e) {
                                            Log.e("tDown", e.toString());
                                        }
                                    } else {
                                        Map<String, Object> rRecord = new HashMap<>();
                                        rRecord.put("tDown", 1);
                                        firestore.collection("report").document(df.format(dateobj)).set(rRecord);
                                        Log.e("tDown", "New");
                                    }
                                }
                            });
                        } else {
                            // First download for this key: set creates the counter document with
                            // times 1.
                            Map<String, Object> times = new HashMap<>();
                            times.put("times", 1);
                            firestore.collection("data").document("DownTime").collection("DownCollect").document(key).set(times);

                            // update report
                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                            Date dateobj = new Date();

                            firestore.collection("report").document(df.format(dateobj)).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {

                                    if (documentSnapshot.get("tDown") != null) {
                                        try {
                                            int rCount = documentSnapshot.get("tDown", Integer.class);
                                            rCount = rCount + 1;
                                            firestore.collection("report").document(df.format(dateobj)).update("tDown", rCount);
                                            Log.e("tDown", String.valueOf(rCount));
                                        } catch (Exception e) {
                                            Log.e("tDown", e.toString());
                                        }
                                    } else {
                                        Map<String, Object> rRecord = new HashMap<>();
                                        rRecord.put("tDown", 1);
                                        firestore.collection("report").document(df.format(dateobj)).set(rRecord);
                                        Log.e("tDown", "New");
                                    }
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("Fail", e.toString());
            }
        });
    }

    /**
     * True while the saved state names this skin; set in onCreateView and flipped by the copy
     * completions, it picks both the click branch and the completion branch.
     */
    boolean isUse = false;

    /**
     * Takes the last two key segments: the skin counts as applied when tinydb maps the
     * second-to-last to the last. Example: key a/b/c is applied when b holds c. A key with fewer
     * than two segments, or any other exception, gives false.
     */
    public boolean isApplied() {
        String[] parts = key.split("/");
        try {
            String myCurrSkin = tinydb.getString(parts[parts.length - 2]);
            if (myCurrSkin.equals(parts[parts.length - 1])) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Records the last segment under the second-to-last, so a/b/c stores c under b; there is one
     * entry per b, so applying another skin replaces the previous one. Call it while key holds the
     * skin key, not the Original one.
     */
    public void saveState() {
        String[] parts = key.split("/");
        Log.e("Hero", parts[parts.length - 2]);
        Log.e("Skin", parts[parts.length - 1]);
        tinydb.putString(parts[parts.length - 2], parts[parts.length - 1]);
    }

    /**
     * Deletes a folder tree depth first, since a folder can only be removed once empty; a plain
     * file is simply deleted. Only the top-level delete result is returned, so a failed child
     * delete shows up only as that final delete failing.
     */
    public boolean deleteDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteDirectory(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
        return file.delete();
    }


    /**
     * Removes the entry for the second-to-last segment, so isApplied reports false for every skin
     * under it; callers put the skin key back first.
     */
    public void removeState() {
        String[] parts = key.split("/");
        Log.e("Hero", parts[parts.length - 2]);
        Log.e("Skin", parts[parts.length - 1]);
        tinydb.remove(parts[parts.length - 2]);
    }

    /**
     * Treats the existence of the target package's folder under external Android/data as the app
     * being installed.
     */
    public boolean checkMLBBinstall() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + "com.mobile.legends";
        File dir = new File(path);
        if (dir.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies each prepared folder straight into external Android/data with Ion, one request per
     * file. Every entry of sFile is a folder whose name encodes its target path with '$' for '/'.
     * The counters are reset first and each completion adds one to copyedFiles; the one that
     * reaches totalFile ends the run, with success only if isNoError is still true.
     */
    private void copyFileBelow11(File sFile) {
        isNoError = true;
        totalFile = 0;
        copyedFiles = 0;
        String[] fList;
        // A null list, when sFile is not a readable folder, makes the length read throw to the
        // caller's catch.
        fList = sFile.list();
        for (int i = 0; i < fList.length; i++) {
            File file2 = new File(sFile.getParentFile(), fList[i]);
            // folder names encode the target path with '$' as separator
            String fileName = file2.getName().replace("$", "/");
            Log.e("File", fileName);

            // Example: entry p$q$r targets Android/data/p/q/r on external storage.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + fileName;

            Log.e("File", path);
            Log.e("FileExist", String.valueOf(new File(path).exists()));

            File dir = new File(path);
            File dataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
            // The canonical check rejects names whose '..' parts or links lead outside
            // Android/data; the exception ends this method, so later folders are not copied.
            if (!isInsideFolder(dataDir, dir)) {
                throw new IllegalArgumentException("Invalid target folder: " + fileName);
            }
            if (!dir.exists()) {
                dir.mkdirs();
                Log.e("FileAfterExist", String.valueOf(new File(path).exists()));
            }
            // The source files sit inside the entry's folder under sFile.
            File sourcePath = new File(sFile.getPath() + "/" + file2.getName());
            File[] files = sourcePath.listFiles();
            Log.e("FileName", file2.getName());
            Log.e("FilePath", sFile.getPath());
            Log.e("FullPath", sourcePath.getAbsolutePath());
            Log.e("Length", String.valueOf(files.length));
            // totalFile accumulates over all folders; a folder with n files adds n expected
            // completions.
            totalFile += files.length;

            for (int q = 0; q < files.length; q++) {
                File fToCopy = files[q];
                Log.e("Files", "FileName:" + path + "/" + fToCopy.getName());
                Log.e("Files", "FilePath:" + fToCopy.getAbsolutePath());
                // Ion streams the local file to the target path; each request reports its own
                // progress and completion.
                Ion.with(requireContext())
                        .load(fToCopy)
                        .progress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {

                                // Progress is per file, so the bar shows whichever file reported
                                // last; example: 512 of 2048 bytes gives 25%.
                                Double percent = (((double) downloaded) / ((double) total)) * 100;


                                Utils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            perShow.setText((int) Math.round(percent) + "% " + downloaded + "/" + total + " Copied");
                                            btn_app.setProgress((int) Math.round(percent));
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                Log.e("Download", downloaded + " / " + total);
                            }
                        })
                        .write(new File(path + "/" + fToCopy.getName()))
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                perShow.setVisibility(View.INVISIBLE);
                                // A failed copy still counts toward the total, so the run ends
                                // even when some copies fail; if this was the last one, copyFailed
                                // runs now.
                                if (e != null) {
                                    Log.e("ERROR", e.toString());
                                    isNoError = false;
                                    if (++copyedFiles == totalFile) copyFailed();
                                } else {
                                    // the last copy to complete, whichever it is, finishes the job
                                    if (++copyedFiles == totalFile) {
                                        // An earlier failure cleared isNoError, so the run fails
                                        // even though this last copy worked.
                                        if (!isNoError) {
                                            copyFailed();
                                        } else if (!isUse) {
                                            // Install finished: the button switches to the remove
                                            // role and saveState records the skin.
                                            btn_app.revertAnimation();
                                            btn_app.setTextColor(Color.WHITE);
                                            btn_app.setBackground(getResources().getDrawable(R.drawable.red_button));
                                            isUse = true;
                                            ((HostUI) requireActivity()).isProcessing = false;
                                            btn_app.setEnabled(true);
                                            // key still holds the skin key here, since installs
                                            // never swap it.
                                            saveState();
                                            final Dialog success = new Dialog(requireActivity());
                                            success.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            success.setCancelable(false);
                                            success.setContentView(R.layout.success);
                                            final Button dialogButton = success.findViewById(R.id.agree);
                                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ((HostUI) requireActivity()).DisplayInterstitial();
                                                    success.dismiss();
                                                    btn_app.setText(R.string.remove_skin);
                                                }
                                            });
                                            ImageView imageView = success.findViewById(R.id.cele);
                                            Glide.with(requireActivity()).load(R.drawable.cele).into(imageView);
                                            success.show();
                                            // otherAds adds an interstitial right away, besides
                                            // the one the dialog button requests.
                                            TinyDB db = new TinyDB(getContext());
                                            if (db.getBoolean("otherAds")) {
                                                ((HostUI) requireActivity()).DisplayInterstitial();
                                            }
                                        } else {
                                            // Removal finished: key goes back to the skin key
                                            // before removeState, which reads it.
                                            key = tempkey;
                                            btn_app.revertAnimation();
                                            btn_app.setTextColor(Color.WHITE);
                                            btn_app.setBackground(getResources().getDrawable(R.drawable.green_button));
                                            isUse = false;
                                            ((HostUI) requireActivity()).isProcessing = false;
                                            btn_app.setEnabled(true);
                                            removeState();
                                            final Dialog success = new Dialog(requireActivity());
                                            success.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            success.setCancelable(false);
                                            success.setContentView(R.layout.success);
                                            final Button dialogButton = success.findViewById(R.id.agree);
                                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ((HostUI) requireActivity()).DisplayInterstitial();
                                                    success.dismiss();
                                                    btn_app.setText(R.string.use_this_skin);
                                                }
                                            });
                                            ImageView imageView = success.findViewById(R.id.cele);
                                            Glide.with(requireActivity()).load(R.drawable.cele).into(imageView);
                                            success.show();
                                            TinyDB db = new TinyDB(getContext());
                                            if (db.getBoolean("otherAds")) {
                                                ((HostUI) requireActivity()).DisplayInterstitial();
                                            }
                                        }
                                    }
                                }
                            }

                        });
            }


        }
    }

    /**
     * Compares canonical paths, which resolve '.', '..' and links. The separator is appended so a
     * sibling such as data2 does not pass as inside data, and base itself does not count as
     * inside. Example: data/../obb resolves next to data and returns false. A path error also
     * returns false.
     */
    private boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the saved grant when there is one; otherwise a fixed document URI for the target
     * data folder, which serves only as the picker's starting location.
     */
    public Uri getAndroidFolderUri() {
        if (permissionString != null) {
            return permissionString;
        } else {
            String folder = "content://com.android.externalstorage.documents/tree/primary%3AAndroid/document/primary%3AAndroid%2Fdata%2Fcom.mobile.legends%2F";
            return Uri.parse(folder);
        }
    }

    /**
     * Opens the system folder picker at getAndroidFolderUri. It goes through the fragment's
     * startActivityForResult, so the answer arrives in onActivityResult below.
     */
    public void requestAndroidFolderPermission(Activity activity, int requestCode) {
        Log.e("Permission", getAndroidFolderUri().getPath());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, getAndroidFolderUri());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only resultCode is checked, so any request's result takes this path. OK with a URI grants it
     * and starts the copy; OK without data changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (resultData != null) {
                    Uri data = resultData.getData();
                    grantUriPermission(requireActivity(), data);
                }
                break;
            default:
                // the folder picker was cancelled: the button is ready for another try
                if (isUse) key = tempkey;
                btn_app.setEnabled(true);
        }
    }

    /**
     * takePersistableUriPermission keeps the tree grant across restarts, and its URI string is
     * saved so copyFileAbove11 can skip the picker next time. The folder list is then rebuilt from
     * FileToCopy, as in copyFileAbove11, and copyFileTask starts on AsyncTask's shared thread
     * pool.
     */
    public void grantUriPermission(Context context, Uri androidFolderUri) {
        context.getContentResolver().takePersistableUriPermission(androidFolderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission(context.getPackageName(), androidFolderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Remember the granted folder for later copies
        this.permissionString = androidFolderUri;
        tinydb.putString("permissionString", permissionString.toString());
        ListofFiles.clear();
        String[] fList;
        fList = FileToCopy.list();
        for (int i = 0; i < fList.length; i++) {
            File file2 = new File(FileToCopy.getParentFile(), fList[i]);
            String sPath = FileToCopy.getPath() + "/" + file2.getName();
            String dPath = fList[i];
            Log.e("FileSource", sPath);
            Log.e("FileDes", dPath);
            ListofFiles.add(new fileObject(sPath, dPath));
        }
        // doInBackground ignores its URL arguments and reads ListofFiles, so an empty array is
        // passed.
        copyFileTask copyTask = new copyFileTask();
        copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
    }

    /**
     * With a stored grant the folders are listed and copyFileTask starts at once; with an empty
     * stored string the source folder is kept in FileToCopy and the grant dialog is shown, and the
     * copy starts only after the picker answers.
     */
    private void copyFileAbove11(File sFile) {
        if (!tinydb.getString("permissionString").isEmpty()) {
            permissionString = Uri.parse(tinydb.getString("permissionString"));
            ListofFiles.clear();
            String[] fList;
            fList = sFile.list();
            for (int i = 0; i < fList.length; i++) {
                File file2 = new File(sFile.getParentFile(), fList[i]);
                String sPath = sFile.getPath() + "/" + file2.getName();
                String dPath = fList[i];
                Log.e("FileSource", sPath);
                Log.e("FileDes", dPath);
                ListofFiles.add(new fileObject(sPath, dPath));
            }

            copyFileTask copyTask = new copyFileTask();
            copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
        }else{
            // FileToCopy must be set before the dialog, because grantUriPermission reads it when
            // the picker answers.
            FileToCopy = sFile;
            showDialog(requireActivity());
            showDialog = false;
        }
    }

    private String copyDocument(String sourcePath, String destinationFile, Uri outUri) {

        DocumentFile outDF = DocumentFile.fromTreeUri(requireActivity(), outUri);

        String outSubstring = destinationFile.substring(destinationFile.lastIndexOf(".") + 1, destinationFile.length());
        DocumentFile exist = outDF.findFile(destinationFile);
        if (exist != null) {
            if (exist.delete()) {
                Log.e("Log ID", "Delete successful");
            } else {
                Log.e("Log ID", "Delete unsuccessful");
            }
        }
        OutputStream out = null;
        InputStream in = null;
        byte buffer[] = new byte[3200];
        int read;


        String errorMessage = "";

        try {
            out = requireActivity().getContentResolver().openOutputStream(outDF.createFile("text/" + outSubstring, destinationFile).getUri());
            in = new FileInputStream(sourcePath);

            //Read file to buffer
            while ((read = in.read(buffer)) != -1) {

                //  Make sure you write from 0 index to readed length
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

        } catch (FileNotFoundException fnfe1) {
            errorMessage = fnfe1.getMessage();
        } catch (Exception exception) {
            errorMessage = exception.getMessage();
        }
        Log.e("FileError", errorMessage);
        return errorMessage;
    }


    public void copyFile11() {
        Log.e("Files", "Copy Process");
        Log.e("Files", String.valueOf(ListofFiles.size()));
        boolean isAllWritable = true;
        for (int r = 0; r < ListofFiles.size(); r++) {
            Log.e("File", ListofFiles.get(r).source);
            Log.e("FileCanWrite",String.valueOf(DocumentFile.fromTreeUri(requireActivity(), Uri.parse(ListofFiles.get(r).source)).canWrite()));
            if (!DocumentFile.fromTreeUri(requireActivity(), Uri.parse(ListofFiles.get(r).source)).canWrite()) {
                isAllWritable = false;
            }

        }
        if (isAllWritable) {
            for (fileObject value : ListofFiles) {
                File sourcePathFile = new File(value.getDes());

                File[] files = sourcePathFile.listFiles();
                Log.e("FullPath", sourcePathFile.getAbsolutePath());
                Log.e("Length", String.valueOf(files.length));

                for (int q = 0; q < files.length; q++) {
                    File fToCopy = files[q];
                    Log.e("Files", "FileName:" + value.getSource());
                    Log.e("Files", "FilePath:" + fToCopy.getAbsolutePath());
                    copyDocument(fToCopy.getAbsolutePath(), fToCopy.getName(), Uri.parse(value.getSource()));
                }
            }
            btn_app.revertAnimation(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    btn_app.setText(R.string.remove_skin);
                    btn_app.setTextColor(Color.WHITE);
                    btn_app.setBackground(getResources().getDrawable(R.drawable.red_button));
                    isUse = true;
                    ((HostUI) requireActivity()).isProcessing = false;
                    btn_app.setEnabled(false);
                }
            });
            saveState();
        } else {
            btn_app.revertAnimation();

            Toast.makeText(requireContext(), "Permission need to allow!", Toast.LENGTH_SHORT).show();
            ((HostUI) requireActivity()).isProcessing = false;
            btn_app.setEnabled(true);
        }

    }


    /**
     * Loads the preview from BASE_URL, skey, videoImageGif and the key with '/' as '$' (a/b/c
     * becomes a$b$c), with a placeholder while loading and an error image on failure. It then
     * starts the counter listener and shows the third key segment as the label.
     */
    public void putData() {
        String keys = key.replace("/", "$");
        Log.e("Key", BASE_URL + "/" + skey + "/videoImageGif/" + keys);

        Glide.with(requireContext()).load(
                BASE_URL + "/" + skey + "/videoImageGif/" + keys)
                .placeholder(R.drawable.loadwait)
                .error(R.drawable.errorwait)
                .centerCrop()
                .into(heroView);

        showTimes();

        TextView kindText = root.findViewById(R.id.show);
        // data[2] needs a third segment, or this line throws.
        String[] data = key.split("/");
        kindText.setText(data[2]);
        kindText.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the archive for the current key, which during a removal is the Original key, into
     * files.zip next to the files folder. fail only resets the button; done unzips, deletes the
     * zip and starts the copy for the running Android version, as the click handler does for
     * cached files.
     */
    public void Download() {
        perShow.setVisibility(View.VISIBLE);
        btn_app.startAnimation();
        String keys = key.replace("/", "$");
        Log.e("Key", BASE_URL + "/" + skey + "/file/" + keys);
        // Percent uses integer math; example: 3,000,000 of 12,000,000 bytes gives 25, and a total
        // of zero or less gives 0.
        Ion.with(requireContext())
                .load(BASE_URL + "/" + skey + "/file/" + keys)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {

                        // no or zero length from the server: no percentage
                        int per = total > 0 ? (int) (((100 * downloaded) / total)) : 0;
                        Log.e("Download", String.valueOf(per));

                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                perShow.setText(per + "% Downloaded");
                                btn_app.setProgress(per);
                            }
                        });

                    }
                })
                .write(new File(requireActivity().getFilesDir() + "/Refine Bang Bang/" + this.key + "/files.zip")).
                fail(new FailCallback() {
                    @Override
                    public void fail(Exception e) throws Exception {
                        // The button returns to the look of the role isUse names and stays
                        // disabled; the progress text is hidden.
                        if (!isUse) {
                            btn_app.revertAnimation();
                            btn_app.setText("Use This Skin");
                            btn_app.setTextColor(Color.BLACK);
                            btn_app.setBackground(getResources().getDrawable(R.drawable.green_button));
                            ((HostUI) requireActivity()).isProcessing = false;
                            btn_app.setEnabled(false);
                            perShow.setVisibility(View.INVISIBLE);
                        } else {
                            btn_app.revertAnimation();
                            btn_app.setText("Remove");
                            btn_app.setTextColor(Color.BLACK);
                            btn_app.setBackground(getResources().getDrawable(R.drawable.red_button));
                            ((HostUI) requireActivity()).isProcessing = false;
                            btn_app.setEnabled(false);
                            perShow.setVisibility(View.INVISIBLE);
                        }

                        Log.e("Download Error", e.toString());
                    }
                })
                .done(new DoneCallback<File>() {
                    @Override
                    public void done(Exception e, File file) throws Exception {
                        // after fail() above, done still runs, with no file
                        if (file == null) return;
                        Log.e("Downloaded", "OK");
                        // The counter is bumped only for a finished download, not for cached
                        // files.
                        addTimes();
                        Log.e("Copy", "gg");
                        // The archive path is rebuilt from key the same way the write above built
                        // it.
                        File ff = new File(requireActivity().getFilesDir() + "/Refine Bang Bang/" + key + "/files.zip");
                        zipUtil unZip = new zipUtil();
                        try {
                            // Unpacks next to the archive into files, the folder the click handler
                            // checks on the next try, and then removes the zip.
                            unZip.unzip(ff.getAbsolutePath(), ff.getParent() + "/files");
                            File f = new File(ff.getAbsolutePath());
                            f.delete();
                        } catch (IOException unZipIOException) {
                            unZipIOException.printStackTrace();
                            // a broken archive: nothing of it is copied or kept
                            deleteDirectory(new File(ff.getParent() + "/files"));
                            // copyFailed restores tempkey during a removal and re-enables the
                            // button; return keeps the copy from starting.
                            copyFailed();
                            return;
                        }
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            try {
                                Log.e("Copy", "below 29");
                                copyFileBelow11(new File(ff.getParent() + "/files"));
                            } catch (Exception fileException) {
                                Toast.makeText(requireActivity(), "Sorry! Something Wrong", Toast.LENGTH_SHORT).show();
                                Navigation.findNavController(root).navigate(R.id.action_skinShow_to_kindShow);
                            }
                        } else {
                            try {
                                Log.e("Copy", "above 29");
                                copyFileAbove11(new File(ff.getParent() + "/files"));
                            } catch (Exception fileException) {
                                Toast.makeText(requireActivity(), "Sorry! Something Wrong", Toast.LENGTH_SHORT).show();
                                Navigation.findNavController(root).navigate(R.id.action_skinShow_to_kindShow);
                            }
                        }


                    }
                });
    }

    public class CopyTask extends AsyncTask<Void, Long, Throwable> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Copy", "Started");
        }

        protected void onProgressUpdate(Long... progress) {
            long bytes = progress[0];
        }

        protected void onPostExecute(Throwable error) {
            if (error != null) {
                // there was an error
                error.getMessage();
            } else {
                Log.e("Copyed", "OK");
            }
        }

        void cancel() {
            super.cancel(false);
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            return null;
        }
    }


    /**
     * Runs the document-tree copy. doInBackground walks the grant to each target folder, hands the
     * clash deletes to one thread per folder, queues every file as a CopyObject, then schedules a
     * poller that starts the copy threads once all folders are scanned. It returns right after
     * scheduling, so onPostExecute fires before any copying and MyRunnableTask handles completion.
     */
    private class copyFileTask extends AsyncTask<URL, Integer, Long> {
        boolean isSuccess = false;

        /**
         * Runs on the main thread before doInBackground, so the views can be changed here.
         */
        public void onPreExecute() {
            Log.e("Files", "Copy");
            ((HostUI) requireActivity()).isProcessing = true;
            startTime = System.currentTimeMillis(); //Get the start Time
            perShow.setVisibility(View.VISIBLE);
            btn_app.startAnimation();
            perShow.setText("Please Wait");
        }

        @Override
        public Long doInBackground(URL... urls) {
            Log.e("Files", "Copy Process");
            Log.e("Files", String.valueOf(ListofFiles.size()));
            // New lists for each run; the copy slices are views into ListCopyObject, so it is
            // replaced rather than cleared.
            ListCopyObject = new ArrayList<>();
            ListFilesPerDel = new ArrayList<>();
            // One scan thread per folder; an empty ListofFiles makes newFixedThreadPool throw, so
            // at least one folder is required.
            ExecutorService executor = Executors.newFixedThreadPool(ListofFiles.size());
            totalFolders=ListofFiles.size();
            scannedFolders = 0;
            // each copy counts its own files
            totalFile = 0;
            copyedFiles = 0;
            isNoError = true;
            for (int x = 0; x < ListofFiles.size(); x++) {
                // The total is counted over every folder before any copy starts; a missing source
                // folder gives a null list and this line throws.
                totalFile = totalFile + new File(ListofFiles.get(x).getSource()).listFiles().length;
                File sfile = new File(ListofFiles.get(x).getSource());
                listFiles = sfile.listFiles();
                tcount = tcount + 1;

                // walk the granted tree down the '$'-separated path, creating missing folders
                String[] path = ListofFiles.get(x).getDes().split("\\$");
                // Each walk starts again at the granted root. Index 0 is skipped, so the granted
                // folder stands for the first segment; example: p$q$r goes to q then r under the
                // grant, creating each folder findFile does not find.
                finalfile = DocumentFile.fromTreeUri(requireContext(), permissionString);
                for (int i = 1; i < path.length; i++) {
                    DocumentFile temp = finalfile.findFile(path[i]);
                    if (temp == null) {
                        temp = finalfile.createDirectory(path[i]);
                    }
                    finalfile = temp;
                }
                Log.e("Log ID", ListofFiles.get(x).getDes());
                Log.e("Log ID", finalfile.getUri().toString());

                // delete existing targets that the copy will replace; the worker keeps this
                // folder's own files and target, as the loop moves on to the next folder
                File[] folderFiles = listFiles;
                DocumentFile folder = finalfile;
                // Deletes targets that would clash with the new files, then reports this folder as
                // scanned.
                Runnable worker = () -> {
                    List<DocumentFile> lst = new ArrayListDuplicateFinder().findDuplicatesById(Arrays.asList(folderFiles), Arrays.asList(folder.listFiles()));
                    Log.e("Log Doplicate", lst.size() + "");
                    for (DocumentFile documentFile : lst) {
                        if (documentFile != null) {
                            if (documentFile.delete()) {
                                if (!documentFile.exists()) {
                                    Log.e("Log ID", documentFile.getUri() + " Delete successful");
                                }

                            } else {
                                Log.e("Log ID", "Delete unsuccessful");
                            }
                        } else {
                            Log.e("Log ID", "File Not Found");
                        }
                    }
                    // Several workers can finish at once and += is not atomic even on a volatile
                    // field, so the increment is done under the fragment's lock.
                    synchronized (skinShow.this) {
                        scannedFolders += 1;
                    }
                };
                executor.submit(worker);


                for (File fToCopy : listFiles) {
                    String sPath = fToCopy.getAbsolutePath();
                    String dPath = fToCopy.getName();
                    Log.e("Files", "Name:" + fToCopy.getName());
                    // Text after the last dot becomes the extension used in the MIME type: a.dat
                    // gives dat, and a name with no dot gives the whole name because lastIndexOf
                    // returns -1.
                    String outSubstring = dPath.substring(dPath.lastIndexOf(".") + 1, dPath.length());
                    ListCopyObject.add(new CopyObject(sPath, finalfile, outSubstring, dPath));
                }

            }
            // shutdown accepts no new tasks but lets the submitted scans finish.
            executor.shutdown();

            // poll the scan each second; once every folder is scanned, start copying
            ScheduledExecutorService searchStatus = Executors.newScheduledThreadPool(1);
            searchStatus.scheduleAtFixedRate(
                    () -> {
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: 3 of 4 folders gives 75% Scan.
                                Double per = ((double) scannedFolders / (double) totalFolders) * 100;
                                perShow.setText((int) Math.round(per) + "% " + scannedFolders + "/" + totalFolders + " Scan");
                                Log.e("Scan", (double) scannedFolders / totalFolders + "");
                                try {
                                    btn_app.setProgress((int) Math.round(per));
                                } catch (Exception e) {

                                }

                            }
                        });
                        // This check runs on the scheduler thread; shutdown cancels the later
                        // ticks, so the copy threads start only once.
                        if (totalFolders == scannedFolders) {
                            searchStatus.shutdown();
                            Log.e("Search", "Finish");
                            // At most ten slices, each copied by its own thread in the ten-thread
                            // pool.
                            List<List<CopyObject>> splitlst = splitList(ListCopyObject, 10);
                            ExecutorService copyExecutor = Executors.newFixedThreadPool(10);
                            for (List<CopyObject> newList : splitlst) {
                                Runnable worker = new MyRunnableTask(newList);
                                copyExecutor.submit(worker);
                            }
                            copyExecutor.shutdown();

                        }
                    },
                    0,
                    1,
                    TimeUnit.SECONDS);


            // onPostExecute receives this null at once, long before the copies end.
            return null;
        }

        public void onProgressUpdate(Integer... integers) {
            Log.e("Copy", String.valueOf(integers.length));
            Log.e("Copy", integers[0].toString());
        }


        public void onPostExecute(Long x) {
        }
    }

    /**
     * Copies one slice of files in order. Each file is created in its captured target folder with
     * the MIME type text/ plus its extension and filled from the local source in 1 KB chunks.
     * Every file, copied or not, adds to copyedFiles, and the one that brings the count to
     * totalFile decides between success and copyFailed on the main thread.
     */
    private class MyRunnableTask implements Runnable {
        private final List<CopyObject> subList;

        MyRunnableTask(List<CopyObject> subList) {
            this.subList = subList;
        }

        @Override
        public void run() {
            for (CopyObject copyObject : subList) {
                OutputStream outStream = null;
                InputStream inStream = null;

                byte buffer[] = new byte[1024];
                int read;
                try {
                    // createFile returns null when the document cannot be made; the next call then
                    // throws and the generic catch records the failure.
                    outStream = requireActivity().getContentResolver().
                            openOutputStream(copyObject.getOutDF().
                                    createFile("text/" + copyObject.getOutSubstring(), copyObject.getOutName()).
                                    getUri());
                    inStream = new FileInputStream(copyObject.getInputPath());


                    while ((read = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, read);
                    }
                    inStream.close();
                    outStream.flush();
                    outStream.close();
                    Log.e("Log ID", "Copy successful");
                } catch (FileNotFoundException fnfe1) {
                    Log.e("FileError", fnfe1.toString());
                    isNoError = false;
                } catch (Exception exception) {
                    Log.e("FileError", exception.toString());
                    isNoError = false;
                }

                Double per;
                // one count at a time, so only the last copy sees 100
                synchronized (skinShow.this) {
                    copyedFiles++;
                    // Example: 7 of 20 files gives 35.0; per reaches exactly 100 only when
                    // copyedFiles equals totalFile, since x / x is 1.0.
                    per = ((double) copyedFiles / (double) totalFile) * 100;
                }
                Log.e("FilesCopy :" + tcount, copyedFiles + "/" + totalFile);
                // The text reads copyedFiles when the post runs, so it can be ahead of per, which
                // was taken under the lock.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        perShow.setText((int) Math.round(per) + "% " + copyedFiles + "/" + totalFile + " Copied");
                        try {
                            btn_app.setProgress((int) Math.round(per));
                        } catch (Exception e) {

                        }
                        // Same outcome rules as in copyFileBelow11: any failure leads to
                        // copyFailed, otherwise isUse picks the install or the removal result.
                        if (per == 100) {
                            if (!isNoError) {
                                copyFailed();
                            } else if (!isUse) {
                                ((HostUI) requireActivity()).isProcessing = false;
                                btn_app.revertAnimation();
                                btn_app.setTextColor(Color.WHITE);
                                btn_app.setBackground(getResources().getDrawable(R.drawable.red_button));
                                isUse = true;
                                ((HostUI) requireActivity()).isProcessing = false;
                                btn_app.setEnabled(true);
                                saveState();
                                final Dialog success = new Dialog(requireActivity());
                                success.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                success.setCancelable(false);
                                success.setContentView(R.layout.success);

                                ImageView imageView = success.findViewById(R.id.cele);
                                Glide.with(requireActivity()).load(R.drawable.cele).into(imageView);

                                final Button dialogButton = success.findViewById(R.id.agree);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((HostUI) requireActivity()).DisplayInterstitial();
                                        success.dismiss();
                                        btn_app.setText(R.string.remove_skin);
                                    }
                                });
                                success.show();

                                perShow.setVisibility(View.INVISIBLE);


                            } else {
                                // Removal: the skin key is restored before removeState reads it.
                                key = tempkey;
                                ((HostUI) requireActivity()).isProcessing = false;
                                btn_app.revertAnimation();
                                btn_app.setTextColor(Color.WHITE);
                                btn_app.setBackground(getResources().getDrawable(R.drawable.green_button));
                                isUse = false;
                                ((HostUI) requireActivity()).isProcessing = false;
                                btn_app.setEnabled(true);
                                removeState();
                                final Dialog success = new Dialog(requireActivity());
                                success.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                success.setCancelable(false);
                                success.setContentView(R.layout.success);

                                ImageView imageView = success.findViewById(R.id.cele);
                                Glide.with(requireActivity()).load(R.drawable.cele).into(imageView);

                                final Button dialogButton = success.findViewById(R.id.agree);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((HostUI) requireActivity()).DisplayInterstitial();
                                        success.dismiss();
                                        btn_app.setText(R.string.use_this_skin);
                                    }
                                });
                                success.show();

                                perShow.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /** A copy failed: nothing is saved, and the button is ready for another try. */
    void copyFailed() {
        // During a removal key names the Original folder, so it is put back before the next click
        // or state write uses it.
        if (isUse) key = tempkey;
        ((HostUI) requireActivity()).isProcessing = false;
        btn_app.revertAnimation();
        btn_app.setEnabled(true);
        perShow.setVisibility(View.INVISIBLE);
        Toast.makeText(requireActivity(), "Sorry! Something Wrong", Toast.LENGTH_SHORT).show();
    }

    /**
     * Expected number of copies for the current run, summed before copying starts in both routes.
     */
    int totalFile = 0;
    int videoAdsCount = 0;
    /**
     * Base server URL, read from the url entry of tinydb in onCreateView.
     */
    String BASE_URL = "";
    /**
     * Fixed path segment placed after BASE_URL in the preview and download URLs.
     */
    String skey = "123456789";

    /**
     * Shows the bottom drawer through the activity's fragment manager.
     */
    private void showBottomDrawer() {
        MyBottomDrawerFragment bottomDrawerFragment = new MyBottomDrawerFragment();
        bottomDrawerFragment.show(requireActivity().getSupportFragmentManager(), bottomDrawerFragment.getTag());
    }

    /**
     * Splits a list into at most number consecutive slices of ceil(size / number) items; the last
     * may be shorter, and an empty list yields none. Example: 23 items into 10 gives a slice size
     * of 3, so seven slices of 3 and one of 2, and the loop stops once the start passes the end.
     */
    private static <T> List<List<T>> splitList(List<T> list, int number) {
        List<List<T>> lists = new ArrayList<>(number);

        int size = list.size();
        // total size of final bucket
        int bucketSize = (int) Math.ceil((double) size / number);

        for (int i = 0; i < number; i++) {
            final int start = i * bucketSize;
            int end = Math.min(start + bucketSize, size);
            if (start >= size) {
                break;
            }
            // subList returns views backed by the original list, so the list must not be
            // structurally changed while the copy threads read the slices.
            lists.add(list.subList(start, end));
        }
        return lists;
    }
    
    /**
     * Returns the folder named folderName under parentFile when it already exists or mkdir creates
     * it; mkdir makes a single level, so parentFile must exist. A null parent or a failed mkdir
     * gives null.
     */
    public File createDirectory(File parentFile, String folderName) {
        if(parentFile != null) {
            File folder = new File( parentFile, folderName );
            if(folder.exists() || folder.mkdir()) {
                return folder;
            }
        }

        return null;
    }
}
