package com.zendator.connect.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.w;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.c_2;
import com.daimajia.slider.library.a.b_2;
import com.daimajia.slider.library.g.a;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.activity.CalendarActivity;
import com.zendator.connect.activity.DownloadFormsWebViewActivity;
import com.zendator.connect.activity.HosFeeActivity;
import com.zendator.connect.activity.LoginActivity;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.activity.UniFeeActivity;
import com.zendator.connect.models.Download;
import com.zendator.connect.models.HomeSliderData;
import com.zendator.connect.other.DefaultSliderItemView;
import com.zendator.connect.other.HomeSliderApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.services.FaqsDownloadService;

import d.f.a.t;
import d.f.a.x;

import j.m;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements a.e_2, c_2.h_2{

    SliderLayout slider;
    public SharedPreferences prefs;
    Animation badgeAnimation;
    SessionManager connectivityChecker;

    @BindView(R.id.progress_text) TextView mProgressText;

    BroadcastReceiver badgeReceiver;
    public static String[][] sliderData;
    public Map<String, List<String>> sliderItems= new HashMap<>();

    public HomeFragment() {

        // Download progress receiver; created but never kept or registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("message_progress")) {

                    Download download = intent.getParcelableExtra("download");
                    ProgressBar mprogress = V().findViewById(R.id.progress);
                    mprogress.setProgress(download.getProgress());
                    if (download.getProgress() == 100) {

                        mProgressText.setText("File Download Complete");

                    } else {

                        mProgressText.setText(String.format("Downloaded (%d/%d) MB", download.getCurrentFileSize(), download.getTotalFileSize()));

                    }
                }
            }
        };

        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    if ("True".equals(intent.getStringExtra("NewBadge"))){
                        final TextView badgeText = l().findViewById(R.id.badge_notification);
                        badgeText.setVisibility(View.VISIBLE);
                        badgeAnimation = AnimationUtils.loadAnimation(u(), R.anim.bounce);
                        badgeText.startAnimation(badgeAnimation);
                        SharedPreferences.Editor prefsEditor = l().getSharedPreferences("StartupPref", Context.MODE_PRIVATE).edit();
                        prefsEditor.putBoolean("NewBadge", true);
                        prefsEditor.apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }


    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        if (s() != null){
            s().getString("param1");
            s().getString("param2");
        }
    }

    @Override
    public View u0(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void P0(final View rootView, Bundle savedInstanceState) {

        final SwipeRefreshLayout mSwipeRefreshLayout = l().findViewById(R.id.swipeToRefresh);
        try {
            Log.d("SRL", "handleInfoResponse: i WAS HERE in mSwipeRefreshLayout");
            mSwipeRefreshLayout.setColorSchemeResources(R.color.spinnerbacktint1);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.j_2() {
                @Override
                public void a() {
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                    ProgressBar progressBar = rootView.findViewById(R.id.progressbar);
                                    //Change Titlebar
                                    SpannableString homeTitlte = new SpannableString("Home");
                                    homeTitlte.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ((androidx.appcompat.app.e_2) l()).H().x(homeTitlte);
                                    NavigationView navigationView = l().findViewById(R.id.nav_view);
                                    navigationView.getMenu().getItem(0).setChecked(true);
                                    MainActivity.selectedTab = 0;
                                    MainActivity.currentTag = "home";
                                    final Fragment fragment;
                                    fragment = new HomeFragment();
                                    w ft = l().x().l();
                                    ft.n(android.R.anim.fade_in,
                                            android.R.anim.fade_out);
                                    ft.l(R.id.frame_home, fragment);
                                    ft.f();
                                    Log.d("SRLS", "handleInfoResponse: i WAS HERE in mSwipeRefreshLayout");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 100);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            mSwipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            mSwipeRefreshLayout.setRefreshing(false);
            Log.d("HomeFragment", "onViewCreated Swipe Refresh: " + e);
        }
        //Firebase Notification Badge Schema
        final TextView badgeText = V().findViewById(R.id.badge_notification);
        badgeText.setVisibility(View.INVISIBLE);
        prefs = l().getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
        boolean newbadge = prefs.getBoolean("NewBadge", false);
        Log.d("Test4", "handleInfoResponse: i WAS HERE in onviewcreated");
        if (newbadge){
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    badgeText.setVisibility(View.VISIBLE);
                    badgeAnimation = AnimationUtils.loadAnimation(u(), R.anim.bounce);
                    badgeText.startAnimation(badgeAnimation);
                }
            }, 1000);
        } else {
            prefs = l().getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
            boolean firstsetup = prefs.getBoolean("FirstRunBadge", false);
            if (!firstsetup) {
                android.os.Handler handler1 = new android.os.Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        badgeText.setVisibility(View.VISIBLE);
                        badgeAnimation = AnimationUtils.loadAnimation(u(), R.anim.bounce);
                        badgeText.startAnimation(badgeAnimation);
                        prefs = HomeFragment.this.l().getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("FirstRunBadge", true);
                        edit.apply();
                    }
                }, 1000);
            }
        }

        final ProgressBar progressBar = rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        //Slider Start
        loadSliderData();
        //Slider End
        progressBar.setVisibility(View.GONE);
        final ImageView imagebtn1 = rootView.findViewById(R.id.imagebtn1);
        final ImageView imagebtn2 = rootView.findViewById(R.id.imagebtn2);
        final ImageView imagebtn3 = rootView.findViewById(R.id.imagebtn3);
        final ImageView imagebtn4 = rootView.findViewById(R.id.imagebtn4);
        final ImageView imagebtn5 = rootView.findViewById(R.id.imagebtn5);
        final ImageView imagebtn6 = rootView.findViewById(R.id.imagebtn6);
        final ImageView imagebtn7 = rootView.findViewById(R.id.imagebtn7);
        final ImageView imagebtn8 = rootView.findViewById(R.id.imagebtn8);
        final ImageView imagebtn9 = rootView.findViewById(R.id.imagebtn9);
        final ImageView fb = rootView.findViewById(R.id.fbicon);
        final ImageView insta = rootView.findViewById(R.id.instaicon);
        final ImageView twitter = rootView.findViewById(R.id.twittericon);
        final ImageView linkedin = rootView.findViewById(R.id.linkedinicon);
        final ImageView yt = rootView.findViewById(R.id.yticon);

        x creator = t.q(l()).l("file:///android_asset/images/results.png");
        creator.f();
        creator.h(imagebtn1);

        x creator2 = t.q(l()).l("file:///android_asset/images/notices.png");
        creator2.f();
        creator2.h(imagebtn2);

        x creator3 = t.q(l()).l("file:///android_asset/images/syllabus.png");
        creator3.f();
        creator3.h(imagebtn3);

        x creator4 = t.q(l()).l("file:///android_asset/images/timetable.png");
        creator4.f();
        creator4.h(imagebtn4);

        x creator5 = t.q(l()).l("file:///android_asset/images/univ_fee.png");
        creator5.f();
        creator5.h(imagebtn5);

        x creator6 = t.q(l()).l("file:///android_asset/images/calendar.png");
        creator6.f();
        creator6.h(imagebtn6);

        x creator7 = t.q(l()).l("file:///android_asset/images/hostel_fee.png");
        creator7.f();
        creator7.h(imagebtn7);

        x creator8 = t.q(l()).l("file:///android_asset/images/map.png");
        creator8.f();
        creator8.h(imagebtn8);

        x creator9 = t.q(l()).l("file:///android_asset/images/forms.png");
        creator9.f();
        creator9.h(imagebtn9);

        x creator10 = t.q(l()).l("file:///android_asset/images/facebookicon.png");
        creator10.f();
        creator10.h(fb);

        x creator11 = t.q(l()).l("file:///android_asset/images/instagramicon.png");
        creator11.f();
        creator11.h(insta);

        x creator12 = t.q(l()).l("file:///android_asset/images/twittericon.png");
        creator12.f();
        creator12.h(twitter);

        x creator13 = t.q(l()).l("file:///android_asset/images/linkedinicon.png");
        creator13.f();
        creator13.h(linkedin);

        x creator14 = t.q(l()).l("file:///android_asset/images/youtubeicon.png");
        creator14.f();
        creator14.h(yt);

        imagebtn1.setOnClickListener(v -> openResults(v));
        imagebtn2.setOnClickListener(v -> openNotices(v));
        imagebtn3.setOnClickListener(v -> openSyllabus(v));
        imagebtn4.setOnClickListener(v -> openTimetable(v));
        imagebtn5.setOnClickListener(v -> openUniversityFee(v));
        imagebtn6.setOnClickListener(v -> openCalendar(v));
        imagebtn7.setOnClickListener(v -> openHostelFee(v));
        imagebtn9.setOnClickListener(v -> openDownloadForms(v));
        fb.setOnClickListener(v -> openFacebook(v));
        insta.setOnClickListener(v -> openInstagram(v));
        twitter.setOnClickListener(v -> openTwitter(v));
        linkedin.setOnClickListener(v -> openLinkedIn(v));
        yt.setOnClickListener(v -> openYouTube(v));

        //Hide Progress Bar and Text
        TextView mProgressText = V().findViewById(R.id.progress_text);
        mProgressText.setVisibility(View.GONE);
        ProgressBar mProgressBar = V().findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        LayoutInflater layoutInflater = D();
        View promptView = layoutInflater.inflate(R.layout.startup_subscribe_dialog, null);

// -------- Dialog Custom Settings
        d_2.a alertDialogBuilder =
                new d_2.a(l());
        alertDialogBuilder.m(promptView);
        alertDialogBuilder.d(false);
        final d_2 alertDialog = alertDialogBuilder.a();

        //Dialog Button
        Button okBtn = promptView.findViewById(R.id.subscribe_ok_btn);
        //Dialog Button Action
        okBtn.setOnClickListener(view -> alertDialog.hide());

        //Firebase Notification Subscription Service
        try {
            Log.d("Test", "handleInfoResponse: i WAS HERE in try");
            prefs = l().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            String username = prefs.getString("username", null).trim();
            com.google.firebase.messaging.a.a().b("global");
            username = username.substring(0, username.length() - 3).toLowerCase();
            com.google.firebase.messaging.a.a().b(username);
            String batchyear = username.substring( 2).toLowerCase();
            com.google.firebase.messaging.a.a().b(batchyear);
            String courseclass = username.substring(0, 2).toLowerCase();
            com.google.firebase.messaging.a.a().b(courseclass);
        }catch (Exception e){
            Log.d("Firebase", "Firebase Notification Exception");
        }
    }

    @Override
    public void y0() {
        super.y0();
    }

    @Override
    public void L0() {
        super.L0();
    }

    @Override
    public void N0() {
        super.N0();
        c.n.a.a.b(l()).c(badgeReceiver,
                new IntentFilter("NewBadge"));
    }

    @Override
    public void O0() {
        try {
            c.n.a.a.b(l()).e(badgeReceiver);
            final SliderLayout slider = l().findViewById(R.id.slider);
            slider.n();
        }catch (Exception e){
            Log.d("HomeFragment", "onStop: " + "Exception Caught- " + e);
        }
        super.O0();
    }

    @Override
    public void K0(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startFaqsDownload();
            }
            else {
                Snackbar mySnackbar;
                View viewParent = V().findViewById(R.id.layoutfirst);
                CharSequence errorMessage = "Permission Denied, Please allow to proceed !";
                mySnackbar = Snackbar.v(viewParent, errorMessage, Snackbar.LENGTH_LONG);
                mySnackbar.r();
                requestStoragePermission(1);
            }
        }
    }

    private void onSliderError(Throwable t) {
        try {
            final ProgressBar progressBar = V().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);
            if (t instanceof d.e.a.b.c_2) {
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar mySnackbar;
                View viewParent = V();
                CharSequence errorMessage = "Too slow or No Internet Connection Detected.";
                mySnackbar = Snackbar.v(viewParent, errorMessage, Snackbar.LENGTH_LONG);
                mySnackbar.r();
            }
            if (t.getMessage().contains("Unauthorized")) {
                Toast.makeText(l(), "Session Timed Out...(Home Slider)", Toast.LENGTH_SHORT).show();
                LoginActivity.currentAccessToken = null;
                connectivityChecker.logout();
            }else if (t.getMessage().contains("denied")){
                Toast.makeText(l(), "Access Denied...(Home Slider)", Toast.LENGTH_SHORT).show();
                LoginActivity.currentAccessToken = null;
                connectivityChecker.logout();
            }
        } catch (Exception e){
        }
    }

    private void onSliderDataLoaded(List<HomeSliderData> sliderDataList) {

        sliderData = new String[sliderDataList.size()][4];
        for (int i= 0; i<sliderDataList.size();i++){

            sliderData[i][0]= sliderDataList.get(i).getImage_id();
            sliderData[i][1]= sliderDataList.get(i).getImage_name();
            sliderData[i][2]= sliderDataList.get(i).getImage_url();
            sliderData[i][3]= sliderDataList.get(i).getResource_redirect();
        }

        for(int i=0; i<sliderDataList.size();i++){
            addSliderItem(sliderData[i][1], sliderData[i][0], sliderData[i][2], sliderData[i][3]);
            String item = sliderData[i][0];
        }

        connectivityChecker = new SessionManager(u());
        if (connectivityChecker.isLoggedIn()) {
            try {
                slider = l().findViewById(R.id.slider);
                slider.n();
            }catch (Exception e){
                Log.d("HomeFragment", "handleResponse: " + "Slider Layout findview exception-" + e);
            }
            slider.h();
            for (Map.Entry<String, List<String>> item : sliderItems.entrySet()) {

                DefaultSliderItemView sliderView = new DefaultSliderItemView(l());

                String KeyName = item.getKey();
                List<String> values = item.getValue();
                sliderView.d(KeyName);

                sliderView.m(values.get(1));
                sliderView.q(a.f_2.Fit);
                sliderView.p(HomeFragment.this);

                sliderView.c(new Bundle());
                sliderView.e().putString("extra", KeyName);
                slider.d(sliderView);
            }
            final ProgressBar progressBar = V().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);


            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    slider.l();
                }
            }, 3000);

            //Slider Layout Property-----------------------------------------------------------------------------------

            slider.setPresetTransformer(SliderLayout.g_2.DepthPage);
            slider.setPresetIndicator(SliderLayout.f_2.Center_Bottom);
            slider.setCustomAnimation(new b_2());
            slider.setDuration(3000);
            slider.c(HomeFragment.this);    //<-- Set to listen to the Slider Change event
            //---------------------------------------------------------------------------------------------------------
        }

    }

    @Override
    public void m(int i) {
        Log.d("Slider", "Page Changed: " + i);
    }

    @Override
    public void f(int position, float offset, int offsetPixels) {
    }

    @Override
    public void i(int i) {
    }

    @Override
    public void d(a slider) {
        String currentUrl = this.slider.getCurrentSlider().k();
        for (Map.Entry<String, List<String>> item : sliderItems.entrySet()) {
            List<String> values = item.getValue();
            if (values.get(1) == currentUrl) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(values.get(2)));
                I1(intent);
            }
        }
    }

    public void addSliderItem(String imageName, String imageId, String imageUrl, String resourceRedirect) {
        List<String> temp = new ArrayList<>();
        temp.add(imageId);
        temp.add(imageUrl);
        temp.add(resourceRedirect);
        sliderItems.put(imageName , temp);
    }

    public void loadSliderData() {

        ProgressBar progressBar = V().findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        g.x.b_2 httpclient = new g.x.b_2();
        httpclient.a(new d.e.a.b.a(l()));
        g.x okhttpclient = httpclient.b();
        e.a.k.a mCompositeDisposable = new e.a.k.a();

        m.b_2 builder = new m.b_2();
        builder.c("http://www.university.example/andr/json/");
        builder.g(okhttpclient);
        builder.a(d.c.a.a.a.g_2.d());
        builder.b(j.p.a.a.d());
        m retrofit = builder.e();

        HomeSliderApi homeSliderApi = retrofit.d(HomeSliderApi.class);
        mCompositeDisposable.d(homeSliderApi.getHomeSliderData()
                .d(e.a.j.b.a.a())
                .k(e.a.p.a.b())
                .h(p -> onSliderDataLoaded(p), t -> onSliderError(t))
        );
    }

    //Code for Opening Others--------------------------------------------------------------------------------------------
    private void openResults(View v) {
        NavigationView navigationView = l().findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(2).setActionView(null);
        SpannableString resultsTitle = new SpannableString("Results");
        resultsTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((androidx.appcompat.app.e_2) l()).H().x(resultsTitle);
        navigationView.getMenu().getItem(2).setChecked(true);
        MainActivity.selectedTab = 2;
        MainActivity.currentTag = "movies";
        final Fragment fragment;
        fragment = new ResultFragment();
        w ft = l().x().l();
        ft.n(android.R.anim.fade_in,
                android.R.anim.fade_out);
        ft.m(R.id.frame, fragment, "movies");
        ft.g();
    }

    private void openNotices(View v) {
        MainActivity mainActivity = (MainActivity) l();
        mainActivity.saveSeenCounts();
        NavigationView navigationView = l().findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(3).setActionView(null);
        SpannableString resultsTitle = new SpannableString("Notices");
        resultsTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((androidx.appcompat.app.e_2) l()).H().x(resultsTitle);
        navigationView.getMenu().getItem(3).setChecked(true);
        MainActivity.selectedTab = 3;
        MainActivity.currentTag = "notifications";
        final Fragment fragment;
        fragment = new NotificationsFragment();
        w ft = l().x().l();
        ft.n(android.R.anim.fade_in,
                android.R.anim.fade_out);
        ft.m(R.id.frame, fragment, "notifications");
        ft.g();
    }

    private void openSyllabus(View v) {
        String username = prefs.getString("username", null).trim();
        username = username.substring(2);
        username = username.substring(0, username.length() - 3);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://university.example/syllabus/" + username +".pdf"), "application/pdf");
        I1(intent);
    }

    private void openTimetable(View v) {
        String username = prefs.getString("username", null).trim();
        username = username.substring(0, username.length() - 3);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://university.example/andr/timetable/"+ username +".pdf" ));
        I1(intent);
    }

    private void openUniversityFee(View v) {
        Intent openFee = new Intent(l(), UniFeeActivity.class);
        I1(openFee);
    }

    private void openCalendar(View v) {
        Intent openCal = new Intent(l(), CalendarActivity.class);
        I1(openCal);
    }

    private void openHostelFee(View v) {
        Intent openHFee = new Intent(l(), HosFeeActivity.class);
        I1(openHFee);
    }

    private void openDownloadForms(View v) {
        Intent wIntent = new Intent(l(), DownloadFormsWebViewActivity.class);
        wIntent.putExtra("Uri", "https://university-portal.example/connectmanager/downloadforms.html");
        wIntent.putExtra("ViewTitle", "Download Forms");
        I1(wIntent);
    }

    private void openFacebook(View v) {
        PackageManager packageManager = l().getPackageManager();
        Uri facebookUrl = Uri.parse("https://www.facebook.com/example.university/");
        try {
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                facebookUrl = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/example.university/");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed; the web page is opened instead
        }
        Intent download = new Intent(Intent.ACTION_VIEW, facebookUrl);
        I1(download);
    }

    private void openInstagram(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/example_university/"));
        I1(intent);
    }

    private void openTwitter(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://twitter.com/example_university"));
        I1(intent);
    }

    private void openLinkedIn(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.linkedin.com/company/example-university/"));
        I1(intent);
    }

    private void openYouTube(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/exampleuniversity"));
        I1(intent);
    }

    private void startFaqsDownload(){
        ProgressBar mprogress = V().findViewById(R.id.progress);
        Intent startDownload = new Intent(l(), FaqsDownloadService.class);
        l().startService(startDownload);
        mprogress.setVisibility(View.VISIBLE);
    }

    private void requestStoragePermission(int requestCode){

        if(requestCode == 1){
            p1(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
