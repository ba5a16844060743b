/*
 * Retrofit call that POSTs a subject code and semester to questions and emits the Questions list
 * parsed from the reply.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Questions;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QuestionsApi {
    //Get Questions

    @FormUrlEncoded
    @POST("questions")
    io.reactivex.Single<List<Questions>> getQuestions(
            @Field("sub_code") String sub_code,
            @Field("sem") String sem
    );

}
