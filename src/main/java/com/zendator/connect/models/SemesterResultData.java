package com.zendator.connect.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * handleResults passes SubjectResult items, and the last two hold the SGPA and CGPA.
 */
public class SemesterResultData extends ExpandableGroup {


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
