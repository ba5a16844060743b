/*
 * Holds pidno, dob, password and a done flag, each with a getter and setter. done is a Boolean
 * object, so getDone returns null until setDone is called.
 */
package com.zendator.connect.models;

public class PasswordReset {

    private  Boolean done;
    private String password;
    private String dob;
    private String pidno;

    public String getDob() {
        return dob;
    }

    public Boolean getDone() {
        return done;
    }

    public String getPassword() {
        return password;
    }

    public String getPidno() {
        return pidno;
    }


    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPidno(String pidno) {
        this.pidno = pidno;
    }

}
