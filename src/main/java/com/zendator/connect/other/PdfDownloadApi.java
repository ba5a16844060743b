/*
 * A plain Retrofit Call, not a Single, that streams sdge.pdf as a raw body.
 */
package com.zendator.connect.other;

import retrofit2.http.GET;
import retrofit2.http.Streaming;

public interface PdfDownloadApi {
    //Download sdge.pdf
    @Streaming
    @GET("sdge.pdf")
    retrofit2.Call<okhttp3.ResponseBody> downloadSdgePdf();
}
