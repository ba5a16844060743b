/*
 * Form-encoded POST to verifyMobileForLogin with an int employee id and a phone number string,
 * emitting one StaffMobileDetails result.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StaffMobileDetails;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MobileVerifyApi {
    @FormUrlEncoded
    @POST("verifyMobileForLogin")
    io.reactivex.Single<StaffMobileDetails> verifyMobile(@Field("empid") int empid,
                                               @Field("phone_number") String phone_number);
}
