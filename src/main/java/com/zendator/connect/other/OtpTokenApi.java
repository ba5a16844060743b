/*
 * Form-encoded POST to the same token path as the password login, but sending mobile number,
 * employee id, OTP, device id, grant type and command. It emits one Token.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Token;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OtpTokenApi {
    @POST("token")
    @FormUrlEncoded
    io.reactivex.Single<Token> loginWithOtp(
            @Field("mobileNumber") String mobileNumber,
            @Field("empid") String empid,
            @Field("otp") String otp,
            @Field("device_id") String device_id,
            @Field("grant_type") String grantType,
            @Field("command") String command

    );

}
