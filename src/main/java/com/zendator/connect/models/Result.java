/*
 * Read-only holder of six strings, sub_code through cgpa. The class never assigns them, so each
 * reads null unless filled from outside, such as by reflection.
 */
package com.zendator.connect.models;

public class Result {
    private String sub_code, sub_name, grade, sem, sgpa, cgpa;

    public String getSub_code() {
        return sub_code;
    }

    public String getSub_name() {
        return sub_name;
    }

    public String getGrade() {
        return grade;
    }

    public String getSem() {
        return sem;
    }

    public String getSgpa() {
        return sgpa;
    }

    public String getCgpa() {
        return cgpa;
    }
}
