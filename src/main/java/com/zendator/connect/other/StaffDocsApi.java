/*
 * Retrofit GET to staffgetfiledata, emitting the full staff document list once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.staff_doc_details;

import java.util.List;

import retrofit2.http.GET;

public interface StaffDocsApi {
    @GET("staffgetfiledata")
    io.reactivex.Single<List<staff_doc_details>> getStaffDocs();
}
