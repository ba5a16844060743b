/*
 * Multipart POST to uploadfile. The file part carries its own headers, five text parts go out
 * under fixed names, and the filename argument is sent as downloadcode.
 */
package com.zendator.connect.other;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadFileApi {
    //Upload file
    @Multipart
    @POST("uploadfile")
    retrofit2.Call<okhttp3.ResponseBody>
    uploadFile(
            @Part okhttp3.MultipartBody.Part file,
            @Part("empname") okhttp3.RequestBody empname,
            @Part("description") okhttp3.RequestBody desc,
            @Part("batch") okhttp3.RequestBody batch,
            @Part("downloadcode") okhttp3.RequestBody filename,
            @Part("sip") okhttp3.RequestBody sip

    );

}
