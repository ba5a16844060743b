/*
 * Retrofit GET of notificationcount with a JSON Accept header, emitting the reply parsed as a
 * StartupData list.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StartupData;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface StartupDataApi {
    //Get StartupData
    @Headers("Accept: application/json")
    @GET("notificationcount")
    io.reactivex.Single<List<StartupData>> getStartupData(
    );
}
