/*
 * Retrofit GET to profile, emitting a list of StaffProfile entries once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StaffProfile;

import java.util.List;

import retrofit2.http.GET;

public interface StaffProfileApi {

    @GET("profile")
    io.reactivex.Single<List<StaffProfile>> getStaffProfiles();
}
