/*
 * Retrofit call that POSTs a username, device id, device status and push token to
 * firebasetokenupdate, and emits the parsed FirebaseToken reply once or an error.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.FirebaseToken;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FirebaseTokenApi {
    //Update FirebaseToken

    @FormUrlEncoded
    @POST("firebasetokenupdate")
    io.reactivex.Single<FirebaseToken> updateFirebaseToken(
            @Field("username") String username,
            @Field("device_id") String device_id,
            @Field("device_status") String device_status,
            @Field("firebase_token") String firebase_token
    );


}
