/*
 * POSTs to the same token path as AuthTokenApi with the same first four fields, but sends
 * grant_refresh in place of command, and emits the parsed Token.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Token;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RefreshTokenApi {

    //Refresh Token
    @FormUrlEncoded
    @POST("token")
    io.reactivex.Single<Token> refreshToken(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_id") String device_id,
            @Field("grant_type") String grant_type,
            @Field("grant_refresh") String grant_refresh
    );

}
