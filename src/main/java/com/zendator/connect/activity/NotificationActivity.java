/*
 * Shows the activity_notification layout and nothing more; no data is loaded and no views are
 * wired.
 */
package com.zendator.connect.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendator.connect.R;

public class NotificationActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
