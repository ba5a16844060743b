package com.zendator.connect.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * items is a raw List, so its element type is not checked.
 */
public class HosFeeSem_data extends ExpandableGroup {

    /**
     * Constructor.
     *
     * @param header The header for the sliding list item.
     * @param items  The items of this group.
     */
    public HosFeeSem_data(String header, List items) {
        super(header, items);
    }
}
