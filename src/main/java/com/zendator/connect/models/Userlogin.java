/*
 * Holds login request values as strings: username and password, grant type, mobile number,
 * employee id, one-time password and a command, each with a plain getter and setter. Their names
 * match the form fields of the password and OTP token requests, and every field reads null until
 * its setter runs.
 */
package com.zendator.connect.models;

public class Userlogin {
    private String username,password,grant_type,mobileNumber,empid,otp,command;

    public String getCommand() {
        return command;
    }

    public String getEmpid() {
        return empid;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setEmpid(String empid) {
        this.empid = empid;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
