package com.zendator.connect.models;

import d.g.a.d.a;

import java.util.List;

/**
 * Passes type and the fee list unchanged to a. The raw List means element types are not checked
 * here.
 */
public class UniFeeSem_data extends a {
    public UniFeeSem_data(String type, List feeData) {
        super(type, feeData);
    }

}
