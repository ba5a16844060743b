/*
 * Retrofit GET of the unifee path, emitting its response parsed as a UniFeeDetails list.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.UniFeeDetails;

import java.util.List;

import retrofit2.http.GET;

public interface UniFeeApi {
    //Get fee details
    @GET("unifee")
    io.reactivex.Single<List<UniFeeDetails>> getUniFeeDetails();
}
