/*
 * Retrofit endpoint that POSTs credentials, device id, grant type and a command as form fields to
 * the token path, and emits the parsed Token once or an error.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Token;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthTokenApi {

    //Get Token
    @FormUrlEncoded
    @POST("token")
    io.reactivex.Single<Token> requestToken(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_id") String device_id,
            @Field("grant_type") String grant_type,
            @Field("command") String command
    );

}
