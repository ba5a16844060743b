/*
 * Retrofit call that POSTs a numeric auto_id to downloadDocs and returns the raw body as a stream,
 * for the caller to read and close.
 */
package com.zendator.connect.other;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface DocsDownloadApi {
    //Download docs
    @Streaming
    @FormUrlEncoded
    @POST("downloadDocs")
    io.reactivex.Single<okhttp3.ResponseBody> downloadDocs(
            @Field("auto_id") int auto_id
    );

}
