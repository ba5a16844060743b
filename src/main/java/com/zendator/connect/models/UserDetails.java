/*
 * Holds a user's identifier, first and last names and an old image value. All four are strings
 * with matching getters and setters and no checks, and each reads null until set.
 */
package com.zendator.connect.models;

public class UserDetails {
    private String pidno,first_name,last_name,old_image;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getOld_image() {
        return old_image;
    }

    public String getPidno() {
        return pidno;
    }


    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setOld_image(String old_image) {
        this.old_image = old_image;
    }

    public void setPidno(String pidno) {
        this.pidno = pidno;
    }
}
