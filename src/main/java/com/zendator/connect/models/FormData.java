/*
 * Read-only holder of one form URL, which the class itself never assigns.
 */
package com.zendator.connect.models;

public class FormData {
    private String formUrl;

    public String getFormUrl() {
        return formUrl;
    }
}
