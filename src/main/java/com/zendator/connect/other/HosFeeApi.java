/*
 * Retrofit GET of the hosfee path, emitting its response parsed as a HosFeeDetails list.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.HosFeeDetails;

import java.util.List;

import retrofit2.http.GET;

public interface HosFeeApi {
    //Get fee details
    @GET("hosfee")
    io.reactivex.Single<List<HosFeeDetails>> getHosFeeDetails();
}
