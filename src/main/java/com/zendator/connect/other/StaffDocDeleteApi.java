/*
 * Posts aut_id to staffdelfiledata and returns the raw Response, leaving status and body checks to
 * the caller.
 */
package com.zendator.connect.other;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StaffDocDeleteApi {
    @FormUrlEncoded
    @POST("staffdelfiledata")
    io.reactivex.Single<retrofit2.Response<okhttp3.ResponseBody>> deleteFileData(@Field("aut_id") String autid);
}
