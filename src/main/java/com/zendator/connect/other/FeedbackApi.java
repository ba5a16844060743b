/*
 * Retrofit call that submits one feedback entry as ten form fields to stufeedback and emits the
 * server's StudentFeedback reply. Every value, the rating included, is sent as a string, and
 * Retrofit leaves out any field passed as null.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.StudentFeedback;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackApi {
    //Submit StudentFeedback
    @FormUrlEncoded
    @POST("stufeedback")
    io.reactivex.Single<StudentFeedback> submitFeedback(
            @Field("pidno") String pidno,
            @Field("name") String name,
            @Field("prgname") String prgname,
            @Field("semester") String semester,
            @Field("subjCode") String subjCode,
            @Field("subjName") String subjName,
            @Field("NoPeriod") String NoPeriod,
            @Field("FacNo") String facNo,
            @Field("FacName") String facName,
            @Field("FeedbackRating") String FeedbackRating
    );
}
