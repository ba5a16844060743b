/*
 * Holds one student document record with plain accessors, except that setting dateno reformats the
 * incoming timestamp before storing it. As a result, getDateno returns the display form rather
 * than the raw value.
 */
package com.zendator.connect.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentDocs {
    /**
     * The text fields read null and the two int fields read 0 until their setters run.
     */
    private String batch;
    private String dateno,description;
    private int aut_id;
    private int empno;
    private String code,filename;
    private String name;

    public StudentDocs() {

    }


    public int getAut_id() {
        return aut_id;
    }

    public String getBatch() {
        return batch;
    }

    public String getCode() {
        return code;
    }



    public String getDateno() {
        return dateno;
    }

    public String getDescription() {
        return description;
    }



    public int getEmpno() {
        return empno;
    }


    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }


    public void setAut_id(int aut_id) {
        this.aut_id = aut_id;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCode(String code) {
        this.code = code;
    }



    /**
     * The input must be fourteen digits in the order month, day, four-digit year, hour, minute,
     * second. The same formatter is then re-patterned to write day-month-year with dashes,
     * followed by a colon-separated time.
     */
    public void setDateno(String dateno) {
        SimpleDateFormat input=new SimpleDateFormat("MMddyyyyHHmmss");
        try {
            Date date=input.parse(dateno);
            input.applyPattern("dd-MM-yyyy HH:mm:ss");
            this.dateno=input.format(date);
        } catch (ParseException e) {
            // On a ParseException only a debug log line is written, and dateno keeps whatever it
            // held before, which is null if it was never set.
            Log.d("Exception",e.getLocalizedMessage());

        }

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmpno(int empno) {
        this.empno = empno;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setName(String name) {
        this.name = name;
    }


}
