/*
 * Builds the hero list of the kind that the home screen stored in HostUI. One request fetches the
 * kind's heroes, then one skin request per hero fills that hero's row with cover cards. Rows are
 * added in hero-list order when the first answer arrives, while each row's covers arrive later and
 * independently, so rows can fill in any order. A cover tap shows the ads dialog: agreeing may
 * show an interstitial, stores the "kind/hero/skin" path in HostUI and opens the skin screen,
 * while refusing only shows a toast.
 */
package com.sydetia.rebuildbangbang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hero list of the kind chosen on the home screen (HostUI.getSel_kind): one row per hero, with
 * that hero's skins as covers. A cover opens the skin screen after the ads dialog, as on the
 * home screen.
 */
public class heroShow extends Fragment {
    View root;
    Context con;
    Activity act;
    TableLayout heroLayout;
    String BASE_URL;
    /**
     * A fixed path segment placed between the base URL and "coverImageGif" in every cover URL.
     */
    String skey = "123456789";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_hero_show, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        con = requireContext();
        act = requireActivity();
        // The base URL is read once per view creation from the stored "url" setting, so a changed
        // setting takes effect the next time this screen is shown.
        BASE_URL = new TinyDB(con).getString("url");
        heroLayout = root.findViewById(R.id.heroLayout);
        // Read once here; the home screen must already have set the kind before navigating to this
        // screen.
        String kind = ((HostUI) act).getSel_kind();
        RetrofitInterface apiInterface = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitInterface.class);
        apiInterface.resultHero(kind).enqueue(new Callback<ServerResult>() {
            @Override
            public void onResponse(@NonNull Call<ServerResult> call, @NonNull Response<ServerResult> response) {
                // Only a 200 answer builds rows; other codes leave the list empty, with no
                // message.
                if (response.code() == 200) {
                    for (String hero : response.body().getResult()) {
                        // Each row is created before its skin request is sent, so rows keep the
                        // hero order even though their covers are added later.
                        LinearLayout rowData = addRow(hero);
                        // The skin key joins kind and hero with "$": kind "Fighter" and hero
                        // "Zilong" ask for "skin/Fighter$Zilong".
                        apiInterface.resultSkin(kind + "$" + hero).enqueue(new Callback<ServerResult>() {
                            @Override
                            public void onResponse(@NonNull Call<ServerResult> call, @NonNull Response<ServerResult> response) {
                                if (response.code() == 200) {
                                    for (String skin : response.body().getResult()) {
                                        // rowData, kind and hero are captured separately on each
                                        // loop pass, so each answer fills its own hero's row.
                                        addCover(rowData, kind, hero, skin);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<ServerResult> call, @NonNull Throwable t) {
                                // Failures are only logged; the hero's row keeps its title but
                                // gets no covers.
                                Log.e("API", t.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ServerResult> call, @NonNull Throwable t) {
                Log.e("API", t.getMessage());
            }
        });
    }

    /** A titled horizontal row in heroLayout, laid out as kindShow's sections; gives the row. */
    LinearLayout addRow(String hero) {
        // Each section is a vertical LinearLayout with the title TextView first and a
        // HorizontalScrollView second. The scroll view holds a TableLayout whose single child is
        // the horizontal row that is returned. The tests' AppRun.cards walks exactly this order,
        // so changing it breaks them.
        LinearLayout linearLayout = new LinearLayout(con);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(con);
        LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView.setMargins(50, 30, 0, 20);
        textView.setLayoutParams(paramsTextView);
        textView.setTextColor(act.getResources().getColor(R.color.night_front_Second));
        textView.setText(hero);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(con);
        LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsScrollView.setMargins(50, 0, 0, 10);
        horizontalScrollView.setLayoutParams(paramsScrollView);
        TableLayout tableLayout = new TableLayout(con);
        LinearLayout rowData = new LinearLayout(con);
        rowData.setOrientation(LinearLayout.HORIZONTAL);
        tableLayout.addView(rowData);
        horizontalScrollView.addView(tableLayout);
        linearLayout.addView(textView);
        linearLayout.addView(horizontalScrollView);
        heroLayout.addView(linearLayout);
        return rowData;
    }

    /** A skin's cover card; a tap asks the ads dialog, then opens the skin screen. */
    void addCover(LinearLayout rowData, String kind, String hero, String skin) {
        CardView cardview = new CardView(con);
        cardview.setRadius(15);
        cardview.setMaxCardElevation(6);
        LinearLayout.LayoutParams paramsCard = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsCard.setMargins(0, 10, 10, 10);
        cardview.setLayoutParams(paramsCard);
        // Sizes are dp converted to pixels, with +0.5 rounding to the nearest pixel: at density
        // 2.0, 110 * 2 + 0.5 = 220.5 truncates to 220 px wide, and 170 gives 340 px tall.
        float scale = con.getResources().getDisplayMetrics().density;
        ImageView imageView = new ImageView(con);
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (110 * scale + 0.5f), (int) (170 * scale + 0.5f)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(view -> new MaterialAlertDialogBuilder(act, R.style.AlertDialogTheme)
                .setTitle(R.string.confrim)
                .setMessage(R.string.ads_dialog_agree)
                .setPositiveButton(R.string.agree, (dialog, which) -> {
                    // The interstitial is shown only when the stored "otherAds" flag is true; it
                    // loads asynchronously, so the navigation below does not wait for it.
                    if (new TinyDB(con).getBoolean("otherAds")) ((HostUI) act).DisplayInterstitial();
                    ((HostUI) act).setFpath(kind + "/" + hero + "/" + skin);
                    Navigation.findNavController(root).navigate(R.id.action_heroShow_to_skinShow);
                })
                .setNegativeButton(R.string.disagree, (dialog, which) -> Toast.makeText(con, getResources().getText(R.string.watch), Toast.LENGTH_SHORT).show())
                .show());
        cardview.addView(imageView);
        rowData.addView(cardview);
        // The cover URL joins kind, hero and skin with "$", e.g. BASE_URL + "/" + skey +
        // "/coverImageGif/Fighter$Zilong$Dragon". The placeholder and error drawables cover the
        // load time and failures, and both the source and the resized image are cached on disk.
        Glide.with(con)
                .load(BASE_URL + "/" + skey + "/coverImageGif/" + kind + "$" + hero + "$" + skin)
                .placeholder(R.drawable.loadwait)
                .error(R.drawable.errorwait)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
    }
}
