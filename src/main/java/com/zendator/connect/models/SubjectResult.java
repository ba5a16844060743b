/*
 * Holds one subject result row as four strings. The constructor takes name, subject name, result
 * and semester in that order, and the setters may replace any of them later.
 */
package com.zendator.connect.models;

public class SubjectResult {
    private String name,subname,subresult,sem;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public SubjectResult(String name, String subname, String subresult, String sem) {
        this.name = name;
        this.subname = subname;
        this.subresult = subresult;
        this.sem = sem;
    }

    public String getName() {
        return name;
    }

    public String getSem() {
        return sem;
    }

    public String getSubname() {
        return subname;
    }

    public String getSubresult() {
        return subresult;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSem(String sem) {
        this.sem = sem;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public void setSubresult(String subresult) {
        this.subresult = subresult;
    }
}
