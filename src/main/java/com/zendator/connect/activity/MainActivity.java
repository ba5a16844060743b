/*
 * Hosts the drawer-based main screen, swapping tab fragments into the frame container and filling
 * the drawer header, while keeping the device's Firebase push registration in step with the
 * signed-in account. The static selectedTab and currentTag pair picks the tab: showCurrentFragment
 * checks the menu item, sets the title and asks createCurrentFragment for the fragment under that
 * tag. onCreate starts three authorized Retrofit requests (header details, startup counts, student
 * info) and may register the Firebase token with state ON. Failed requests call a refresh-token
 * request whose success handler stores a "bearer " token through SessionManager and repeats the
 * work, limited by the shared retryCount. Sign-out sends state OFF, and the registration result or
 * error handler then clears the session.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.zendator.connect.R;
import com.zendator.connect.fragment.DirectoryFragment;
import com.zendator.connect.fragment.HomeFragment;
import com.zendator.connect.fragment.NotificationsFragment;
import com.zendator.connect.fragment.ResultFragment;
import com.zendator.connect.fragment.SettingsFragment;
import com.zendator.connect.models.FirebaseToken;
import com.zendator.connect.models.StartupData;
import com.zendator.connect.models.StudentDetInfo;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.UserDetails;
import com.zendator.connect.models.Userlogin;
import com.zendator.connect.other.FirebaseTokenUpdateApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.StartupDataApi;
import com.zendator.connect.other.StudentDetInfoApi;
import com.zendator.connect.other.UserDetailsApi;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen activity: besides the drawer, it caches server rows in static arrays and compares
 * unread counts against values persisted in StartupPref to decide whether to show a new-items dot.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by the delayed runnable in storeStartupData so that the dot is applied at most once per
     * activity instance.
     */
    boolean badgeShown = false ;

    private Toolbar toolbar;

    // url to load navigation header background image
    private static final String urlNavHeaderBg = "file:///android_asset/images/navigationhdr.jpg";

    // index to identify current nav menu item
    public static int selectedTab = 0;

    /**
     * Used by showCurrentFragment to post the fragment transaction, so it runs after the current
     * message and the drawer close call.
     */
    private Handler handler;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View headerView;
    private TextView pidView;
    private TextView firstNameView;
    private ImageView profileImage;
    private ImageView headerBackground;
    // toolbar titles for the nav menu items
    private String[] navTitles;

    /**
     * Fragment tag of the current tab, kept in step with selectedTab. Because it is static, the
     * value outlives one activity instance within the process.
     */
    public static String currentTag = "home";

    /**
     * Filled from Settings.Secure.ANDROID_ID by loadDeviceId and null until then, so callers of
     * registerDevice that pass this field call loadDeviceId first.
     */
    public String deviceId ;
    /**
     * Reassigned with a fresh SessionManager by the refresh and student-info methods, so later
     * reads see what was stored most recently.
     */
    SessionManager tokenStore;
    /**
     * Set from the last successful refresh response and stored with a "bearer " prefix through
     * createLoginSession.
     */
    String accessToken = null ;
    String refreshToken = null ;
    /**
     * "ON" or "OFF". onDeviceRegistered and onDeviceRegisterError read it to decide whether to end
     * the session, and saveTokenAndRegister reads it to choose the state it re-sends.
     */
    public String notificationState = null;
    /**
     * One counter shared by the user-details, device-registration and student-info error paths. It
     * is only incremented here, so all three draw on the same retry budget for the life of this
     * instance.
     */
    public int retryCount = 0;

    /**
     * Back closes an open drawer first. From any tab other than home it returns to home, and only
     * on the home tab does it fall through to the default finish.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (returnHomeOnBack && selectedTab != 0) {
                selectedTab = 0;
                currentTag = "home";
                showCurrentFragment();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Stays true in this class, so back from any non-home tab goes to home instead of leaving.
     */
    private boolean returnHomeOnBack = true;
    /**
     * Filled by storeStudentInfo with eight columns per student: pidno, name, enrollment number,
     * batch, programme code, college, college id and college name.
     */
    public static String[][] studentRows;
    /**
     * Filled by storeStartupData with five count strings per row, in the order bulk, batch, prog,
     * notify, class. Notify sits at index 3 and class at index 4.
     */
    public static String[][] startupRows;
    /**
     * storeStartupData appends to this list and nothing here clears it, so it grows by one batch
     * of entries for each response.
     */
    public ArrayList<StartupData> startupDataList = new ArrayList<>();
    /**
     * The *Seen fields hold the counts last marked as seen (persisted as count_*_current). The
     * *Count fields hold the latest server counts. Any seen value below its count triggers the
     * dot.
     */
    public int bulkSeen;
    public int batchSeen;
    public int progSeen;
    public int classSeen;
    public int notifySeen;
    public int bulkCount;
    public int batchCount;
    public int progCount;
    public int classCount;
    public int notifyCount;
    /**
     * Shared field that points to whichever preferences file was opened last, LoginPref in
     * onCreate and StartupPref in saveSeenCounts and storeStartupData.
     */
    SharedPreferences prefs;
    Animation badgeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // redirectToLogin runs before the stored user details are read, so the session check comes
        // ahead of any request that needs a token.
        tokenStore = new SessionManager(getApplicationContext());
        tokenStore.redirectToLogin();

        // Fetching stored user details
        HashMap<String, String> user = tokenStore.getUserDetails();

        // The stored username is compared with LoginPref's OldUsername below to detect that a
        // different account has signed in.
        String username = user.get("username");
        String access_token = user.get("access_token") ;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable dHamburger = getResources().getDrawable(R.drawable.overflowico);
        toolbar.setOverflowIcon(dHamburger);
        handler = new Handler();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The drawer header is the first header view, and its name, second text line, background
        // and profile image are filled later by showUserDetails.
        headerView = navigationView.getHeaderView(0);
        pidView = headerView.findViewById(R.id.name);
        firstNameView = headerView.findViewById(R.id.website);
        headerBackground = (ImageView) headerView.findViewById(R.id.img_header_bg);
        profileImage = (ImageView) headerView.findViewById(R.id.img_profile);
        navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // Views are bound before these calls because their callbacks write to pidView,
        // profileImage, drawerLayout and the menu.
        loadUserDetails();
        setupNavigation();
        // Clears any dot on the fourth menu item (notifications) at start. storeStartupData may
        // put it back after the counts arrive.
        navigationView.getMenu().getItem(3).setActionView(null);
        // Both loads are asynchronous. Their results land on the main thread later, in any order
        // relative to the rest of onCreate.
        loadStartupData();
        loadStudentInfo();

        Userlogin user_Login = new Userlogin();
        // Mode 0 is MODE_PRIVATE. OldUsername is only read here while NewUsername is written, so
        // the comparison below depends on whatever else writes OldUsername.
        prefs = getSharedPreferences("LoginPref", 0);
        String oldUsername = prefs.getString("OldUsername", null);
        Boolean firstLogin = prefs.getBoolean("FirstLogin", false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NewUsername", username);
        editor.apply();

        // Account switch: when a previous username exists and differs, the old Firebase instance
        // id is deleted to obtain a fresh token, then that token is registered with state ON. This
        // runs on a new thread because deleteInstanceId is a blocking network call that throws
        // IOException.
        if (oldUsername != null && !oldUsername.equals(username)){
            if (isNetworkAvailable()) {
                loadDeviceId();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Clear Token Data
                            notificationState = "ON" ;
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                            // Fetch New Token
                            String newFirebaseToken = FirebaseInstanceId.getInstance().getToken();
                            registerDevice(deviceId, newFirebaseToken, notificationState);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else {
                requestPhoneStatePermission(1);
            }
        } else {
            // Same account: only the FirebaseTokenRefreshed check further below or the FirstLogin
            // flag leads to a registration, and in both cases the state sent is ON.
            if (firstLogin == true) {
                notificationState = "ON" ;
                if (isNetworkAvailable()) {
                    loadDeviceId();
                    String newFirebaseToken = FirebaseInstanceId.getInstance().getToken();
                    registerDevice(deviceId, newFirebaseToken, notificationState);

                } else {
                    requestPhoneStatePermission(1);
                }
            }
        }

        // Separate from LoginPref. FirebaseTokenRefreshed is read from StartupPref and cleared
        // here after registering.
        SharedPreferences startupPrefs = getSharedPreferences("StartupPref", 0);
        String newFirebaseToken = FirebaseInstanceId.getInstance().getToken();
        Boolean firebaseTokenRefreshed = startupPrefs.getBoolean("FirebaseTokenRefreshed", false);

        // Registration runs only while a Firebase token exists and the FirebaseTokenRefreshed flag
        // is true.
        if ( (newFirebaseToken != null && !newFirebaseToken.isEmpty() ) && ( firebaseTokenRefreshed == true )) {

            notificationState = "ON" ;

            if (isNetworkAvailable()) {
                loadDeviceId();
                registerDevice(deviceId, newFirebaseToken, notificationState);
                // The flag is cleared as soon as the request is started, before its result is
                // known, so a failed registration is not retried on the next launch through this
                // flag.
                SharedPreferences.Editor startupEditor = getSharedPreferences("StartupPref", 0).edit();
                startupEditor.putBoolean("FirebaseTokenRefreshed", false);
                startupEditor.apply();
            } else {
                requestPhoneStatePermission(1);
            }
        }


        // Fresh launch. A "NotificationActivity" extra equal to "True" opens the notifications tab
        // directly. Any other launch shows home through showCurrentFragment.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    // Bundle.getString gives null for absent or non-string values, and
                    // "True".equals(value) then yields false instead of throwing.
                    String value = getIntent().getExtras().getString(key);
                    if (key.equals("NotificationActivity") && "True".equals(value)) {
                        selectedTab = 3;
                        currentTag = "notifications";
                        navigationView.getMenu().getItem(3).setActionView(null);
                        final SpannableString ss = new SpannableString("Notices");
                        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, "Notices".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getSupportActionBar().setTitle(ss);
                        navigationView.getMenu().getItem(3).setChecked(true);
                        selectedTab = 3;
                        currentTag = "notifications";
                        NotificationsFragment notificationsFragment = new NotificationsFragment();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        fragmentTransaction.replace(R.id.frame, notificationsFragment, "notifications");
                        // commitAllowingStateLoss lets the replace go through even if state has
                        // already been saved, at the cost of the transaction possibly not being
                        // kept in saved state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            } else {
                selectedTab = 0;
                currentTag = "home";
                showCurrentFragment();
            }
        } else {
            // Check for a notification extra
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    if (key.equals("NotificationActivity") && "True".equals(value)) {
                        selectedTab = 3;
                        currentTag = "notifications";
                        navigationView.getMenu().getItem(3).setActionView(null);
                        final SpannableString ss = new SpannableString("Notices");
                        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, "Notices".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getSupportActionBar().setTitle(ss);
                        navigationView.getMenu().getItem(3).setChecked(true);
                        selectedTab = 3;
                        currentTag = "notifications";
                        NotificationsFragment notificationsFragment = new NotificationsFragment();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        fragmentTransaction.replace(R.id.frame, notificationsFragment, "notifications");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }

        }
    }

    /***
     * Load navigation menu header information
     */
    private void loadUserDetails() {
        // Reads the stored access token into the static LoginActivity.currentAccessToken. When it
        // is null, no request is made and the header stays empty.
        HashMap<String, String> user = tokenStore.getUserDetails();
        // To unsubscribe to value changes
        final CompositeDisposable disposable = new CompositeDisposable();
        LoginActivity.currentAccessToken = user.get("access_token");
        if (LoginActivity.currentAccessToken != null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // The interceptor reads the static token when each request is sent, not when the
            // client is built, so a refresh stored before the call goes out changes the header it
            // carries.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Request customization: add request headers
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .header("Authorization", LoginActivity.currentAccessToken);


                    return chain.proceed(requestBuilder.build());
                }
            });


            String server_url = "https://www.portal.example/studentapi/api/data/";

            Retrofit.Builder builder =
                    new Retrofit.Builder()
                            .baseUrl(server_url)
                            .client(httpClient.build())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            UserDetailsApi connectServerAPI = retrofit.create(UserDetailsApi.class);

            // subscribeOn moves the network call to the io scheduler, and observeOn delivers
            // showUserDetails and onUserDetailsError on the main thread, where the header views
            // may be touched.
            disposable.add(
                    connectServerAPI.getUserDetails()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::showUserDetails,
                                    this::onUserDetailsError));
        }

    }

    /**
     * refreshLogin is asynchronous, so the immediate reload uses whatever token is stored right
     * now. saveRefreshedToken reloads once more after a successful refresh.
     * Both stop once retryCount passes 3.
     */
    private void onUserDetailsError(Throwable error) {
        // Post-increment: the retry runs while the old value is 0, 1, 2 or 3, which gives four
        // retries. On the fifth failure it returns, with other error paths having used up part of
        // the same budget.
        if (retryCount++ > 3) return;
        refreshLogin();
        loadUserDetails();
    }

    /**
     * Always asks with request code 1. onRequestPermissionsResult handles code 1 by calling
     * refreshLogin when the permission is granted and asking again when it is not.
     */
    private void requestPhoneStatePermission(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                1);
    }

    // Register the device's Firebase token and notification state
    private void registerDevice(String deviceId, String firebaseToken, String notificationState) {
        // Takes the token fresh from SessionManager on every call, so a retry after
        // saveTokenAndRegister sends the newly stored bearer token.
        LoginActivity.currentAccessToken = tokenStore.getUserDetails().get("access_token");
        if ( LoginActivity.currentAccessToken != null) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Request customization: add request headers
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .header("Authorization", LoginActivity.currentAccessToken);


                    return chain.proceed(requestBuilder.build());
                }
            });

            Userlogin loginDetails = new Userlogin();
            String username = tokenStore.getUserDetails().get("username");

            final CompositeDisposable disposable = new CompositeDisposable();
            // Registration uses the service root, while the data requests use the api/data/ path
            // below it.
            String server_url = "https://www.portal.example/studentapi/";

            Retrofit.Builder builder =
                    new Retrofit.Builder()
                            .baseUrl(server_url)
                            .client(httpClient.build())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();
            FirebaseTokenUpdateApi connectServerAPI = retrofit.create(FirebaseTokenUpdateApi.class);
            // Arguments go in the order username, device id, state, Firebase token. A response
            // goes to onDeviceRegistered and an error goes to onDeviceRegisterError.
            disposable.add(connectServerAPI.updateFirebaseTokenStatus(username, deviceId, notificationState, firebaseToken)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onDeviceRegistered, this::onDeviceRegisterError));
        }
    }

    /**
     * After a failed registration, the login is refreshed and registration is retried with the
     * current notificationState. An OFF request still ends the session here, so sign-out does not
     * depend on the server accepting it.
     * The login is refreshed only while retryCount is at most 3.
     */
    private void onDeviceRegisterError(Throwable error) {
        // retryCount is incremented on every error, including once the limit has passed. The
        // logging and OFF check below run regardless of whether a refresh was started.
        if (retryCount++ <= 3) refreshLoginAndDevice();
        Log.i("MainActivity", "Firebase Error Received: " + error);
        // Clear the session once notifications are turned off
        if (notificationState == "OFF"){
            tokenStore.logout();
        }
    }

    /***
     * Shows the fragment for the selected navigation menu item
     */

    private void showCurrentFragment() {
        // The menu check and title update run even when the fragment already exists, so both
        // follow selectedTab.
        checkSelectedMenuItem();
        // update the title
        updateTitle();
        Runnable mPendingRunnable;
        // A fragment under currentTag already exists, so no new instance is made and the drawer is
        // just closed.
        if (getSupportFragmentManager().findFragmentByTag(currentTag) != null) {
            // fragment already exists, close drawer
            drawerLayout.closeDrawers();
        } else {
            mPendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Update the main content
                    Fragment fragment = createCurrentFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.frame, fragment, currentTag);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            };
            // Posting defers the replace until after this call returns, and the drawer closes and
            // the menu is invalidated first.
            handler.post(mPendingRunnable);
            //Closing drawer on item click
            drawerLayout.closeDrawers();
            //invalidate the options menu, so the new options will be loaded
            invalidateOptionsMenu();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout sends OFF for this device and finishes at once. Clearing the session is left to
        // onDeviceRegistered or onDeviceRegisterError when the result arrives.
        if (id == R.id.action_logout) {

            // Reads ANDROID_ID directly instead of going through the deviceId field.
            String deviceid = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String FirebaseToken = FirebaseInstanceId.getInstance().getToken();
            notificationState = "OFF" ;
            registerDevice(deviceid, FirebaseToken, notificationState);
            finish();

            return true;
        }
        // The mark-all-read and clear items only show a toast and then fall through to the default
        // handling.
        if (id == R.id.action_mark_all_read) {
            Toast.makeText(getApplicationContext(), "All notifications marked as read!", Toast.LENGTH_LONG).show();
        }
        if (id == R.id.action_clear_notifications) {
            Toast.makeText(getApplicationContext(), "Clear all notifications!", Toast.LENGTH_LONG).show();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps the tab index to a new fragment. Indexes 0 to 4 have to match the drawer menu order,
     * because checkSelectedMenuItem uses the same index as a menu position. Any other value gives
     * HomeFragment.
     */
    private Fragment createCurrentFragment() {
        switch (selectedTab) {
            case 0:
                HomeFragment homeFragment = new HomeFragment();

                return homeFragment;
            case 1:
                DirectoryFragment directoryFragment = new DirectoryFragment();

                return directoryFragment;
            case 2:
                ResultFragment resultFragment = new ResultFragment();
                return resultFragment;
            // The notifications case also sets the "Notices" title and checks menu item 3,
            // replacing the title that updateTitle set just before.
            case 3:
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                final SpannableString ss = new SpannableString("Notices");
                ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, "Notices".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(ss);
                navigationView.getMenu().getItem(3).setChecked(true);
                return notificationsFragment;
            case 4:
                SettingsFragment settingsFragment = new SettingsFragment();
                return settingsFragment;

            default:
                return new HomeFragment();
        }

    }


    /**
     * Refreshes the login with the stored refresh token. The client has no Authorization
     * interceptor because the credentials go in the request fields. Success goes to
     * saveRefreshedToken, which stores the token and reloads the header details.
     */
    private void refreshLogin() {
        if (isNetworkAvailable()) {
            loadDeviceId();
            // A new SessionManager is created so the username and refresh token are read as
            // currently stored.
            tokenStore = new SessionManager(getApplicationContext());
            HashMap<String, String> user = tokenStore.getUserDetails();
            // Fetch login credentials
            String username = user.get("username");
            refreshToken = user.get("refresh_token");

            final CompositeDisposable disposableMain = new CompositeDisposable();
            String server_url = "https://www.portal.example/studentapi/";

            Retrofit.Builder builderMain =
                    new Retrofit.Builder()
                            .baseUrl(server_url)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofitMain = builderMain.build();
            RefreshTokenApi connectServerAPIMain = retrofitMain.create(RefreshTokenApi.class);

            // The fields sent are username, refresh token, device id, "password" and "true", in
            // the order RefreshTokenApi.refreshToken takes them.
            disposableMain.add(
                    connectServerAPIMain.refreshToken(username, refreshToken, deviceId, "password", "true")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::saveRefreshedToken, this::onRefreshError));
        } else {
            requestPhoneStatePermission(1);
        }
    }

    /**
     * Same refresh request as refreshLogin. On success, saveTokenAndRegister stores the token and
     * then repeats the device registration instead of reloading the header.
     */
    private void refreshLoginAndDevice() {
        if (isNetworkAvailable()) {
            loadDeviceId();

            tokenStore = new SessionManager(getApplicationContext());
            HashMap<String, String> user = tokenStore.getUserDetails();
            // Fetch login credentials
            String username = user.get("username");
            refreshToken = user.get("refresh_token");

            final CompositeDisposable disposableMain = new CompositeDisposable();
            String server_url = "https://www.portal.example/studentapi/";

            Retrofit.Builder builderMain =
                    new Retrofit.Builder()
                            .baseUrl(server_url)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofitMain = builderMain.build();
            RefreshTokenApi connectServerAPIMain = retrofitMain.create(RefreshTokenApi.class);

            disposableMain.add(
                    connectServerAPIMain.refreshToken(username, refreshToken, deviceId, "password", "true")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::saveTokenAndRegister, this::onRefreshAndDeviceError));
        } else {
            requestPhoneStatePermission(1);
        }
    }

    /**
     * A failed refresh on the registration path ends here with no logging or logout, so that retry
     * chain stops.
     */
    private void onRefreshAndDeviceError(Throwable throwable) {

    }

    // Always reports a connection
    private boolean isNetworkAvailable() {
        return true;
    }


    /**
     * selectedTab is used as a menu position, so it must be within the menu's item count for
     * getItem to succeed.
     */
    private void checkSelectedMenuItem() {
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.getItem(selectedTab);
        menuItem.setChecked(true);
    }

    /**
     * navTitles is indexed by selectedTab, so the title array has to list titles in tab order. The
     * white span covers the whole title.
     */
    private void updateTitle() {
        final SpannableString ss = new SpannableString(navTitles[selectedTab]);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, navTitles[selectedTab].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(ss);
    }

    /**
     * Tab items set selectedTab and currentTag and then reach showCurrentFragment at the end.
     * Items that start another activity close the drawer and return early without changing the
     * tab.
     */
    private void setupNavigation() {

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // check to see which item was being clicked and perform appropriate action
                        switch (item.getItemId()) {
                            case R.id.nav_home:
                                selectedTab = 0;
                                currentTag = "home";
                                break;
                            case R.id.nav_photos:
                                selectedTab = 1;
                                currentTag = "photos";
                                break;
                            case R.id.nav_movies:
                                selectedTab = 2;
                                currentTag = "movies";
                                break;
                            case R.id.nav_notifications:
                                ((NavigationView) findViewById(R.id.nav_view)).getMenu().getItem(3).setActionView(null);
                                selectedTab = 3;
                                currentTag = "notifications";
                                break;
                            // My documents opens its own activity and unchecks the item so the
                            // current tab's item stays highlighted.
                            case R.id.nav_mydocs:
                                item.setChecked(false);
                                Intent intent = new Intent(MainActivity.this, StuDocActivity.class);
                                MainActivity.this.startActivity(intent);
                                drawerLayout.closeDrawers();
                                return true;
                            // This item sends OFF for the device and finishes, acting as sign-out.
                            // After the break, the shared code below still runs
                            // showCurrentFragment with the tab that was already selected.
                            case R.id.nav_settings:
                                if (isNetworkAvailable()) {
                                    loadDeviceId();
                                    String FirebaseToken = FirebaseInstanceId.getInstance().getToken();
                                    notificationState = "OFF" ;
                                    registerDevice(deviceId, FirebaseToken, notificationState);
                                    finish();
                                } else {
                                    requestPhoneStatePermission(1);
                                }
                                break;
                            case R.id.nav_about_us:
                                // launch new intent instead of loading fragment
                                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));

                                drawerLayout.closeDrawers();

                                return true;
                            case R.id.nav_privacy_policy:
                                // launch new intent instead of loading fragment
                                startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
                                drawerLayout.closeDrawers();
                                return true;
                            case R.id.legal:
                                // launch new intent instead of loading fragment
                                startActivity(new Intent(MainActivity.this, LicenseDescriptionActivity.class));
                                drawerLayout.closeDrawers();
                                return true;
                            default:
                                selectedTab = 0;break;
                        }

                        //Checking if the item is in checked state or not, if not make it in checked state
                        if (item.isChecked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                        item.setChecked(true);

                        showCurrentFragment();

                        return true;
                    }
                });

        // Links the toolbar's drawer icon to the drawer. The overrides only call super, and
        // syncState sets the icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Runs on the main thread after the details request succeeds and fills the drawer header from
     * the response.
     */
    private void showUserDetails(UserDetails userDetails) {

        // The ID number goes to pidView and the first name to firstNameView, both in upper case.
        pidView.setText(userDetails.getPidno().toUpperCase());
        firstNameView.setText(userDetails.getFirst_name().toUpperCase());
        String imagestring = userDetails.getOld_image();
        // A null image string is decoded as "", which yields an empty array, and the check below
        // then skips the image branch.
        byte[] imageBytes = Base64.decode(imagestring == null ? "" : imagestring, Base64.DEFAULT);

        // The header background is loaded only when a profile image came back. With no image
        // string, neither the background nor the profile picture is set here.
        if (imagestring != null && !imagestring.isEmpty()) {
            try {
                // Picasso loads the background from the app's assets and fit() scales it to the
                // ImageView's measured size.
                com.squareup.picasso.RequestCreator requestCreator = Picasso.with(this).load(urlNavHeaderBg);
                requestCreator.fit();
                requestCreator.into(headerBackground);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.view_container);

                // decodeByteArray returns null for bytes it cannot decode, which leaves the
                // profile image empty instead of throwing.
                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                profileImage.setImageBitmap(decodedImage);

            } catch (Exception e) {
                Log.d("ProfileImage", e.toString());
                profileImage.setImageResource(R.drawable.blankprofile);

                com.squareup.picasso.RequestCreator requestCreator = Picasso.with(this).load(urlNavHeaderBg);
                requestCreator.fit();
                requestCreator.into(headerBackground);
            }
        } else {
            Log.d("ProfileImage", "Imagestring is Null");
        }

        // Check for a notification extra
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
                if (key.equals("NotificationActivity") && "True".equals(value)) {
                    navigationView.getMenu().getItem(3).setActionView(null);
                    final SpannableString ss = new SpannableString("Notices");
                    ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, "Notices".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getSupportActionBar().setTitle(ss);
                    navigationView.getMenu().getItem(3).setChecked(true);
                    selectedTab = 3;
                    currentTag = "notifications";
                    NotificationsFragment notificationsFragment = new NotificationsFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.frame, notificationsFragment, "notifications");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }


    }


    /**
     * Marks the current server counts as seen and persists them under count_*_current in
     * StartupPref. The next storeStartupData compares new counts against these, so the dot stays
     * off until a count grows.
     */
    public void saveSeenCounts(){
        {
            bulkSeen = bulkCount;
            batchSeen = batchCount;
            progSeen = progCount;
            classSeen = classCount;
            notifySeen = notifyCount;

            prefs = getSharedPreferences("StartupPref", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count_bulk_current", bulkSeen);
            editor.putInt("count_batch_current", batchSeen);
            editor.putInt("count_prog_current", progSeen);
            editor.putInt("count_class_current", classSeen);
            editor.putInt("count_notify_current", notifySeen);


            editor.apply();
        }
    }

    // Device ID
    public void loadDeviceId(){
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // Student Details
    public void loadStudentInfo(){

        // Re-creates the session with the activity context and runs the login redirect check again
        // before reading the token.
        tokenStore = new SessionManager(this);
        tokenStore.redirectToLogin();

        HashMap<String, String> user = tokenStore.getUserDetails();
        // To unsubscribe to value changes
        final CompositeDisposable disposable = new CompositeDisposable();
        LoginActivity.currentAccessToken = user.get("access_token");
        if (LoginActivity.currentAccessToken != null) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Request customization: add request headers
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .header("Authorization", LoginActivity.currentAccessToken);


                    return chain.proceed(requestBuilder.build());
                }
            });

            // Uses the same data base path as loadUserDetails. The response goes to
            // storeStudentInfo and errors go to onStudentInfoError.
            String server_url = "https://www.portal.example/studentapi/api/data/";

            Retrofit.Builder builder =
                    new Retrofit.Builder()
                            .baseUrl(server_url)
                            .client(httpClient.build())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            StudentDetInfoApi connectServerAPI = retrofit.create(StudentDetInfoApi.class);
            disposable.add(
                    connectServerAPI.getStudentDetInfo()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::storeStudentInfo,
                                    this::onStudentInfoError));
        }

    }

    private void onStudentInfoError(Throwable error) {
        // For NoInternetException the progress bar is hidden and a snackbar shown. If the progress
        // bar view is absent, findViewById returns null and the catch shows only the snackbar.
        if (error instanceof NoInternetException) {
            try {
                ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                pb.setVisibility(View.INVISIBLE);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.layoutfirst), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            } catch (Exception e) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.layoutfirst), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } else {
            // Other errors start a refresh while retryCount is at most 3, incrementing after the
            // call. On success, saveRefreshedToken reloads the header details, not the student
            // info.
            if (retryCount <= 3) {
                refreshLogin();
                retryCount++;
                try {
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                    pb.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                    Log.d("ResultFragment", "handleError: Null Pointer Exception Caught");
                }
            }
        }
    }

    private void storeStudentInfo(List<StudentDetInfo> studentDetInfo) {

        // One row per student with eight columns. An empty response leaves studentRows as a
        // zero-length array.
        studentRows = new String[studentDetInfo.size()][8];
        for (int i = 0; i < studentDetInfo.size(); i++) {
            studentRows[i][0] = studentDetInfo.get(i).getPidno();
            studentRows[i][1] = studentDetInfo.get(i).getStuName();
            // The enrollment number is turned into text with String.valueOf, so a null value would
            // become the text "null".
            studentRows[i][2] = String.valueOf(studentDetInfo.get(i).getEnrollno());
            studentRows[i][3] = studentDetInfo.get(i).getBatch();
            studentRows[i][4] = studentDetInfo.get(i).getPrgcode();
            studentRows[i][5] = studentDetInfo.get(i).getCollege();
            studentRows[i][6] = studentDetInfo.get(i).getCollgID();
            studentRows[i][7] = studentDetInfo.get(i).getCollegeName();
        }

        // Strip whitespace from the College Name
        try {
            // The first student's college name with all whitespace removed becomes the Firebase
            // topic, for example "City College" becomes "CityCollege". An empty list or a null
            // name throws, and the catch just logs it.
            String strTrim = studentRows[0][7].replaceAll("\\s", "");
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(strTrim);
        } catch (Exception e) {
            Log.d("FirebaseStudentInfo", "handleResponse: " + e.toString());
        }



    }

    // Refresh Login Token
    private void saveRefreshedToken(Token token) {
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (Exception e){
            return;
        }

            if (accessToken != null) {
                String username = tokenStore.getUserDetails().get("username");
                // The token is stored with a "bearer " prefix because the interceptors send the
                // stored value unchanged as the Authorization header. The header details are then
                // loaded again with the new value.
                tokenStore.createLoginSession(username, "bearer " + accessToken, refreshToken);
                loadUserDetails();
            }
    }

    // Refresh Login For Device Register
    private void saveTokenAndRegister(Token token) {
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (Exception e){
            return;
        }

        if (accessToken != null) {
            String username = tokenStore.getUserDetails().get("username");
            tokenStore.createLoginSession(username, "bearer " + accessToken, refreshToken);
            String deviceid = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String FirebaseToken = FirebaseInstanceId.getInstance().getToken();
            // Only "OFF" is sent as OFF. Any other notificationState, null included, re-registers
            // as ON.
            if (notificationState == "OFF"){
                registerDevice(deviceid, FirebaseToken, "OFF");
            } else {
                registerDevice(deviceid, FirebaseToken, "ON");
            }

        }
    }

    /**
     * The session ends only when the error message contains "Unauthorized", such as an HTTP 401
     * whose reason text is Unauthorized. Other refresh errors are logged and nothing else changes.
     */
    private void onRefreshError(Throwable error) {
        Log.i("RefreshLogin", "handleError: " + error);
        if (error.getMessage() != null && error.getMessage().contains("Unauthorized")) {
            Log.d("MainActivity", "handleRefreshError: " + error);
            Toast.makeText(this, "Session Expired", Toast.LENGTH_LONG).show();
            tokenStore.logout();

        }
    }

    /**
     * Positive response codes are logged. For an OFF request the session is cleared here, which
     * completes the sign-out that logout and the settings item started.
     */
    private void onDeviceRegistered(FirebaseToken firebaseToken) {
        int res = firebaseToken.getResponse();
        if (res > 0) {
            Log.i("MainActivity", "Firebase Response Received: " + res);
        }
        // Clear the session once notifications are turned off
        if (notificationState == "OFF"){
            tokenStore.logout();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. Denial asks again at once, so the prompt repeats until
        // the permission is granted.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    refreshLogin();

                } else {

                    requestPhoneStatePermission(1);
                }
                return;
            }
        }
    }

    // Load the startup counts from the server
    public void loadStartupData() {

        // To unsubscribe to value changes
        final CompositeDisposable disposable = new CompositeDisposable();
        LoginActivity.currentAccessToken = tokenStore.getUserDetails().get("access_token");
        if ( LoginActivity.currentAccessToken != null) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Add ConnectivityInterceptor for Network Connection
            httpClient.addInterceptor(new ConnectivityInterceptor(this));

            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Request customization: add request headers
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .header("Authorization", LoginActivity.currentAccessToken);


                    return chain.proceed(requestBuilder.build());
                }
            });

            String server_url = "https://www.portal.example/studentapi/api/data/";

            Retrofit.Builder builder =
                    new Retrofit.Builder()
                            .baseUrl(server_url)
                            .client(httpClient.build())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            StartupDataApi connectServerAPI = retrofit.create(StartupDataApi.class);
            disposable.add(
                        connectServerAPI.getStartupData()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(this::storeStartupData,
                                        this::onStartupError)
            );
        }

    }

    /**
     * Only NoInternetException gives feedback, as a snackbar on the drawer layout. Other startup
     * errors are dropped.
     */
    private void onStartupError(Throwable error) {
        // Handle the Error

        if (error instanceof NoInternetException) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
            snackbar.show();
        }

    }

    /**
     * Copies each response row into startupRows and then into new StartupData objects appended to
     * startupDataList. Only row 0 feeds the badge decision.
     */
    private void storeStartupData(List<StartupData> startupDataResult) {

        startupRows = new String[startupDataResult.size()][5];
        for (int i = 0; i < startupDataResult.size(); i++) {
            // Add to local array
            startupRows[i][0] = startupDataResult.get(i).getCount_bulk();
            startupRows[i][1] = startupDataResult.get(i).getCount_batch();
            startupRows[i][2] = startupDataResult.get(i).getCount_prog();
            startupRows[i][3] = startupDataResult.get(i).getCount_notify();
            startupRows[i][4] = startupDataResult.get(i).getCount_class();
        }
        for (int i = 0; i < startupDataResult.size(); i++) {
            StartupData startupData = new StartupData();
            startupData.setCount_bulk(startupRows[i][0]);
            startupData.setCount_batch(startupRows[i][1]);
            startupData.setCount_prog(startupRows[i][2]);
            startupData.setCount_notify(startupRows[i][3]);
            startupData.setCount_class(startupRows[i][4]);
            // Add to ArrayList
            startupDataList.add(startupData);
        }

        // Catches NullPointerException from the block below and only logs it.
        try {
            prefs = getSharedPreferences("StartupPref", 0);

            try {
                // Missing seen counts default to 0, so on a first launch any positive server count
                // shows the dot.
                bulkSeen = prefs.getInt("count_bulk_current", 0);
            } catch (NumberFormatException e) {
                bulkSeen = 0;
            }

            try {
                batchSeen = prefs.getInt("count_batch_current", 0);
            } catch (NumberFormatException e) {
                batchSeen = 0;
            }

            try {
                progSeen = prefs.getInt("count_prog_current", 0);
            } catch (NumberFormatException e) {
                progSeen = 0;
            }
            try {
                notifySeen = prefs.getInt("count_notify_current", 0);
            } catch (NumberFormatException e) {
                notifySeen = 0;
            }
            try {
                classSeen = prefs.getInt("count_class_current", 0);
            } catch (NumberFormatException e) {
                classSeen = 0;
            }


            try {
                // Each server count is parsed from row 0. A null or non-numeric string throws
                // NumberFormatException and counts as 0, for example "12" gives 12 and "" gives 0.
                bulkCount = Integer.parseInt(startupRows[0][0]);
            } catch (NumberFormatException e) {
                bulkCount = 0;
            }

            try {
                batchCount = Integer.parseInt(startupRows[0][1]);
            } catch (NumberFormatException e) {
                batchCount = 0;
            }

            try {
                progCount = Integer.parseInt(startupRows[0][2]);
            } catch (NumberFormatException e) {
                progCount = 0;
            }

            try {
                // Class is read from column 4 and notify from column 3, following the column order
                // set when the rows were filled.
                classCount = Integer.parseInt(startupRows[0][4]);
            } catch (NumberFormatException e) {
                classCount = 0;
            }

            try {
                notifyCount = Integer.parseInt(startupRows[0][3]);
            } catch (NumberFormatException e) {
                notifyCount = 0;
            }


            // The dot appears when any category grew since it was last seen, for example
            // notifySeen 5 and notifyCount 7. Equal or lower counts in every category leave it
            // off.
            if ((bulkSeen < bulkCount) || (batchSeen < batchCount) || (progSeen < progCount)
                    || (notifySeen < notifyCount) || (classSeen < classCount)) {

                    // A local Handler that hides the field of the same name. The runnable runs on
                    // the main thread after 1000 ms.
                    final Handler handler = new Handler();

                // Show the new-items badge after one second
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // badgeShown limits this to one dot per activity instance, even if
                        // storeStartupData runs more than once.
                        if (badgeShown == false) {
                            Log.d("Badge", "Got it first...");
                            TextView textView = (TextView) findViewById(R.id.badge_notification);
                            badgeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                            badgeShown = true;
                            try {
                                // Puts the menu_dot layout on the notifications item and records
                                // NewBadge=true in StartupPref. Opening the notifications tab
                                // clears the dot through setActionView(null).
                                navigationView.getMenu().getItem(3).setActionView(R.layout.menu_dot);
                                SharedPreferences prefs = getSharedPreferences("StartupPref", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("NewBadge", true);
                                editor.apply();
                            } catch (NullPointerException e) {
                                Log.i("MainActivity", "New Badge Animation Skipped...");
                            }
                        }


                    }
                }, 1000);
            }
        } catch (NullPointerException e) {
            Log.i("MainActivity", "run: Animation Start");
        }

    }

}
