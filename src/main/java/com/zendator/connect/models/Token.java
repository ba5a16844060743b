/*
 * Holds the token response fields as strings, including expires_in, plus employee and username
 * fields that only their setters fill.
 */
package com.zendator.connect.models;

public class Token {
    private String access_token,studentUsername,token_type,expires_in,ExpiresOn,IssuedOn
            ,refresh_token;

    private String empno,staffUsername;

    /**
     * Parameters arrive as access token, type, expires_in, refresh token, issued-on, expires-on.
     * This order differs from the field list, so callers must match it.
     */
    public Token(String access_token, String token_type, String expires_in, String refresh_token, String issuedOn, String expiresOn) {
        this.access_token = access_token;
        this.token_type = token_type;
        this.expires_in = expires_in;
        this.IssuedOn = issuedOn;
        this.ExpiresOn = expiresOn;
        this.refresh_token = refresh_token;
        // getStudentUsername returns this same field, which is still null here, so studentUsername
        // stays null until setStudentUsername is called.
        this.studentUsername = getStudentUsername();
    }

    public String getAccess_token() {
        return access_token;
    }


    public String getEmpno() {
        return empno;
    }

    public String getExpiresOn() {
        return ExpiresOn;
    }

    public String getExpires_in() {
        return expires_in;
    }
    public String getIssuedOn() {
        return IssuedOn;
    }


    public String getRefresh_token() {
        return refresh_token;
    }

    public String getStaffUsername() {
        return staffUsername;
    }

    public String getStudentUsername() {
        return studentUsername;
    }

    public String getToken_type() {
        return token_type;
    }






    public void setEmpno(String empno) {
        this.empno = empno;
    }

    public void setStaffUsername(String staffUsername) {
        this.staffUsername = staffUsername;
    }


    public void setStudentUsername(String studentUsername) {
        this.studentUsername = studentUsername;
    }
}
