/*
 * Holds phone_number, phone_verified, platform_created, an int empid and errorMsg, each public
 * with a getter and setter. Until set, empid is 0, phone_verified false and the Strings null.
 */
package com.zendator.connect.models;

public class StaffMobileDetails {
    public String phone_number;
    public boolean phone_verified;
    public String platform_created;
    /**
     * An int here, while other staff classes keep empid as a String.
     */
    public int empid;
    public String errorMsg;

    public int getEmpid() {
        return empid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getPlatform_created() {
        return platform_created;
    }

    public boolean isPhone_verified() {
        return phone_verified;
    }

    public void setEmpid(int empid) {
        this.empid = empid;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setPhone_verified(boolean phone_verified) {
        this.phone_verified = phone_verified;
    }

    public void setPlatform_created(String platform_created) {
        this.platform_created = platform_created;
    }
}
