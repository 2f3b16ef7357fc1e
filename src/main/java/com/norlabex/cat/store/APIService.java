/*
 * Retrofit calls that fetch store configuration and an RSS feed, each from a full URL given by the
 * caller.
 */
package com.norlabex.cat.store;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface APIService {
    @GET
    Call<AppInfoModel> getStores(@Url String url);

    @GET
    Call<RSS> getRSS(@Url String url);
}
