/*
 * Retrofit GET of userdetinfo that takes no parameters and emits a parsed StudentDetInfo list
 * once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StudentDetInfo;

import java.util.List;

import retrofit2.http.GET;

public interface StudentDetInfoApi {
    //Get StudentDetInfo
    @GET("userdetinfo")
    io.reactivex.Single<List<StudentDetInfo>> getStudentDetInfo();

}
