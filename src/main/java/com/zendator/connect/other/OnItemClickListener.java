package com.zendator.connect.other;

import android.view.View;

/**
 * Click callback passing the view and paymTitle, but no position.
 */
public interface OnItemClickListener {
    // Interface method to be called on item click
    void onItemClick(View view, String paymTitle);
}
