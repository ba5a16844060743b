/*
 * Carries one feedback submission as mutable fields: student and subject identifiers, teacher
 * details, a list of rating strings, two free-text answers and several int counters. Each field
 * has a getter and setter and no other logic. With no constructor declared, an instance starts
 * with every field null or 0 and is filled through the setters.
 */
package com.zendator.connect.models;

import java.util.ArrayList;

public class StudentFeedback {
    /**
     * The student name is read and written through getStuName and setStuName, not a getName pair.
     * FacName, NoPeriod and FacNo start with capitals, so their setters assign them without this.
     * because the lower-case parameters do not shadow them.
     */
    private String name,date,pidno,subjName,subjCode,teacher,prgname,semester,NoPeriod,FacName,FacNo,
            oneWell,oneImprove;
    /**
     * setFeedbackrating stores the caller's list itself and getFeedbackrating hands that same list
     * back, so a change made through either reference is seen by the other.
     */
    private ArrayList<String> feedbackrating;
    /**
     * server_response and ip are stored as given, with no parsing or checks.
     */
    private String server_response,ip;
    /**
     * The five counters have no range checks, so the setters accept negatives. getTotal, getTotal1
     * and getTotal2 return whatever was last stored; no sum is computed here.
     */
    private int resp,result,total,total1,total2;

    public String getDate() {
        return date;
    }

    public String getFacName() {
        return FacName;
    }

    public String getFacNo() {
        return FacNo;
    }

    public ArrayList<String> getFeedbackrating() {
        return feedbackrating;
    }

    public String getIp() {
        return ip;
    }

    public String getNoPeriod() {
        return NoPeriod;
    }

    public String getOneImprove() {
        return oneImprove;
    }

    public String getOneWell() {
        return oneWell;
    }

    public String getPidno() {
        return pidno;
    }

    public String getPrgname() {
        return prgname;
    }

    public int getResp() {
        return resp;
    }

    public int getResult() {
        return result;
    }

    public String getSemester() {
        return semester;
    }

    public String getServer_response() {
        return server_response;
    }

    public String getStuName() {
        return name;
    }

    public String getSubjCode() {
        return subjCode;
    }

    public String getSubjName() {
        return subjName;
    }

    public String getTeacher() {
        return teacher;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal1() {
        return total1;
    }

    public int getTotal2() {
        return total2;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFacName(String facName) {
        FacName = facName;
    }

    public void setFacNo(String facNo) {
        FacNo = facNo;
    }

    public void setFeedbackrating(ArrayList<String> feedbackrating) {
        this.feedbackrating = feedbackrating;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNoPeriod(String noPeriod) {
        NoPeriod = noPeriod;
    }

    public void setOneImprove(String oneImprove) {
        this.oneImprove = oneImprove;
    }

    public void setOneWell(String oneWell) {
        this.oneWell = oneWell;
    }

    public void setPidno(String pidno) {
        this.pidno = pidno;
    }

    public void setPrgname(String prgname) {
        this.prgname = prgname;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public void setServer_response(String server_response) {
        this.server_response = server_response;
    }

    public void setStuName(String name) {
        this.name = name;
    }

    public void setSubjCode(String subjCode) {
        this.subjCode = subjCode;
    }

    public void setSubjName(String subjName) {
        this.subjName = subjName;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal1(int total1) {
        this.total1 = total1;
    }

    public void setTotal2(int total2) {
        this.total2 = total2;
    }
}
