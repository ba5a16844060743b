/*
 * Application hook that, on the app's first launch, writes five notification counters as zero into
 * the private StartupPref preferences and marks them as written.
 */
package com.zendator.connect.other;

import android.app.Application;
import android.content.SharedPreferences;

public class Startup extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        int bulkcount = 0,batchcount = 0,progcount = 0,notifycount = 0,classcount = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("StartupPref",
                MODE_PRIVATE);
        Boolean firstrun = sharedPreferences.getBoolean("firstrun",false);
        // firstrun reads false until this block stores true. The zeroes are therefore written only
        // once, and later launches keep whatever counter values have been stored since.
        if(!firstrun){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("count_bulk_current",bulkcount);
            editor.putInt("count_batch_current",batchcount);
            editor.putInt("count_prog_current",progcount);
            editor.putInt("count_notify_current",notifycount);
            editor.putInt("count_class_current",classcount);
            editor.putBoolean("firstrun",true);
            editor.apply();
        }
    }
}
