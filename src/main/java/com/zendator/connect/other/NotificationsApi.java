/*
 * Retrofit GET of the notifications path, emitting the parsed Notification list once or an error.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.Notification;

import java.util.List;

import retrofit2.http.GET;

public interface NotificationsApi {
    //Get NotificationsData

    @GET("notifications")
    io.reactivex.Single<List<Notification>> getNotifications();

}
