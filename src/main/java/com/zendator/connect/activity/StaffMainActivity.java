/*
 * Runs the staff home screen: a navigation drawer whose header shows the signed-in staff member's
 * details, a row of shortcut image buttons and social icons, and an auto-cycling image slider
 * filled from a JSON feed. onCreate sets up the views and checks the session, then starts the
 * staff-details and slider requests. It also registers the push token with the server when the
 * stored username changed, on a first login, or when StartupPref flags a refreshed token. Each
 * network call builds its own Retrofit client, runs on the io scheduler and hands its result, on
 * the main thread, to a matching handler method. A failed details load or push registration
 * triggers a refresh-token login; that login saves a new bearer token in the session, then repeats
 * the original call within the two retry counters. The access token travels through the static
 * StaffOtpLoginActivity.currentAccessToken, which each authorized request reloads from the session
 * before it is sent.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zendator.connect.R;
import com.zendator.connect.models.FirebaseToken;
import com.zendator.connect.models.HomeSliderData;
import com.zendator.connect.models.StaffDetails;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.Userlogin;
import com.zendator.connect.other.DefaultSliderItemView;
import com.zendator.connect.other.FirebaseTokenApi;
import com.zendator.connect.other.HomeSliderApi;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.StaffDetailsApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.squareup.picasso.Picasso;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own drawer item listener, slider click listener and slider page-change listener, so
 * the callbacks further down are registered simply by passing this.
 */
public class StaffMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener,
        com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener{

    /**
     * Rows of image id, name, image URL and redirect target, one row per slider entry, rebuilt by
     * each onHomeSliderReceived; being static, the array is shared by every instance of this
     * activity.
     */
    public static String[][] sliderData;
    /**
     * Recreated in onCreate, in both refresh methods and in onHomeSliderReceived; it supplies the
     * username, access_token and refresh_token values and performs logout.
     */
    SessionManager sessionManager;
    /**
     * Latest tokens from a refresh response; refreshToken is also reloaded from the session just
     * before each refresh request is built.
     */
    String accessToken = null,refreshToken=null;
    /**
     * androidId is filled by loadAndroidId before each use; pushState holds "ON" or "OFF", chooses
     * the state sent again after a refresh, and decides whether a push reply ends in logout.
     */
    public String androidId,pushState;
    /**
     * The LoginPref store, read in onCreate for the previous username and the first-login flag.
     */
    SharedPreferences loginPrefs;
    /**
     * Looked up in onHomeSliderReceived only for a logged-in session; onSliderClick reads it, so
     * it has no value until slides have been built.
     */
    SliderLayout sliderLayout;
    // Failed staff-details loads and push-token registrations, each retried through a token
    // refresh at most twice.
    int retryCount = 0;
    /**
     * Checked and incremented in onFirebaseError. Neither counter is ever reset, so the limit of
     * two holds for the whole life of this activity instance.
     */
    int firebaseRetryCount = 0;
    /**
     * Maps a slide's name to [id, image URL, redirect]; a repeated name replaces the earlier
     * entry, so two slides with the same name show as one, and HashMap order sets the order slides
     * are added.
     */
    public Map<String, List<String>> sliderItems = new HashMap<String, List<String>>();

    //----------------------------------  Social Links Intents -------------------------------------------//
    // Opens the Facebook page, in the Facebook app when it is installed and enabled
    private void openFacebookPage(View v) {
        PackageManager packageManager = getPackageManager();
        String facebookUrl = "https://www.facebook.com/example.university/";
        // Both strings hold the same page address; the second is embedded in the app's deep-link
        // form below.
        String facebookProfileId = "https://www.facebook.com/example.university/";
        Uri uri = Uri.parse(facebookUrl);
        try {
            // Throws NameNotFoundException when the package is not installed; that is ignored, so
            // the web URI is kept.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // Only an installed and enabled app gets the deep link; a disabled one keeps the
                // web URI.
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookProfileId);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Launches whichever app or browser handles the chosen URI.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    //OnClickListener Interface for Instagram Icon
    private void openInstagramPage(View v){
        // Each social opener sends a plain ACTION_VIEW with a web address, so the system picks the
        // app or browser that handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.instagram.com/example_university/"));
        startActivity(i);
    }
    //OnClickListener Interface for Twitter Icon
    private void openTwitterPage(View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://twitter.com/example_university"));
        startActivity(i);
    }

    //OnClickListener Interface for Linkedin Icon
    private void openLinkedinPage(View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.linkedin.com/company/example-university/"));
        startActivity(i);
    }

    //OnClickListener Interface for Youtube Icon
    private void openYoutubePage(View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.youtube.com/exampleuniversity"));
        startActivity(i);
    }


    /**
     * Loads the staff member's details with the stored access token and passes them to
     * onStaffDetailsReceived or onStaffDetailsError; with no access_token in the session nothing
     * is sent and neither handler runs.
     */
    private void fetchStaffDetails() {

        HashMap<String, String> user = sessionManager.getUserDetails();
        io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

        // Written to the shared static field; the interceptor below reads that field when the
        // request is actually sent, not a copy taken here.
        StaffOtpLoginActivity.currentAccessToken = user.get("access_token");
        if (StaffOtpLoginActivity.currentAccessToken != null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder ongoing = chain.request().newBuilder();
                    // Sends the stored value as it is; tokens saved by this activity already carry
                    // the "bearer " prefix, so none is added here.
                    ongoing.header("Authorization", StaffOtpLoginActivity.currentAccessToken);

                    return chain.proceed(ongoing.build());
                }
            });
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Details requests use the data/ path under the staff API base, while token and push
            // requests use the base itself.
            retrofitBuilder.baseUrl("https://www.portal.example/connectstaffapi/api/data/");
            retrofitBuilder.client(builder.build());
            // The RxJava 2 adapter lets StaffDetailsApi return a reactive type, and Gson maps the
            // JSON body to StaffDetails.
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();

            StaffDetailsApi staffDetailsApi = retrofit.create(StaffDetailsApi.class);
            // The request runs on the io scheduler and both handlers run on the main thread, where
            // they may touch views.
            compositeDisposable.add(staffDetailsApi.getStaffDetails().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(response -> StaffMainActivity.this.onStaffDetailsReceived(response),
                            error -> StaffMainActivity.this.onStaffDetailsError(error)
                    ));

        }
    }

    /**
     * Always asks with request code 1, which onRequestPermissionsResult matches to start
     * refreshStaffLogin once READ_PHONE_STATE is granted.
     */
    private void requestPhoneStatePermission(int requestCode) {

        int READ_PHONE_STATE_CODE = 1;

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                READ_PHONE_STATE_CODE);



    }


    /**
     * Sends the push token, the device ID and an "ON" or "OFF" state. It needs a stored
     * access_token; without one nothing is sent. The username comes from the session.
     */
    private void registerFirebaseToken(String androidIdFinal, String firebaseToken,String state) {

        // Reads the session afresh so the token and username are current, including a token just
        // saved by onStaffTokenForPushReceived.
        HashMap<String, String> user = sessionManager.getUserDetails();

        // Same shared field as in fetchStaffDetails; the interceptor reads it at send time.
        StaffOtpLoginActivity.currentAccessToken = user.get("access_token");
        if (StaffOtpLoginActivity.currentAccessToken != null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder ongoing = chain.request().newBuilder();
                    ongoing.header("Authorization", StaffOtpLoginActivity.currentAccessToken);

                    return chain.proceed(ongoing.build());
                }
            });

            Userlogin userlogin = new Userlogin();
            String username = user.get("username");


            io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Push registration uses the API base without the data/ path.
            retrofitBuilder.baseUrl("https://www.portal.example/connectstaffapi/");
            retrofitBuilder.client(builder.build());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

            Retrofit retrofit = retrofitBuilder.build();

            FirebaseTokenApi firebaseTokenApi = retrofit.create(FirebaseTokenApi.class);
            // Arguments go as username, device ID, state, token; success reaches
            // onFirebaseTokenReceived and failure onFirebaseError, which may refresh and call this
            // method again.
            compositeDisposable.add(firebaseTokenApi.updateFirebaseToken(username, androidIdFinal, state, firebaseToken)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(response -> StaffMainActivity.this.onFirebaseTokenReceived(response),
                            error -> StaffMainActivity.this.onFirebaseError(error)));
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens through LoginTokenApi and passes them to
     * onStaffTokenReceived, which saves them and fetches staff details again; failure goes to
     * onRefreshError.
     */
    private void refreshStaffLogin() {
        // Fixed values sent as the last two fields of the refresh request.
        String refreshPasswordKey = "password";
        String refreshGrantType = "true";

        // The device ID is sent with the request, so it is read first.
        loadAndroidId();

        // A fresh SessionManager so the username and refresh token below are read from storage at
        // this moment.
        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        String username = user.get("username");
        refreshToken = user.get("refresh_token");

        io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        // No client is set, so Retrofit uses a default OkHttp client without the Authorization
        // interceptor; the refresh token in the body is the credential.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl("https://www.portal.example/connectstaffapi/");
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();

        LoginTokenApi loginTokenApi = retrofit.create(LoginTokenApi.class);
        // Sent as username, refresh token, device ID, then the two fixed values.
        compositeDisposable.add(loginTokenApi.loginWithPassword(username, refreshToken, androidId,refreshPasswordKey, refreshGrantType)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> StaffMainActivity.this.onStaffTokenReceived(response),
                        error -> StaffMainActivity.this.onRefreshError(error)
                ));
        
    }

    /**
     * Same exchange through RefreshTokenApi. The result goes to onStaffTokenForPushReceived, which
     * registers the push token again.
     */
    private void refreshStaffLoginForPush() {

        // The else branch asks for phone-state permission instead; its grant starts
        // refreshStaffLogin, not this method.
        if (isNetworkAvailable()) {

            String refreshPasswordKey = "password";
            String refreshGrantType = "true";

            loadAndroidId();

            sessionManager = new SessionManager(getApplicationContext());
            HashMap<String, String> user = sessionManager.getUserDetails();
            String username = user.get("username");
            refreshToken = user.get("refresh_token");

            io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://www.portal.example/connectstaffapi/");
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

            Retrofit retrofit = retrofitBuilder.build();

            RefreshTokenApi refreshTokenApi = retrofit.create(RefreshTokenApi.class);
            // RefreshTokenApi takes the same five values as LoginTokenApi; success goes to
            // onStaffTokenForPushReceived and failure to onStaffRefreshForPushError.
            compositeDisposable.add(refreshTokenApi.refreshToken(username, refreshToken, androidId, refreshPasswordKey, refreshGrantType)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(response -> StaffMainActivity.this.onStaffTokenForPushReceived(response),
                            error -> StaffMainActivity.this.onStaffRefreshForPushError(error)
                    ));

        } else {

            requestPhoneStatePermission(1);
        }

    }

    // Always reports the network as available.
    private boolean isNetworkAvailable() {

        return true;

    }
    //---------------------------------------------------------------------------------------------//
    //-------------------------------------------- onError ---------------------------------------//


    private void onSliderLoadError(Throwable error) {

        // Every exception raised while handling the error is caught and dropped, so a slider
        // failure only hides the bar and may show a message.
        try {
            ProgressBar progressBar = findViewById(R.id.progressbar);
            // Hidden first so the spinner stops for every kind of error.
            progressBar.setVisibility(View.INVISIBLE);
            // A NoInternetException gets a Snackbar on the main content view; the message checks
            // below still run after it.
            if (error instanceof app.network.NoInternetException) {
                ProgressBar progressbar1 = findViewById(R.id.progressbar);
                progressbar1.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(R.id.staffmaincontent), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            }

            // Only messages containing "Unauthorized" or "denied" clear the shared token and log
            // out; any other error returns here and leaves the session as it is.
            if (error.getMessage().contains("Unauthorized")) {
                Toast.makeText(StaffMainActivity.this, "Session Timed Out...(Home Slider)", Toast.LENGTH_SHORT).show();
                StaffOtpLoginActivity.currentAccessToken = null;

            } else if (error.getMessage().contains("denied")) {
                Toast.makeText(StaffMainActivity.this, "Access Denied...(Home Slider)", Toast.LENGTH_SHORT).show();
                StaffOtpLoginActivity.currentAccessToken = null;
            } else {
                return;
            }

            // Reached only after one of the two branches above has cleared the token.
            sessionManager.logout();
        } catch (Exception e) {

        }
    }

    /**
     * A failure sending the push token starts a token refresh, which sends it again, at most twice.
     */
    private void onFirebaseError(Throwable error) {

        // Post-increment: the test sees 0 and then 1, so refreshes start on the first two
        // failures; from the third failure on, only the log and the logout check run.
        if (firebaseRetryCount++ < 2) {
            refreshStaffLoginForPush();
        }
        Log.i("StaffMainActivity", "Firebase Error Received: " + error);
        // The session is logged out whenever pushState is "OFF", whether the send failed here or
        // succeeded in onFirebaseTokenReceived.
        if (pushState == "OFF") {
            sessionManager.logout();
        }
    }

    private void onRefreshError(Throwable error) {
        // Every refresh failure is logged; only an "Unauthorized" message is treated as a refused
        // refresh token, which tells the user and logs out.
        Log.i("RefreshLogin", "handleError: " + error);

        if (error.getMessage().contains("Unauthorized")) {
            Log.d("StaffMainActivity", "handleRefreshError: " + error);
            Toast.makeText(this, "Session Expired", Toast.LENGTH_LONG).show();
            sessionManager.logout();
        }

    }

    /**
     * Failures of this refresh are dropped.
     */
    private void onStaffRefreshForPushError(Throwable error) {

    }



    /**
     * Saves the new tokens in the session with a "bearer " prefix and repeats fetchStaffDetails,
     * which then reads the new access token. A null response or a failing getter ends the method
     * without saving, and a null access token leaves the session unchanged.
     */
    private void onStaffTokenReceived(Token token){
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();

        } catch (Exception e) {
            return;
        }

        if (accessToken != null) {
            String bearer = "bearer ";
            HashMap<String, String> user = sessionManager.getUserDetails();
            String username = user.get("username");
            // The username comes from the existing session, so only the two tokens change; for
            // example an access token "abc" is stored as "bearer abc".
            sessionManager.createLoginSession(username, bearer + accessToken, refreshToken);
            fetchStaffDetails();

        }
    }

    /**
     * Saves the refreshed tokens exactly as onStaffTokenReceived does, then sends the push token
     * again with the device ID and the current pushState.
     */
    private void onStaffTokenForPushReceived(Token token) {

        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();

        } catch (Exception e) {
            return;
        }

        if (accessToken != null) {
            String bearer = "bearer ";
            HashMap<String, String> user = sessionManager.getUserDetails();
            String username = user.get("username");
            sessionManager.createLoginSession(username, bearer + accessToken, refreshToken);

            // Read directly here rather than through loadAndroidId, so the androidId field is not
            // updated.
            String androidIdFinal = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Returns the instance's current push token, which may be null if none has been
            // created yet.
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();


            // Any state other than "OFF" is sent as "ON".
            if (pushState == "OFF") {

                registerFirebaseToken(androidIdFinal, firebaseToken,"OFF");

            } else {

                registerFirebaseToken(androidIdFinal, firebaseToken,"ON");
            }
        }

    }

    /**
     * Copies the feed into sliderData and rebuilds sliderItems from it. For a logged-in session it
     * then adds one slide per map entry, hides the progress bar and starts auto-cycling after
     * three seconds. With no logged-in session nothing is shown and the bar stays visible.
     */
    private void onHomeSliderReceived(List<HomeSliderData> sliderList) {

        // Four columns per row: 0 id, 1 name, 2 image URL, 3 redirect. An empty list gives a
        // zero-row array and no slides.
        sliderData = new String[sliderList.size()][4];

        for (int i = 0; i < sliderList.size(); i++) {
            sliderData[i][0] = sliderList.get(i).getImage_id();
            sliderData[i][1] = sliderList.get(i).getImage_name();
            sliderData[i][2] = sliderList.get(i).getImage_url();
            sliderData[i][3] = sliderList.get(i).getResource_redirect();
        }

        // Keys the map by name, so rows named "A", "B", "A" leave two entries, and the map's "A"
        // entry holds the last "A" row.
        for (int i = 0; i < sliderList.size(); i++) {
            addSliderItem(sliderData[i][1], sliderData[i][0], sliderData[i][2], sliderData[i][3]);
            String id = sliderData[i][0];
        }

        // isLoggedIn reads the stored session, so slides are built only while a login is saved.
        sessionManager = new SessionManager(this);

        if (sessionManager.isLoggedIn()) {
            try {

                // Auto-cycling is stopped while slides are added and restarted by the delayed task
                // below.
                sliderLayout = (SliderLayout) findViewById(R.id.slider);
                sliderLayout.stopAutoCycle();

            } catch (Exception e) {

                Log.d("HomeFragment", "handleResponse: Slider Layout findview exception-" + e);
            }

            // Each entry becomes one slide: the name is its description and its "extra" bundle
            // value, and index 1 of the value list, the image URL, is what it loads.
            for (Map.Entry<String, List<String>> name : sliderItems.entrySet()) {

                com.daimajia.slider.library.SliderTypes.BaseSliderView sliderView = new DefaultSliderItemView(this);
                String name_getter = name.getKey();
                List<String> url_list = name.getValue();
                sliderView.description(name_getter);
                // onSliderClick later compares the current slide's URL with this same index-1
                // string to find the redirect.
                sliderView.image(url_list.get(1));
                sliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit);
                sliderView.setOnSliderClickListener(this);
                sliderView.bundle(new Bundle());
                sliderView.getBundle().putString("extra", name_getter);
                sliderLayout.addSlider(sliderView);
            }


            ProgressBar progressBar = findViewById(R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);

            // Created on the main thread, so the delayed task runs there as well.
            Handler handle = new Handler();

            // Three seconds after setup the slider starts turning pages; setDuration below gives
            // the same three-second interval between pages.
            handle.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sliderLayout.startAutoCycle();
                }

            }, 3000);

            // Transition, indicator, description animation and page listener are set after the
            // slides are added; onPageSelected only logs the index.
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
            sliderLayout.setDuration(3000);
            sliderLayout.addOnPageChangeListener(this);

        }
    }

    /**
     * Logs a positive response code and nothing for zero or below; in both cases an "OFF" push
     * state logs the user out afterwards.
     */
    private void onFirebaseTokenReceived(FirebaseToken response) {

        int resp_code = response.getResponse();

        if (resp_code > 0) {
            Log.i("StaffMainActivity", "Firebase Response Received: " + resp_code);
        }

        if (pushState == "OFF") {
            sessionManager.logout();
        }

    }

    /**
     * refreshStaffLogin only starts a request, so this fetch goes out at once with the token
     * stored at that moment. A successful refresh fetches the details again from
     * onStaffTokenReceived.
     * Both are done for the first two failures only, so a failure that persists does not repeat
     * them endlessly.
     */
    private void onStaffDetailsError(Throwable error) {
        // Example: failures one and two each start a refresh and a new fetch; a third failure
        // finds retryCount at 2 and stops. Failures of refresh-started fetches raise the same
        // counter.
        if (retryCount++ < 2) {
            refreshStaffLogin();
            fetchStaffDetails();
        }
    }

    //------------------------------------------------------------------------------------------------//
    //----------------------------------------onReceived Fuctions------------------------------------//

    private void onStaffDetailsReceived(StaffDetails staffDetails) {

        // The drawer header's views are in the window only once the drawer is laid out.
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        // All five views live inside the drawer header, not the activity layout, so they are
        // looked up on the header.
        TextView textEmpId = header.findViewById(R.id.textEmpId);
        TextView textEmpName = header.findViewById(R.id.textEmpName);
        TextView textEmpDesignation = header.findViewById(R.id.textEmpDesignation);
        ImageView profileImage = header.findViewById(R.id.EmpimageView);
        ImageView bannerImage = header.findViewById(R.id.img_header_bg);
        // Only the teaching value below is checked for null; the ID, name and designation are
        // upper-cased directly.
        textEmpId.setText(staffDetails.getEmpid().toUpperCase());
        textEmpName.setText(staffDetails.getEmpname().toUpperCase());

        String EmpName = staffDetails.getEmpname().toUpperCase();
        String Designation = staffDetails.getDesignation().toUpperCase();
        String TeachingValue;

        TeachingValue = staffDetails.getTeaching();
        // The teaching flag may be absent, so it is upper-cased only when present and stored as
        // null otherwise.
        if (TeachingValue != null) {
            TeachingValue = TeachingValue.toUpperCase();
        }
        Log.d("Teaching", "handleStaffBasicResponse: TeachingValue = " + TeachingValue);
        // Mode 0 is MODE_PRIVATE; name, designation and teaching flag go to LoginPref, the same
        // store onCreate reads for the username checks, and apply writes them in the background.
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPref", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("EmpName", EmpName);
        editor.putString("EmpDesignation", Designation);
        editor.putString("teaching", TeachingValue);
        editor.apply();
        textEmpDesignation.setText(staffDetails.getDesignation().toUpperCase());

        String imageString = staffDetails.getEmpimage();
        // The profile image arrives as Base64 text; decoding gives the raw bytes of an image file.
        byte[] decodedString = imageString == null ? null : Base64.decode(imageString, Base64.DEFAULT);

        // Banner and profile picture are set only when an image string is present and non-empty;
        // otherwise neither is loaded and only a log line is written.
        if (imageString != null && !imageString.isEmpty()){

        try {
            com.squareup.picasso.RequestCreator imageLoader = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/navigationhdr.jpg");
            imageLoader.fit();
            imageLoader.into(bannerImage);

            // decodeByteArray returns null for bytes that are not an image, which clears the view
            // rather than reaching the catch.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            profileImage.setImageBitmap(bitmap);

        } catch (Exception e) {
            // Any failure shows the blank profile drawable and loads the banner again.
            Log.d("ProfileImage", e.toString());
            profileImage.setImageResource(R.drawable.blankprofile);
            com.squareup.picasso.RequestCreator imageLoader = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/navigationhdr.jpg");
            imageLoader.fit();
            imageLoader.into(bannerImage);
        }
    }else{
      Log.d("ProfileImage","Imagestring is Null");
    }

    }


    //------------------------------------------------------------------------------------------------//
    //----------------------------------------Buttons OnClick Events ----------------------------------//

    private void openProfile(View v) {


            // Each shortcut opens its screen with an explicit intent and no extras, leaving this
            // activity in the back stack.
            Intent intent = new Intent(this,StaffProfileActivity.class);
            startActivity(intent);
    }

    private void openNotifications(View v) {

            Intent intent = new Intent(this,StaffNotificationActivity.class);
            startActivity(intent);


    }

    private void openShareMyDoc(View v) {

            Intent intent = new Intent(this,StaffShareMyDocActivity.class);
            startActivity(intent);


    }

    private void openCalendar(View v) {

            Intent intent = new Intent(this,CalendarActivity.class);
            startActivity(intent);

    }

    private void openSalaryInfo(View v) {

            Intent intent = new Intent(this,DetailActivity.class);
            startActivity(intent);

    }

    //-------------------------------------------------------------------------------------//
    //----------------------------------------Loading needed Images----------------------//
    public void loadImageButtons() {

        //Set Profile Button
        ImageView imageBtn1 = (ImageView) findViewById(R.id.imagebtn1);
        // Each button image comes from the app's assets folder; fit() scales it to the view's
        // measured size, so loading waits for layout.
        com.squareup.picasso.RequestCreator imageLoader1 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/profile.png");
        imageLoader1.fit();
        imageLoader1.into(imageBtn1);
        imageBtn1.setOnClickListener(v -> openProfile(v));

        //Set Notification Button
        ImageView imageBtn2 = (ImageView) findViewById(R.id.imagebtn2);
        com.squareup.picasso.RequestCreator imageLoader2 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/notices.png");
        imageLoader2.fit();
        imageLoader2.into(imageBtn2);
        imageBtn2.setOnClickListener(v -> openNotifications(v));

        //Set ShareMyDoc Button
        ImageView imageBtn3 = (ImageView) findViewById(R.id.imagebtn3);
        com.squareup.picasso.RequestCreator imageLoader3 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/sharemydoc.png");
        imageLoader3.fit();
        imageLoader3.into(imageBtn3);
        imageBtn3.setOnClickListener(v -> openShareMyDoc(v));

        //Set Calendar Button
        ImageView imageBtn4 = (ImageView) findViewById(R.id.imagebtn4);
        com.squareup.picasso.RequestCreator imageLoader4 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/staffcalendar.png");
        imageLoader4.fit();
        imageLoader4.into(imageBtn4);
        imageBtn4.setOnClickListener(v -> openCalendar(v));

        //Set Salary Info Button
        ImageView imageBtn5 = (ImageView) findViewById(R.id.imagebtn5);
        com.squareup.picasso.RequestCreator imageLoader5 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/salaryinfo.png");
        imageLoader5.fit();
        imageLoader5.into(imageBtn5);
        imageBtn5.setOnClickListener(v -> openSalaryInfo(v));

        //Set Map Button
        ImageView imageBtn6 = (ImageView) findViewById(R.id.imagebtn6);
        com.squareup.picasso.RequestCreator imageLoader6 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/map.png");
        imageLoader6.fit();
        imageLoader6.into(imageBtn6);

        // Social icons are looked up first, given their asset images, then each gets the opener
        // for its page.
        ImageView fb_icon = (ImageView) findViewById(R.id.fbicon);
        ImageView insta_icon = (ImageView) findViewById(R.id.instaicon);
        ImageView twitt_icon = (ImageView) findViewById(R.id.twittericon);
        ImageView intd_icon = (ImageView) findViewById(R.id.linkedinicon);
        ImageView yt_icon = (ImageView) findViewById(R.id.yticon);

        com.squareup.picasso.RequestCreator imageLoader7 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/facebookicon.png");
        imageLoader7.fit();
        imageLoader7.into(fb_icon);

        com.squareup.picasso.RequestCreator imageLoader8 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/instagramicon.png");
        imageLoader8.fit();
        imageLoader8.into(insta_icon);

        com.squareup.picasso.RequestCreator imageLoader9 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/twittericon.png");
        imageLoader9.fit();
        imageLoader9.into(twitt_icon);

        com.squareup.picasso.RequestCreator imageLoader10 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/linkedinicon.png");
        imageLoader10.fit();
        imageLoader10.into(intd_icon);

        com.squareup.picasso.RequestCreator imageLoader11 = Picasso.with(StaffMainActivity.this).load("file:///android_asset/images/youtubeicon.png");
        imageLoader11.fit();
        imageLoader11.into(yt_icon);

        //Event Listeners for Social Icons Click

        fb_icon.setOnClickListener(v -> openFacebookPage(v));
        insta_icon.setOnClickListener(v -> openInstagramPage(v));
        twitt_icon.setOnClickListener(v -> openTwitterPage(v));
        intd_icon.setOnClickListener(v -> openLinkedinPage(v));
        yt_icon.setOnClickListener(v -> openYoutubePage(v));

    }

    //-------------------------------------------------------------------------//
    //-------------------------- Fetching Home Slider --------------------------//
    public void fetchHomeSlider() {
        // The bar stays visible until onHomeSliderReceived or onSliderLoadError hides it; the
        // pull-to-refresh handler in onCreate waits for it to be hidden.
        ProgressBar progressbar = this.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The slider feed sends no Authorization header, so only the connectivity interceptor is
        // added.
        builder.addInterceptor(new app.network.ConnectivityInterceptor(this));
        OkHttpClient client = builder.build();

        io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The feed comes from a different host than the staff API.
        retrofitBuilder.baseUrl("https://www.university.example/andr/json/");
        retrofitBuilder.client(client);
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();
        HomeSliderApi homeSliderApi = retrofit.create(HomeSliderApi.class);
        // Success goes to onHomeSliderReceived and failure to onSliderLoadError, both on the main
        // thread.
        compositeDisposable.add(homeSliderApi.getHomeSliderData().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> StaffMainActivity.this.onHomeSliderReceived(response),
                        error -> StaffMainActivity.this.onSliderLoadError(error)
                ));
    }

    /**
     * Stores [id, url, redirect] under the name, so index 1 is the image URL and index 2 the
     * redirect that onSliderClick opens.
     */
    public void addSliderItem(String name, String id, String url, String resource_redirect) {
        List<String> value1 = new ArrayList<String>();
        value1.add(id);
        value1.add(url);
        value1.add(resource_redirect);

        sliderItems.put(name, value1);
    }

    public void loadAndroidId() {
        // Stores the device's ANDROID_ID for the token and push requests.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    //-------------------------------------------------------------------------------------//
    //----------------------------------Event Listener for Home Slider---------------------//

    @Override
    public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {

        // The match uses the slide currently shown, identified by its image URL.
        String currentSlider = this.sliderLayout.getCurrentSlider().getUrl();
        for (Map.Entry<String, List<String>> name : sliderItems.entrySet()) {

            List<String> url_list = name.getValue();

            // Each entry whose image URL matches opens its index-2 redirect with ACTION_VIEW.
            if (url_list.get(1) == currentSlider) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url_list.get(2)));
                startActivity(intent);
            }
        }
    }

    /**
     * Required by the page-change listener; scrolling needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page changes are only logged.
        Log.d("Slider", "Page Changed: " + position);
    }

    /**
     * Required by the page-change listener; scroll-state changes need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //------------------------------------------------------------------------------------//
    //-------------------------------- Navigation Drawer------------------------//
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home needs no action; the other items open their screens and keep this activity in the
        // back stack.
        if (id == R.id.nav_home) {
            // Already on the home screen
        } else if (id == R.id.nav_notices) {
            Intent intent = new Intent(this, StaffNotificationActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_salary) {

            Intent intent = new Intent(this, DetailActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_calendar) {
            Intent intent = new Intent(this, CalendarActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // Clears the session, then finish removes this screen.
            sessionManager.logout();
            finish();
        } else if (id == R.id.nav_privacy_policy) {

            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);


        } else if (id == R.id.legal) {

            Intent intent = new Intent(this, LicenseDescriptionActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_about_us) {

            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        }

        // The drawer closes after every item, including home.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);


        // Returning true marks the tapped item as selected.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was set as action bar just above, so getSupportActionBar has a value here.
        getSupportActionBar().setTitle("Home");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState matches the icon
        // to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Item 0 is checked so the drawer shows home as the current screen.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);

        sessionManager = new SessionManager(getApplicationContext());
        // Runs before the two fetches below, which read tokens from the session.
        sessionManager.redirectToStaffOtpLogin();

        // Both requests start together and may finish in either order; details fill the drawer
        // header and the slider fills the main content.
        fetchStaffDetails();
        fetchHomeSlider();

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        try {
            swipeRefreshLayout.setColorSchemeResources(R.color.spinnerbacktint1);

            // Pull to refresh recreates the whole activity, rerunning onCreate and both fetches,
            // but only once the slider load has finished.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ProgressBar pgbar = (ProgressBar)findViewById(R.id.progressbar);
                            // Recreates only when the slider load has ended, which hides the
                            // progress bar, and the spinner is off; onRefresh turns the spinner
                            // off 10 ms before this check, so the check mostly waits on the bar.
                            if(pgbar.getVisibility() == View.INVISIBLE && !(swipeRefreshLayout.isRefreshing())){
                                recreate();
                                swipeRefreshLayout.setRefreshing(false);
                            }


                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 10);

                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }catch (Exception e){
            Log.d("StaffNotification","Swipe Refresh: " + e);
        }

        //------------------------ Setting Image Button Icons ----------------------------------//

        loadImageButtons();



        // Checking if Firebase Token is Registered with the Server or Not
        final Userlogin userlogin = new Userlogin();
        String OldUser = null;
        Boolean isFirstLogin = false;
        // OldUsername and FirstLoginStaff come from LoginPref, while NewUsername is overwritten
        // with the current session's username on every start.
        loginPrefs = getSharedPreferences("LoginPref", 0);
        OldUser = loginPrefs.getString("OldUsername", null);
        isFirstLogin = loginPrefs.getBoolean("FirstLoginStaff", false);
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("NewUsername", sessionManager.getUserDetails().get("username"));
        editor.apply();

        // A different previous username means another user signed in on this device: the old push
        // registration is discarded and a new token is sent as "ON". Example: OldUsername "a" with
        // session "b" takes this branch, and a null OldUsername skips it.
        if (OldUser != null && (!OldUser.equals(sessionManager.getUserDetails().get("username")))) {


            if (isNetworkAvailable()) {

                loadAndroidId();
                Log.i("FirebaseCheck", "Firebase Checked ");

                // deleteInstanceId and getToken are blocking calls, so they run on a worker
                // thread; registerFirebaseToken is called from that thread, and its handlers still
                // run on the main thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            pushState = "ON";
                            // Discards the current instance ID and its push token before a token
                            // is requested again.
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                            registerFirebaseToken(androidId, firebaseToken, pushState);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {

                requestPhoneStatePermission(1);
            }

        } else if (isFirstLogin) {

            // Reached only when the username branch above was not taken; a first login registers
            // the current token as "ON".
            pushState = "ON";

            if (isNetworkAvailable()) {

                loadAndroidId();
                // Unlike the branch above, this runs on the main thread and does not delete the
                // instance ID.
                String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                registerFirebaseToken(androidId, firebaseToken,pushState);
            } else {

                requestPhoneStatePermission(1);
            }

        }



        //-------------- Code for checking and registering firebase token which is refreshed automatically  -------------------------//

        SharedPreferences startUp = getSharedPreferences("StartupPref",0);
        // This check runs independently of the username checks above.
        String freshToken = FirebaseInstanceId.getInstance().getToken();
        // Within this activity the flag is only read here and cleared once the new token has been
        // sent.
        boolean isRefreshed = startUp.getBoolean("FirebaseTokenRefreshed",false);

        // Needs a non-empty token and a set flag; a null token leaves the flag set, so a later
        // start can try again.
        if(freshToken != null && !freshToken.isEmpty() && isRefreshed == true){

            pushState = "ON";
            if (isNetworkAvailable()) {

                loadAndroidId();
                registerFirebaseToken(androidId, freshToken, pushState);

                //------ Making Entry of Token refresh in Startup Shared Preferences --------//
                SharedPreferences staffStartupSharedPref  =  getSharedPreferences("StartupPref",0);
                SharedPreferences.Editor editor2 = staffStartupSharedPref.edit();
                // Cleared as soon as the request is started, not after it succeeds, so a failed
                // send is retried only through onFirebaseError.
                editor2.putBoolean("FirebaseTokenRefreshed",false);
                editor2.apply();

            } else {

                requestPhoneStatePermission(1);
            }



        }


        //-----------------------------------------------------------------//


        //----------- Notification Receiving Process Checking code Starts -----------------------------//

        Bundle bundle = this.getIntent().getExtras();
        // Extras from a notification launch are checked: a "NotificationActivity" extra equal to
        // "True" opens the notices screen on top of this one.
        if (bundle != null) {

            for (String key : bundle.keySet()) {
                Object value = this.getIntent().getExtras().getString(key);
                if (key.equals("NotificationActivity") && value.equals("True")) {
                    Intent intent = new Intent(this, StaffNotificationActivity.class);

                    startActivity(intent);
                }

            }
        }
        //---------------- Notification Receive Checking Ends here ------------------------------//

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.staff_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // No item is handled here; every item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The permission names passed to super are replaced with READ_PHONE_STATE; only
        // grantResults is read below.
        super.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_PHONE_STATE}, grantResults);

        if (requestCode == 1) {

            // A grant starts refreshStaffLogin, which gets new tokens and reloads staff details; a
            // denial requests the permission again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Calling the refreshing Login Token after taking the Read_phone_state Permission.

                refreshStaffLogin();


            } else {
                requestPhoneStatePermission(1);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When the user returns with the drawer still open, home is checked again, since another
        // item may have been checked before leaving.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().getItem(0).setChecked(true);
        }

    }

    @Override
    public void onStart(){
        super.onStart();

    }

}
