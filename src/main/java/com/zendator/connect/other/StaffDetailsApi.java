/*
 * Retrofit GET to user, emitting a single StaffDetails object once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StaffDetails;

import retrofit2.http.GET;

public interface StaffDetailsApi {
    @GET("user")
    io.reactivex.Single<StaffDetails> getStaffDetails();
}
