/*
 * Retrofit call that POSTs a month and year to getdir and returns the raw body as a stream, so the
 * caller must read and close it.
 */
package com.zendator.connect.other;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface DirectoryFetchApi {
    //Download directory file
    @Streaming
    @FormUrlEncoded
    @POST("getdir")
    io.reactivex.Single<okhttp3.ResponseBody> fetchDirectory(
            @Field("reqmonth") String month,
            @Field("reqyear") String year
    );

}
