package com.zendator.connect.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * Passes type and the fee list unchanged to ExpandableGroup. The raw List means element types are not checked
 * here.
 */
public class UniFeeSem_data extends ExpandableGroup {
    public UniFeeSem_data(String type, List feeData) {
        super(type, feeData);
    }

}
