/*
 * Retrofit GET to authenticate that emits the parsed result list once as a Single.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Result;

import java.util.List;

import retrofit2.http.GET;

public interface AuthenticateApi {

    @GET("authenticate")
    io.reactivex.Single<List<Result>> getResults();
}
