/*
 * Holds a staff profile as plain data: contact and identity fields, CollName, pass_year,
 * expertise, teach_exp, projects, degree, univ_board, profcareerhist, publications,
 * publishconfpro, researchprofile, other, NatOfAppName and the Sex and Marital fields. Each field
 * has one getter and one setter, and nothing else reads or changes them. pass_year is the only
 * numeric field; it starts at 0 and every other field starts as null.
 */
package com.zendator.connect.models;

public class StaffProfile {
    private String empid;
    private String department;
    private String email;
    private String phone;
    private String designation;
    private String empname;
    private String empimage;
    /**
     * Starts with a capital letter, like NatOfAppName, Sex and Marital; their setters assign
     * without this because the parameters start in lower case.
     */
    private String CollName;
    /**
     * An int, so a profile whose year was never set reports 0 rather than null.
     */
    private int pass_year;
    private String expertise;
    private String teach_exp;
    private String projects;
    private String degree;
    private String univ_board;
    private String profcareerhist;
    private String publications;
    private String publishconfpro;
    private String researchprofile;
    /**
     * Reached through getOtherData and setOtherData, so the field name differs from the accessor
     * names; code matching by field name sees other, code using the accessors sees otherData.
     */
    private String other;
    private String NatOfAppName;
    private String Sex;
    private String Marital;

    public String getCollName() {
        return CollName;
    }

    public String getDegree() {
        return degree;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmail() {
        return email;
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

    public String getExpertise() {
        return expertise;
    }

    public String getMarital() {
        return Marital;
    }

    public String getNatOfAppName() {
        return NatOfAppName;
    }

    /**
     * Returns the field other.
     */
    public String getOtherData() {
        return other;
    }

    public int getPass_year() {
        return pass_year;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfcareerhist() {
        return profcareerhist;
    }

    public String getProjects() {
        return projects;
    }

    public String getPublications() {
        return publications;
    }

    public String getPublishconfpro() {
        return publishconfpro;
    }

    public String getResearchprofile() {
        return researchprofile;
    }

    public String getSex() {
        return Sex;
    }

    public String getTeach_exp() {
        return teach_exp;
    }

    public String getUniv_board() {
        return univ_board;
    }

    public void setCollName(String collName) {
        CollName = collName;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public void setMarital(String marital) {
        Marital = marital;
    }

    public void setNatOfAppName(String natOfAppName) {
        NatOfAppName = natOfAppName;
    }

    /**
     * Stores into the field other.
     */
    public void setOtherData(String otherData) {
        this.other = otherData;
    }

    public void setPass_year(int pass_year) {
        this.pass_year = pass_year;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfcareerhist(String profcareerhist) {
        this.profcareerhist = profcareerhist;
    }

    public void setProjects(String projects) {
        this.projects = projects;
    }

    public void setPublications(String publications) {
        this.publications = publications;
    }

    public void setPublishconfpro(String publishconfpro) {
        this.publishconfpro = publishconfpro;
    }

    public void setResearchprofile(String researchprofile) {
        this.researchprofile = researchprofile;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setTeach_exp(String teach_exp) {
        this.teach_exp = teach_exp;
    }

    public void setUniv_board(String univ_board) {
        this.univ_board = univ_board;
    }

}
