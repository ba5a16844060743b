/*
 * Holds one fee receipt line as strings set once by the constructor; with no setters, the values
 * cannot change afterwards.
 */
package com.zendator.connect.models;

public class UniFeeDetails {
    private String pidno,rec_no,v_date,particular,amount,downloadReceiptLink,sem;

    /**
     * Note the order: sem comes before downloadReceiptLink, the reverse of the field list.
     * Swapping these two string arguments would still compile but store the values in the wrong
     * fields.
     */
    public UniFeeDetails(String pidno, String rec_no, String v_date, String particular, String amount, String sem, String downloadReceiptLink) {
        this.pidno = pidno;
        this.rec_no = rec_no;
        this.v_date = v_date;
        this.particular = particular;
        this.amount = amount;
        this.sem = sem;
        this.downloadReceiptLink = downloadReceiptLink;
    }

    public String getAmount() {
        return amount;
    }

    public String getDownloadReceiptLink() {
        return downloadReceiptLink;
    }

    public String getParticular() {
        return particular;
    }

    public String getPidno() {
        return pidno;
    }

    public String getRec_no() {
        return rec_no;
    }

    public String getSem() {
        return sem;
    }

    public String getV_date() {
        return v_date;
    }

}
