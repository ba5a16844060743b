/*
 * Holds one delresponse text value, set and read through its setter and getter.
 */
package com.zendator.connect.models;

public class DelFileDataResponse {

    private String delresponse;

    public String getDelresponse() {
        return delresponse;
    }

    public void setDelresponse(String delresponse) {
        this.delresponse = delresponse;
    }
}
