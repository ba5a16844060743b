/*
 * Holds pidno, stuName, batch, prgcode, college, collgID and collegeName as text, plus enrollno as
 * a long. Every field has a getter and a setter, and no constructor fills them, so the Strings
 * start as null and enrollno as 0.
 */
package com.zendator.connect.models;

public class StudentDetInfo {
    private String pidno;
    private String stuName;
    private String batch;
    private String prgcode;
    private String college;
    private String collgID;
    private String collegeName;
    /**
     * A long, so that ten-digit enrolment numbers such as 1,900,012,345 are kept exactly (a float
     * keeps whole numbers exactly only up to 16,777,216).
     */
    private long enrollno;

    public String getBatch() {
        return batch;
    }

    public String getCollege() {
        return college;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public String getCollgID() {
        return collgID;
    }

    /**
     * Returns 0 when setEnrollno was never called, since a long field defaults to zero.
     */
    public long getEnrollno() {
        return enrollno;
    }

    public String getPidno() {
        return pidno;
    }

    public String getPrgcode() {
        return prgcode;
    }

    public String getStuName() {
        return stuName;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public void setCollgID(String collgID) {
        this.collgID = collgID;
    }

    /**
     * Takes a long, so an int argument widens to it without loss.
     */
    public void setEnrollno(long enrollno) {
        this.enrollno = enrollno;
    }

    public void setPidno(String pidno) {
        this.pidno = pidno;
    }

    public void setPrgcode(String prgcode) {
        this.prgcode = prgcode;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }
}
