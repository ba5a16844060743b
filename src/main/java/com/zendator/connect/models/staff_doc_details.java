/*
 * Holds one staff document entry as string fields. aut_id is a string here, though it is an int in
 * the student document record.
 */
package com.zendator.connect.models;

public class staff_doc_details {
    private String batch,code,filename,aut_id;

    public staff_doc_details() {
    }



    public String getAut_id() {
        return aut_id;
    }

    public String getBatch() {
        return batch;
    }

    /**
     * The code field is reached only through getDownloadCode and setDownloadCode.
     */
    public String getDownloadCode() {
        return code;
    }


    public String getFilename() {
        return filename;
    }



    public void setAut_id(String aut_id) {
        this.aut_id = aut_id;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setDownloadCode(String code) {
        this.code = code;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }


}
