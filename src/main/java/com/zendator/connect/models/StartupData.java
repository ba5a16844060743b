/*
 * Holds five counts as text: count_prog, count_batch, count_class, count_bulk and count_notify,
 * each with a getter and setter. Because they are Strings, callers must parse them before doing
 * any arithmetic, and unset counts are null rather than 0.
 */
package com.zendator.connect.models;

public class StartupData {
    private String count_prog;
    private String count_batch;
    private String count_class;
    private String count_bulk;

    public String getCount_notify() {
        return count_notify;
    }

    public void setCount_notify(String count_notify) {
        this.count_notify = count_notify;
    }

    /**
     * Declared after its accessors; the position of a field inside a class does not affect its use
     * from methods.
     */
    private String count_notify;


    public String getCount_batch() {
        return count_batch;
    }

    public String getCount_bulk() {
        return count_bulk;
    }

    public String getCount_class() {
        return count_class;
    }

    public String getCount_prog() {
        return count_prog;
    }

    public void setCount_batch(String count_batch) {
        this.count_batch = count_batch;
    }

    public void setCount_bulk(String count_bulk) {
        this.count_bulk = count_bulk;
    }

    public void setCount_class(String count_class) {
        this.count_class = count_class;
    }

    public void setCount_prog(String count_prog) {
        this.count_prog = count_prog;
    }

}
