package com.zendator.connect.models;

import d.g.a.d.a;

import java.util.List;

/**
 * handleResults passes SubjectResult items, and the last two hold the SGPA and CGPA.
 */
public class SemesterResultData extends a {


    /**
     * Constructor.
     *
     * @param header The header for the sliding list item.
     * @param items  The subject results of this semester.
     */
    public SemesterResultData(String header, List items) {
        super(header, items);
    }
}
