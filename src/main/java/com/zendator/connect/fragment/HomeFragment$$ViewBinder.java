/*
 * Declares an empty public class with no fields or methods.
 */
package com.zendator.connect.fragment;

public class HomeFragment$$ViewBinder {
}
