/*
 * Plain mutable holder for one staff contact's five string fields, each with its own getter and
 * setter.
 */
package com.zendator.connect.models;

public class ContactStaff {
    /**
     * Every field starts null, and each getter returns null until the matching setter is called.
     */
    private String stname, designation, department, email, phone;

    public String getStname() {
        return stname;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setStname(String stname) {
        this.stname = stname;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
