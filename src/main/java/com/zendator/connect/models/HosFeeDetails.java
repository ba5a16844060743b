/*
 * Holds one fee entry: pidno, rec_no, v_date, particular, amount, sem and a receipt download link,
 * all as text. The values are set once by the constructor and read only through getters.
 */
package com.zendator.connect.models;

public class HosFeeDetails {



    private String pidno;
    private String rec_no;
    private String v_date;
    private String particular;
    private String amount;
    private String sem;
    private String downloadReceiptLink;

    /**
     * All seven parameters are Strings, so arguments passed in the wrong order still compile; they
     * must follow the declared order.
     */
    public HosFeeDetails(String pidno, String rec_no, String v_date, String particular, String amount,String sem,String downloadReceiptLink) {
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
