/*
 * Home screen fragment that shows a server-fed image slider, a grid of image buttons, social link
 * icons and a notification badge, and subscribes the logged-in user to push topics. onViewCreated
 * drives setup: it wires pull-to-refresh, restores badge state from the StartupPref preferences,
 * loads bundled images, attaches click handlers and calls loadSliderData. loadSliderData runs a
 * Retrofit/RxJava request off the main thread and delivers the result on the main thread to
 * onSliderDataLoaded, which fills sliderItems and builds the slides, or to onSliderError, which
 * may log the user out. badgeReceiver is registered in onStart and unregistered in onStop, and the
 * pending request is dropped in onDestroyView through mCompositeDisposable. The button handlers
 * swap fragments in MainActivity, start activities or open web links, and two of them build paths
 * from the stored username.
 */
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{

    /**
     * Set in onSliderDataLoaded and read by onSliderClick for the current slide; onStop looks the
     * slider up again through the activity instead of using this field.
     */
    SliderLayout slider;
    /**
     * Reassigned during onViewCreated: first to StartupPref, then to LoginPref inside the
     * subscription block. openSyllabus and openTimetable read "username" from whichever file was
     * assigned last, so they depend on that second assignment having run.
     */
    public SharedPreferences prefs;
    Animation badgeAnimation;
    SessionManager session;
    /**
     * Holds the slider request subscription; clearing it in onDestroyView stops callbacks that
     * call getView() from running once the view is gone.
     */
    io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    @BindView(R.id.progress_text) TextView mProgressText;

    /**
     * Listens for the local "NewBadge" action; it is registered only between onStart and onStop.
     */
    BroadcastReceiver badgeReceiver;
    /**
     * One row per slide with the columns id, name, url and redirect. Being static, it is shared by
     * every instance and replaced wholesale on each load.
     */
    public static String[][] sliderData;
    /**
     * Maps image name to a list of [id, url, redirect]. Because it is a HashMap, iteration order
     * does not follow the server order, and two items with the same name leave only the last one.
     */
    public Map<String, List<String>> sliderItems= new HashMap<>();

    /**
     * The receivers are built at construction so that badgeReceiver already exists when onStart
     * registers it.
     */
    public HomeFragment() {

        // Download progress receiver; created but never kept or registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("message_progress")) {

                    Download download = intent.getParcelableExtra("download");
                    ProgressBar mprogress = getView().findViewById(R.id.progress);
                    mprogress.setProgress(download.getProgress());
                    // Exactly 100 counts as finished; any other value shows the current and total
                    // sizes from the Download extra.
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

                // getActivity() returns null while the fragment is detached; the resulting
                // exception is caught and printed rather than crashing the receiver.
                try {
                    // Only the exact string "True" triggers the badge; calling equals on the
                    // literal also handles a missing extra (null) without throwing.
                    if ("True".equals(intent.getStringExtra("NewBadge"))){
                        final TextView badgeText = getActivity().findViewById(R.id.badge_notification);
                        badgeText.setVisibility(View.VISIBLE);
                        badgeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
                        badgeText.startAnimation(badgeAnimation);
                        // Persisting the flag lets the next onViewCreated show the badge again,
                        // even after this view is recreated.
                        SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("StartupPref", Context.MODE_PRIVATE).edit();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {

        // Pull-to-refresh does not reload data in place; it rebuilds the whole fragment.
        final SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        try {
            Log.d("SRL", "handleInfoResponse: i WAS HERE in mSwipeRefreshLayout");
            mSwipeRefreshLayout.setColorSchemeResources(R.color.spinnerbacktint1);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // After 100 ms the fragment in frame_home is replaced by a new HomeFragment,
                    // which runs the full setup again, including a fresh slider request.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                    ProgressBar progressBar = rootView.findViewById(R.id.progressbar);
                                    //Change Titlebar
                                    SpannableString homeTitlte = new SpannableString("Home");
                                    // The span end 4 is the length of "Home"; the two must change
                                    // together or setSpan throws for an out-of-range end.
                                    homeTitlte.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(homeTitlte);
                                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                    // Menu item 0 is the home entry; the static fields on
                                    // MainActivity record the selection for the activity's own
                                    // navigation logic.
                                    navigationView.getMenu().getItem(0).setChecked(true);
                                    MainActivity.selectedTab = 0;
                                    MainActivity.currentTag = "home";
                                    final Fragment fragment;
                                    fragment = new HomeFragment();
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(android.R.anim.fade_in,
                                            android.R.anim.fade_out);
                                    ft.replace(R.id.frame_home, fragment);
                                    ft.commit();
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
        final TextView badgeText = getView().findViewById(R.id.badge_notification);
        // The badge starts invisible and is shown after a 1 s delay only when NewBadge is stored
        // as true, or on the first run.
        badgeText.setVisibility(View.INVISIBLE);
        prefs = getActivity().getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
        boolean newbadge = prefs.getBoolean("NewBadge", false);
        Log.d("Test4", "handleInfoResponse: i WAS HERE in onviewcreated");
        // NewBadge is written by badgeReceiver, so a badge received while the fragment was started
        // survives into later views.
        if (newbadge){
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    badgeText.setVisibility(View.VISIBLE);
                    badgeAnimation = AnimationUtils.loadAnimation(badgeText.getContext(), R.anim.bounce);
                    badgeText.startAnimation(badgeAnimation);
                }
            }, 1000);
        } else {
            prefs = getActivity().getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
            boolean firstsetup = prefs.getBoolean("FirstRunBadge", false);
            // FirstRunBadge defaults to false, so the badge bounces once on a first run. The flag
            // is then written, and later runs skip this branch unless NewBadge is set.
            if (!firstsetup) {
                android.os.Handler handler1 = new android.os.Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        badgeText.setVisibility(View.VISIBLE);
                        badgeAnimation = AnimationUtils.loadAnimation(badgeText.getContext(), R.anim.bounce);
                        badgeText.startAnimation(badgeAnimation);
                        // The preferences are reached through the badge view's context because
                        // this runs 1 s later, when the fragment's own references may have
                        // changed.
                        SharedPreferences prefs = badgeText.getContext().getSharedPreferences("StartupPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("FirstRunBadge", true);
                        edit.apply();
                    }
                }, 1000);
            }
        }

        // R.id.progress is the download bar and differs from R.id.progressbar, which
        // loadSliderData shows. Because the request is asynchronous, this bar is hidden again
        // right after the call returns, not when the data arrives.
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

        // Each Picasso request loads a bundled asset file, and fit() scales it to the ImageView's
        // measured size, so loading waits until layout is done.
        RequestCreator creator = Picasso.with(getActivity()).load("file:///android_asset/images/results.png");
        creator.fit();
        creator.into(imagebtn1);

        RequestCreator creator2 = Picasso.with(getActivity()).load("file:///android_asset/images/notices.png");
        creator2.fit();
        creator2.into(imagebtn2);

        RequestCreator creator3 = Picasso.with(getActivity()).load("file:///android_asset/images/syllabus.png");
        creator3.fit();
        creator3.into(imagebtn3);

        RequestCreator creator4 = Picasso.with(getActivity()).load("file:///android_asset/images/timetable.png");
        creator4.fit();
        creator4.into(imagebtn4);

        RequestCreator creator5 = Picasso.with(getActivity()).load("file:///android_asset/images/univ_fee.png");
        creator5.fit();
        creator5.into(imagebtn5);

        RequestCreator creator6 = Picasso.with(getActivity()).load("file:///android_asset/images/calendar.png");
        creator6.fit();
        creator6.into(imagebtn6);

        RequestCreator creator7 = Picasso.with(getActivity()).load("file:///android_asset/images/hostel_fee.png");
        creator7.fit();
        creator7.into(imagebtn7);

        RequestCreator creator8 = Picasso.with(getActivity()).load("file:///android_asset/images/map.png");
        creator8.fit();
        creator8.into(imagebtn8);

        RequestCreator creator9 = Picasso.with(getActivity()).load("file:///android_asset/images/forms.png");
        creator9.fit();
        creator9.into(imagebtn9);

        RequestCreator creator10 = Picasso.with(getActivity()).load("file:///android_asset/images/facebookicon.png");
        creator10.fit();
        creator10.into(fb);

        RequestCreator creator11 = Picasso.with(getActivity()).load("file:///android_asset/images/instagramicon.png");
        creator11.fit();
        creator11.into(insta);

        RequestCreator creator12 = Picasso.with(getActivity()).load("file:///android_asset/images/twittericon.png");
        creator12.fit();
        creator12.into(twitter);

        RequestCreator creator13 = Picasso.with(getActivity()).load("file:///android_asset/images/linkedinicon.png");
        creator13.fit();
        creator13.into(linkedin);

        RequestCreator creator14 = Picasso.with(getActivity()).load("file:///android_asset/images/youtubeicon.png");
        creator14.fit();
        creator14.into(yt);

        // Each tile or icon maps to one navigation target below; the lambdas pass the clicked view
        // through, although no handler reads it.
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
        TextView mProgressText = getView().findViewById(R.id.progress_text);
        // The download text and bar stay hidden until startFaqsDownload shows the bar.
        mProgressText.setVisibility(View.GONE);
        ProgressBar mProgressBar = getView().findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        LayoutInflater layoutInflater = getLayoutInflater();
        // A null root is passed because the dialog supplies the parent when it shows the view.
        View promptView = layoutInflater.inflate(R.layout.startup_subscribe_dialog, null);

// -------- Dialog Custom Settings
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);
        // With cancelable off, back presses and outside touches do not close the dialog; only the
        // OK button hides it.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        //Dialog Button
        Button okBtn = promptView.findViewById(R.id.subscribe_ok_btn);
        //Dialog Button Action
        okBtn.setOnClickListener(view -> alertDialog.hide());

        //Firebase Notification Subscription Service
        try {
            Log.d("Test", "handleInfoResponse: i WAS HERE in try");
            // From here on, prefs points at LoginPref, which the syllabus and timetable handlers
            // rely on.
            prefs = getActivity().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            // A missing username makes trim() throw, the catch logs it, and no topic at all is
            // subscribed.
            String username = prefs.getString("username", null).trim();
            // "global" is subscribed before any substring work, so a username shorter than three
            // characters still gets this topic before the exception.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("global");
            // Worked example: a stored name "AB19123" becomes "ab19", then batchyear "19" and
            // courseclass "ab", giving the topics "ab19", "19" and "ab". The last topic needs at
            // least two characters left after the cut.
            username = username.substring(0, username.length() - 3).toLowerCase();
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(username);
            String batchyear = username.substring( 2).toLowerCase();
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(batchyear);
            String courseclass = username.substring(0, 2).toLowerCase();
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(courseclass);
        }catch (Exception e){
            Log.d("Firebase", "Firebase Notification Exception");
        }
    }

    @Override
    public void onDestroyView() {
        // clear() disposes the pending request but leaves the container reusable, so a recreated
        // view can add new requests to it.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // LocalBroadcastManager delivers only in-process broadcasts sent with the same manager,
        // under the action "NewBadge".
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(badgeReceiver,
                new IntentFilter("NewBadge"));
    }

    @Override
    public void onStop() {
        try {
            // Unregistering and stopping the slider sit in one try block, so a missing slider or
            // activity is logged and super.onStop() still runs.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(badgeReceiver);
            final SliderLayout slider = getActivity().findViewById(R.id.slider);
            slider.stopAutoCycle();
        }catch (Exception e){
            Log.d("HomeFragment", "onStop: " + "Exception Caught- " + e);
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 1 is the only code used, and it matches requestStoragePermission.
        if (requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startFaqsDownload();
            }
            else {
                Snackbar mySnackbar;
                View viewParent = getView().findViewById(R.id.layoutfirst);
                CharSequence errorMessage = "Permission Denied, Please allow to proceed !";
                mySnackbar = Snackbar.make(viewParent, errorMessage, Snackbar.LENGTH_LONG);
                mySnackbar.show();
                // On denial the same request is issued again with code 1, so the result comes back
                // through this branch.
                requestStoragePermission(1);
            }
        }
    }

    /**
     * Hides the slider spinner and reacts by type and message of the failure; any exception inside
     * is swallowed so an error callback cannot crash the fragment.
     */
    private void onSliderError(Throwable t) {
        try {
            final ProgressBar progressBar = getView().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);
            // A NoInternetException from the app.network package gets a long Snackbar on the root
            // view.
            if (t instanceof app.network.NoInternetException) {
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar mySnackbar;
                View viewParent = getView();
                CharSequence errorMessage = "Too slow or No Internet Connection Detected.";
                mySnackbar = Snackbar.make(viewParent, errorMessage, Snackbar.LENGTH_LONG);
                mySnackbar.show();
            }
            session = new SessionManager(getContext());
            // String.valueOf turns a null message into "null", so contains() is safe.
            // "Unauthorized" is checked first, and either match clears the static access token and
            // logs the session out.
            if (String.valueOf(t.getMessage()).contains("Unauthorized")) {
                Toast.makeText(getActivity(), "Session Timed Out...(Home Slider)", Toast.LENGTH_SHORT).show();
                LoginActivity.currentAccessToken = null;
                session.logout();
            }else if (String.valueOf(t.getMessage()).contains("denied")){
                Toast.makeText(getActivity(), "Access Denied...(Home Slider)", Toast.LENGTH_SHORT).show();
                LoginActivity.currentAccessToken = null;
                session.logout();
            }
        } catch (Exception e){
        }
    }

    /**
     * Called on the main thread with the server list. It copies the list into sliderData, then
     * into sliderItems, then rebuilds the slides.
     */
    private void onSliderDataLoaded(List<HomeSliderData> sliderDataList) {

        // Three items give a 3×4 array; the column order here is id, name, url, redirect.
        sliderData = new String[sliderDataList.size()][4];
        for (int i= 0; i<sliderDataList.size();i++){

            sliderData[i][0]= sliderDataList.get(i).getImage_id();
            sliderData[i][1]= sliderDataList.get(i).getImage_name();
            sliderData[i][2]= sliderDataList.get(i).getImage_url();
            sliderData[i][3]= sliderDataList.get(i).getResource_redirect();
        }

        for(int i=0; i<sliderDataList.size();i++){
            // The arguments are reordered so the image name (column 1) becomes the map key and id,
            // url and redirect fill the value list.
            addSliderItem(sliderData[i][1], sliderData[i][0], sliderData[i][2], sliderData[i][3]);
            String item = sliderData[i][0];
        }

        session = new SessionManager(getContext());
        // Slides are built only for a logged-in session; otherwise sliderItems is filled but the
        // slider and its spinner are left as they are.
        if (session.isLoggedIn()) {
            try {
                slider = getView().findViewById(R.id.slider);
                slider.stopAutoCycle();
            }catch (Exception e){
                Log.d("HomeFragment", "handleResponse: " + "Slider Layout findview exception-" + e);
            }
            // Removing the old slides first keeps a second load from appending duplicates.
            slider.removeAllSliders();
            for (Map.Entry<String, List<String>> item : sliderItems.entrySet()) {

                DefaultSliderItemView sliderView = new DefaultSliderItemView(getActivity());

                String KeyName = item.getKey();
                List<String> values = item.getValue();
                sliderView.description(KeyName);

                // Index 1 of the value list is the image URL, per the order in addSliderItem.
                sliderView.image(values.get(1));
                sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                sliderView.setOnSliderClickListener(HomeFragment.this);

                sliderView.bundle(new Bundle());
                // The bundle records the item's name under "extra".
                sliderView.getBundle().putString("extra", KeyName);
                slider.addSlider(sliderView);
            }
            final ProgressBar progressBar = getView().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);


            // Auto-cycling starts 3 s after the slides are added, matching the 3000 ms slide
            // duration set below.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    slider.startAutoCycle();
                }
            }, 3000);

            //Slider Layout Property-----------------------------------------------------------------------------------

            slider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(3000);
            // Page changes reach onPageSelected, which only logs the index.
            slider.addOnPageChangeListener(HomeFragment.this);    //<-- Set to listen to the Slider Change event
            //---------------------------------------------------------------------------------------------------------
        }

    }

    @Override
    public void onPageSelected(int i) {
        Log.d("Slider", "Page Changed: " + i);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The match uses the current slide of the slider field, not the clicked view passed in,
        // and compares its URL with each item's image URL (index 1). A matching item opens its
        // redirect (index 2) in a viewer.
        String currentUrl = this.slider.getCurrentSlider().getUrl();
        for (Map.Entry<String, List<String>> item : sliderItems.entrySet()) {
            List<String> values = item.getValue();
            if (values.get(1) == currentUrl) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(values.get(2)));
                startActivity(intent);
            }
        }
    }

    /**
     * The list order [id, url, redirect] is a fixed contract: onSliderDataLoaded reads index 1 and
     * onSliderClick reads indices 1 and 2. Putting an existing name again replaces the earlier
     * entry.
     */
    public void addSliderItem(String imageName, String imageId, String imageUrl, String resourceRedirect) {
        List<String> temp = new ArrayList<>();
        temp.add(imageId);
        temp.add(imageUrl);
        temp.add(resourceRedirect);
        sliderItems.put(imageName , temp);
    }

    public void loadSliderData() {

        // This is the slider spinner; onSliderDataLoaded or onSliderError hides it.
        ProgressBar progressBar = getView().findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        okhttp3.OkHttpClient.Builder httpclient = new okhttp3.OkHttpClient.Builder();
        // The connectivity interceptor runs before each call made by this client.
        httpclient.addInterceptor(new app.network.ConnectivityInterceptor(getActivity()));
        okhttp3.OkHttpClient okhttpclient = httpclient.build();

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit requires the base URL to end with "/", so that relative endpoint paths resolve
        // under it.
        builder.baseUrl("http://www.university.example/andr/json/");
        builder.client(okhttpclient);
        builder.addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();

        HomeSliderApi homeSliderApi = retrofit.create(HomeSliderApi.class);
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the callbacks touch views. The returned Disposable goes into mCompositeDisposable
        // so onDestroyView can cancel it.
        mCompositeDisposable.add(homeSliderApi.getHomeSliderData()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(p -> onSliderDataLoaded(p), t -> onSliderError(t))
        );
    }

    //Code for Opening Others--------------------------------------------------------------------------------------------
    private void openResults(View v) {
        // Menu item 2 is the results entry; setting its action view to null removes whatever view
        // was attached to it.
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(2).setActionView(null);
        SpannableString resultsTitle = new SpannableString("Results");
        // The span end 7 equals the length of "Results".
        resultsTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(resultsTitle);
        navigationView.getMenu().getItem(2).setChecked(true);
        MainActivity.selectedTab = 2;
        // The tag "movies" is used both as MainActivity.currentTag and as the fragment tag.
        // Because commitAllowingStateLoss is used, the swap may be lost if the activity state was
        // already saved.
        MainActivity.currentTag = "movies";
        final Fragment fragment;
        fragment = new ResultFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out);
        ft.replace(R.id.frame, fragment, "movies");
        ft.commitAllowingStateLoss();
    }

    private void openNotices(View v) {
        // This cast requires the host to be MainActivity; saveSeenCounts runs before item 3's
        // action view is cleared.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.saveSeenCounts();
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(3).setActionView(null);
        SpannableString resultsTitle = new SpannableString("Notices");
        // The span end 7 equals the length of "Notices".
        resultsTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(resultsTitle);
        navigationView.getMenu().getItem(3).setChecked(true);
        MainActivity.selectedTab = 3;
        MainActivity.currentTag = "notifications";
        final Fragment fragment;
        fragment = new NotificationsFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out);
        ft.replace(R.id.frame, fragment, "notifications");
        ft.commitAllowingStateLoss();
    }

    private void openSyllabus(View v) {
        // This expects a stored username of at least five characters in prefs, which means
        // LoginPref by this point.
        String username = prefs.getString("username", null).trim();
        // Worked example: "AB19123" drops two leading characters to "19123", then the last three
        // to "19", giving syllabus/19.pdf. Case is kept, unlike the push topics.
        username = username.substring(2);
        username = username.substring(0, username.length() - 3);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://university.example/syllabus/" + username +".pdf"), "application/pdf");
        startActivity(intent);
    }

    private void openTimetable(View v) {
        // Worked example: "AB19123" loses its last three characters and becomes "AB19", giving
        // timetable/AB19.pdf.
        String username = prefs.getString("username", null).trim();
        username = username.substring(0, username.length() - 3);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://university.example/andr/timetable/"+ username +".pdf" ));
        startActivity(intent);
    }

    private void openUniversityFee(View v) {
        Intent openFee = new Intent(getActivity(), UniFeeActivity.class);
        startActivity(openFee);
    }

    private void openCalendar(View v) {
        Intent openCal = new Intent(getActivity(), CalendarActivity.class);
        startActivity(openCal);
    }

    private void openHostelFee(View v) {
        Intent openHFee = new Intent(getActivity(), HosFeeActivity.class);
        startActivity(openHFee);
    }

    private void openDownloadForms(View v) {
        Intent wIntent = new Intent(getActivity(), DownloadFormsWebViewActivity.class);
        wIntent.putExtra("Uri", "https://university-portal.example/connectmanager/downloadforms.html");
        wIntent.putExtra("ViewTitle", "Download Forms");
        startActivity(wIntent);
    }

    private void openFacebook(View v) {
        // The web page is the default. If the named app package is installed and enabled, the same
        // address is wrapped in that app's URI scheme instead.
        PackageManager packageManager = getActivity().getPackageManager();
        Uri facebookUrl = Uri.parse("https://www.facebook.com/example.university/");
        try {
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                facebookUrl = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/example.university/");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed; the web page is opened instead
        }
        Intent download = new Intent(Intent.ACTION_VIEW, facebookUrl);
        startActivity(download);
    }

    private void openInstagram(View v) {
        // These are plain ACTION_VIEW intents with web URLs; the system picks a handler, and
        // startActivity throws ActivityNotFoundException when none exists.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/example_university/"));
        startActivity(intent);
    }

    private void openTwitter(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://twitter.com/example_university"));
        startActivity(intent);
    }

    private void openLinkedIn(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.linkedin.com/company/example-university/"));
        startActivity(intent);
    }

    private void openYouTube(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/exampleuniversity"));
        startActivity(intent);
    }

    private void startFaqsDownload(){
        // This is reached only after permission code 1 is granted; it starts the service and shows
        // the download bar hidden in onViewCreated.
        ProgressBar mprogress = getView().findViewById(R.id.progress);
        Intent startDownload = new Intent(getActivity(), FaqsDownloadService.class);
        getActivity().startService(startDownload);
        mprogress.setVisibility(View.VISIBLE);
    }

    private void requestStoragePermission(int requestCode){

        // Only code 1 asks for external storage write access, and it reuses code 1 so the answer
        // lands in onRequestPermissionsResult.
        if(requestCode == 1){
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
