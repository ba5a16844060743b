package com.zendator.connect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Activity to manage document sharing related options.
 */
public class StaffShareMyDocActivity extends AppCompatActivity {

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
        Intent manageIntent = new Intent(this, DocManageActivity.class);
        startActivity(manageIntent);
    }

    /**
     * Support navigating to the parent activity
     */

    @Override
    public boolean onSupportNavigateUp() {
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
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Share My Doc");

        // Turn Images To Clicks //

        ImageView upload = findViewById(R.id.imageViewAcademic);
        ImageView manage = findViewById(R.id.imageViewAthletic);
        String imageurl="http://college.example/andr/homeicons/upload_doc.png";
        RequestCreator upIcon;
        upIcon=Picasso.with(this).load(imageurl);
        upIcon.fit();
        upIcon.into(upload);
        String imageurl2="http://college.example/andr/homeicons/manage_doc.png";
        RequestCreator manIcon;
        manIcon=Picasso.with(this).load(imageurl2);
        manIcon.fit();
        manIcon.into(manage);
        upload.setOnClickListener(v -> openUpload(v));
        manage.setOnClickListener(v -> openManage(v));
    }
}
