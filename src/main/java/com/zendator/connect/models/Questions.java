/*
 * Holds one question entry: pidno, first_name, deg_recd, qid, question, anstype, fac_no and
 * fac_name. All eight are Strings set once by the constructor and read through getters; there are
 * no setters.
 */
package com.zendator.connect.models;

public class Questions {
    private String pidno;
    private String first_name;
    private String deg_recd;
    private String qid;
    private String question;
    private String anstype;
    private String fac_no;
    private String fac_name;

    /**
     * Every parameter is a String, so callers must keep the declared order; swapped arguments
     * compile silently.
     */
    public Questions(String pidno, String first_name, String deg_recd, String qid, String question, String anstype, String fac_no,String fac_name) {
        this.pidno = pidno;
        this.first_name = first_name;
        this.deg_recd = deg_recd;
        this.qid = qid;
        this.question = question;
        this.anstype = anstype;
        this.fac_no = fac_no;
        this.fac_name = fac_name;
    }

    public String getAnstype() {
        return anstype;
    }

    public String getDeg_recd() {
        return deg_recd;
    }

    public String getFac_name() {
        return fac_name;
    }

    public String getFac_no() {
        return fac_no;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getPidno() {
        return pidno;
    }

    public String getQid() {
        return qid;
    }

    public String getQuestion() {
        return question;
    }
}
