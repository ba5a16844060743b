/*
 * Guest landing screen. The toolbar shows the app name and icon, two image buttons lead to student
 * login or staff login, and five icons open the university's social media pages through
 * ACTION_VIEW intents. Each click listener set in onCreate forwards to one private handler.
 */
package com.zendator.connect.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

public class GuestActivity extends AppCompatActivity {

    // Opens the page in the Facebook app when it is installed and enabled, else in the browser.
    private void openFacebook(View view) {

        // getApplicationInfo throws NameNotFoundException when the Facebook app is absent, which
        // leaves the web URL in place. The fb scheme link wraps the same web URL, so the app opens
        // the same page.
        PackageManager packageManager = getPackageManager();
        final String yourFacebookPageID="university.campus";
        final String urlFb = "https://www.facebook.com/"+yourFacebookPageID+"/";
        Uri uri = Uri.parse(urlFb);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + urlFb);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Opens whichever URI was chosen above: the app link or the plain web URL.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * This handler and the next three send a plain https link; the system picks the app or browser
     * that handles it.
     */
    private void openInstagram(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/university_edu/"));
        startActivity(intent);
    }

    private void openTwitter(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://twitter.com/university_edu"));
        startActivity(intent);
    }


    private void openLinkedIn(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.linkedin.com/company/university-edu/"));
        startActivity(intent);
    }

    private void openYouTube(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/connectuniversity"));
        startActivity(intent);
    }


    private void openLoginScreen(View view) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // SINGLE_TOP reuses a login activity already at the top of the task instead of stacking
        // another. The guest screen stays underneath, so Back returns to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    private void openStaffLogin(View view) {
        Intent intent = new Intent(getApplicationContext(), StaffPreLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The guest screen is finished before staff login starts, so Back from staff login does
        // not come back here.
        finish();
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        getSupportActionBar().setTitle("University Connect");
        // The app icon takes the navigation slot; no navigation listener is set for it here.
        toolbar.setNavigationIcon(R.drawable.app_smallico);

        ImageView loginImageBtn=findViewById(R.id.imagebtn1);
        ImageView staffLoginImageBtn=findViewById(R.id.imagebtn2);

        ImageView fbiconBtn=findViewById(R.id.fbicon);
        ImageView instaiconBtn=findViewById(R.id.instaicon);
        ImageView twittericonBtn=findViewById(R.id.twittericon);
        ImageView linkedinBtn=findViewById(R.id.linkedinicon);
        ImageView ytBtn=findViewById(R.id.yticon);

        // Each lambda passes the clicked view, which the handlers accept but do not use.
        fbiconBtn.setOnClickListener(v -> openFacebook(v));
        instaiconBtn.setOnClickListener(v -> openInstagram(v));
        twittericonBtn.setOnClickListener(v -> openTwitter(v));
        linkedinBtn.setOnClickListener(v -> openLinkedIn(v));
        ytBtn.setOnClickListener(v -> openYouTube(v));
        loginImageBtn.setOnClickListener(v -> openLoginScreen(v));
        staffLoginImageBtn.setOnClickListener(v -> openStaffLogin(v));
    }
}
