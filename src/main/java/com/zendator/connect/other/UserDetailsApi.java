/*
 * Retrofit GET of the user path, emitting one parsed UserDetails object.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.UserDetails;

import retrofit2.http.GET;

public interface UserDetailsApi {

    //Get UserDetails
    @GET("user")
    io.reactivex.Single<UserDetails> getUserDetails();

}
