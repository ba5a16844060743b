/*
 * Carries device_id, device_status, FirebaseToken, username and an int response code. Each is a
 * plain private field with a getter and setter, and no constructor sets any of them.
 */
package com.zendator.connect.models;

public class FirebaseToken {

    private String device_id;
    private String device_status;
    /**
     * The field shares the class name; setFirebaseToken assigns it without this because its
     * parameter is written in lower case.
     */
    private String FirebaseToken;

    private String username;
    private int response;

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_status() {
        return device_status;
    }

    public String getFirebaseToken() {
        return FirebaseToken;
    }

    public int getResponse() {
        return response;
    }

    public String getUsername() {
        return username;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    public void setFirebaseToken(String firebaseToken) {
        FirebaseToken = firebaseToken;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
