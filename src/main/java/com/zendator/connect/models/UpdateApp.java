/*
 * Holds app version data: a numeric version code, a version label and a flag for whether the
 * update is compulsory.
 */
package com.zendator.connect.models;

public class UpdateApp {
    private int appversioncode;
    private String appversion;
    /**
     * Until set, updatecompulsion reads false, appversioncode 0 and appversion null.
     */
    private boolean updatecompulsion;

    public String getAppversion() {
        return appversion;
    }

    public int getAppversioncode() {
        return appversioncode;
    }

    public boolean isUpdatecompulsion() {
        return updatecompulsion;
    }



    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setAppversioncode(int appversioncode) {
        this.appversioncode = appversioncode;
    }

    public void setUpdatecompulsion(boolean updatecompulsion) {
        this.updatecompulsion = updatecompulsion;
    }
}
