/*
 * Retrofit GET of home_slider_data.json with a JSON Accept header, parsed into a HomeSliderData
 * list and emitted once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.HomeSliderData;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface HomeSliderApi {

    //Get HomeSliderData
    @Headers("Accept: application/json")
    @GET("home_slider_data.json")
    io.reactivex.Single<List<HomeSliderData>> getHomeSliderData(
    );

}
