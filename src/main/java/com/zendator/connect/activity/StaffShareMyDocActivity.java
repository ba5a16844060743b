package com.zendator.connect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

import d.f.a.t;
import d.f.a.x;

/**
 * Activity to manage document sharing related options.
 */
public class StaffShareMyDocActivity extends e_2 {

    /**
     * Open the document upload activity
     *
     * @param v The view that was clicked.
     */

    private void openUpload(View v){
        Intent uploadIntent = new Intent(this, DocUploadActivity.class);
        startActivity(uploadIntent);
    }

    /**
     * Open the document manage activity
     *
     * @param v The view that was clicked.
     */


    private void openManage(View v){
        Intent uploadIntent = new Intent(this, DocManageActivity.class);
        startActivity(uploadIntent);
    }

    /**
     * Support navigating to the parent activity
     */

    @Override
    public boolean N() {
        onBackPressed();
        return true;
    }


    /**
     * On Create Lifecycle method
     *
     * @param savedInstanceState The saved instance state object of this
     *                           Activity. This is used to restore the activity to its previous state
     *                           when it is started again after being destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_sharemydoc);

        //Setup Interface //

        Toolbar toolbar = findViewById(R.id.toolbar);
        P(toolbar);
        H().u(R.drawable.homeupindicator);
        H().s(true);
        toolbar.setTitleTextColor(Color.WHITE);
        H().x("Share My Doc");

        // Turn Images To Clicks //

        ImageView upload = findViewById(R.id.imageViewAcademic);
        ImageView manage = findViewById(R.id.imageViewAthletic);
        String imageurl="http://college.example/andr/homeicons/upload_doc.png";
        x upIcon;
        upIcon=t.q(this).l(imageurl);
        upIcon.f();
        upIcon.h(upload);
        String imageurl2="http://college.example/andr/homeicons/manage_doc.png";
        x manIcon;
        manIcon=t.q(this).l(imageurl2);
        manIcon.f();
        manIcon.h(manage);
        upload.setOnClickListener(v -> openUpload(v));
        manage.setOnClickListener(v -> openManage(v));
    }
}
