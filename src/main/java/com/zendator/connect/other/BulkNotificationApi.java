/*
 * Retrofit GET to staffbulknotifications, emitting the full notification list once as an RxJava
 * Single.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Notification;

import java.util.List;

import retrofit2.http.GET;

public interface BulkNotificationApi {
    @GET("staffbulknotifications")
    io.reactivex.Single<List<Notification>> getBulkNotifications();
}
