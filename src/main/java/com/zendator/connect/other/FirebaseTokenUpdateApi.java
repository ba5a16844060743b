/*
 * Declares the same firebasetokenupdate POST, with the same four form fields, as FirebaseTokenApi
 * under a different method name; both interfaces yield a Single of the parsed FirebaseToken.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.FirebaseToken;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FirebaseTokenUpdateApi {

    //Update FirebaseToken
    @FormUrlEncoded
    @POST("firebasetokenupdate")
    io.reactivex.Single<FirebaseToken> updateFirebaseTokenStatus(
            @Field("username") String username,
            @Field("device_id") String device_id,
            @Field("device_status") String device_status,
            @Field("firebase_token") String firebase_token
    );

}
