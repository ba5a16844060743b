package com.zendator.connect.other;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * One multipart POST to uploadfile; the part named downloadcode carries the filename argument.
 */
public interface UploadFileApi {
    //Upload file
    @Multipart
    @POST("uploadfile")
    j.b_2<g.d0>
    uploadFile(
            @Part g.w.b_2 file,
            @Part("empname") g.b0 empname,
            @Part("description") g.b0 desc,
            @Part("batch") g.b0 batch,
            @Part("downloadcode") g.b0 filename,
            @Part("sip") g.b0 sip

    );

}
