package com.sydetia.rebuildbangbang;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The content server's lists: the kinds, the heroes of a kind, the skins of "kind$hero". */
public interface RetrofitInterface {
    @GET("kind")
    Call<ServerResult> resultKind();

    @GET("hero/{kind}")
    Call<ServerResult> resultHero(@Path("kind") String kind);

    /**
     * The key joins kind and hero with '$', as heroShow builds it, for example "Fighter$Zilong".
     */
    @GET("skin/{key}")
    Call<ServerResult> resultSkin(@Path("key") String key);
}
