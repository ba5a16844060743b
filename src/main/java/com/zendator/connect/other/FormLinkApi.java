/*
 * Retrofit call that POSTs a form name to downloadformlink and emits the FormData the server
 * returns for it.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.FormData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FormLinkApi {
    //Get form download link
    @FormUrlEncoded
    @POST("downloadformlink")
    io.reactivex.Single<FormData> getFormLink(
            @Field("formName") String formName
    );

}
