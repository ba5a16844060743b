/*
 * Holds empid, department, teaching, empname, designation and empimage, all as text. The fields
 * are public as well as having getters and setters, so other code can read or change them directly
 * without going through the accessors.
 */
package com.zendator.connect.models;

public class StaffDetails {
    public String empid;
    public String department;
    public String teaching;
    public String empname;
    public String designation;
    public String empimage;

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmpid() {
        return empid;
    }

    public String getEmpimage() {
        return empimage;
    }

    public String getEmpname() {
        return empname;
    }

    public String getTeaching() {
        return teaching;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmpid(String empid) {
        this.empid = empid;
    }

    public void setEmpimage(String empimage) {
        this.empimage = empimage;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }

    public void setTeaching(String teaching) {
        this.teaching = teaching;
    }
}
