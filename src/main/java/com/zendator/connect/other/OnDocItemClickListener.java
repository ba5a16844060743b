/*
 * Callback for a tapped document row, passing its view, position and strings.
 */
package com.zendator.connect.other;

import android.view.View;

public interface OnDocItemClickListener {
    void onItemSelected(View view, int position, String name, String dl_link, String token_type, String empno);
}
