/*
 * Retrofit GET to appversion, emitting the whole version list once as a Single.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.UpdateApp;

import java.util.List;

import retrofit2.http.GET;

public interface AppVersionApi {
    @GET("appversion")
    io.reactivex.Single<List<UpdateApp>> getAppVersions();
}
