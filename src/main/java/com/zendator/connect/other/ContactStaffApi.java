/*
 * Retrofit GET for the staff contact JSON file, sending an Accept header for JSON and emitting the
 * contact list once.
 */
package com.zendator.connect.other;

import com.zendator.connect.models.ContactStaff;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ContactStaffApi {
    String STAFF_CONTACTS_PATH = "staff_contact_details.json";

    @Headers("Accept: application/json")
    @GET(STAFF_CONTACTS_PATH)
    io.reactivex.Single<List<ContactStaff>> getContactStaff();

}
