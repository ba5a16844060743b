/*
 * Retrofit call that POSTs pidno, dob and a new password to resetpassword, and emits the server's
 * reply parsed as a Boolean.
 */
package com.zendator.connect.other;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ResetPasswordApi {

    //Get Boolean value
    @FormUrlEncoded
    @POST("resetpassword")
    io.reactivex.Single<Boolean> resetPassword(
            @Field("pidno") String pidno,
            @Field("dob") String dob,
            @Field("password") String password
    );

}
