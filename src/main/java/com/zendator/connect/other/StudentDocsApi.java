/*
 * Retrofit GET of studocs that takes no parameters and emits the parsed StudentDocs list once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StudentDocs;

import java.util.List;

import retrofit2.http.GET;

public interface StudentDocsApi {
    //Get StudentDocs
    @GET("studocs")
    io.reactivex.Single<List<StudentDocs>> getStudentDocs();
}
