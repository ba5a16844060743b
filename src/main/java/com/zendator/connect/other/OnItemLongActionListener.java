package com.zendator.connect.other;

import android.view.View;

/**
 * Long-click callback passing the item's position plus its message, link, title and description.
 */
public interface OnItemLongActionListener {
    // Interface method to be called on item long click
    void onItemAction(View view, int position, String type, String message, String link, String title, String desc);
}
