/*
 * Shows a one-button alert with the given title and message, built and displayed in a single call.
 */
package com.zendator.connect.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendator.connect.R;

public class DialogHelper {
    public void show(Context context, String title, String message, Boolean success) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // A null success leaves the dialog without an icon; true picks the success drawable and
        // false the fail one.
        if (success != null)
            alertDialog.setIcon(success ? R.drawable.success : R.drawable.fail);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }
}
