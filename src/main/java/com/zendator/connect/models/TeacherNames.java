/*
 * Pairs a faculty name with an employee number, both strings fixed at construction since no
 * setters exist.
 */
package com.zendator.connect.models;

public class TeacherNames {
    private String FacName,EmpNo;


    public TeacherNames(String facName, String empNo) {
        FacName = facName;
        EmpNo = empNo;

    }

    public String getEmpNo() {
        return EmpNo;
    }

    public String getFacName() {
        return FacName;
    }


}
