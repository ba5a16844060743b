/*
 * Retrofit POST to token sending username, password, device id, grant type and a grant_refresh
 * value as form-encoded fields, emitting the parsed Token once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Token;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginTokenApi {
    @POST("token")
    @FormUrlEncoded
    io.reactivex.Single<Token> loginWithPassword(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_id") String device_id,
            @Field("grant_type") String grantType,
            @Field("grant_refresh") String grantRefresh

    );

}
