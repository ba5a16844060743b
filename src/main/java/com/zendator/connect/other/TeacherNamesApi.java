/*
 * Retrofit call that POSTs one subject code to feedbacktname and emits the TeacherNames list the
 * server returns for it.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.TeacherNames;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TeacherNamesApi {
    //Get TeacherNames
    @FormUrlEncoded
    @POST("feedbacktname")
    io.reactivex.Single<List<TeacherNames>> getTeacherNames(
            @Field("subjCode") String subjCode
    );
}
