package com.zendator.connect.other;

import android.view.View;

/**
 * Click callback with the item's position, a type, and the message title and description.
 */
public interface OnItemActionListener {
    // Interface method to be called on item click
    void onItemAction(View view, int position, String type, String msgtitle, String msgdesc);
}
