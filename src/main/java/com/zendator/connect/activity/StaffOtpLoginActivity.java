/*
 * Runs the OTP step of staff sign-in. It shows the mobile number handed over by the previous
 * screen. Each press of the login button builds a Retrofit client and sends the mobile number,
 * employee id, entered PIN, device id, grant type and a key decoded from the native library. When
 * the reply carries an access token, it stores the session through SessionManager, writes login
 * details to the "LoginPref" preferences and replaces the task with the staff main screen;
 * otherwise it shows a dialog or snackbar. Request subscriptions live in a CompositeDisposable
 * that is cleared in onDestroy.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.Userlogin;
import com.zendator.connect.other.DialogHelper;
import com.zendator.connect.other.OtpTokenApi;
import com.zendator.connect.other.SessionManager;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class StaffOtpLoginActivity extends AppCompatActivity {

    /**
     * Assigned only on a successful login, when it records the login type and user ids.
     */
    public SharedPreferences loginPrefs;
    /**
     * Starts null and is set from each token reply; the success handler reads it after the try
     * block to choose between opening the main screen and showing the "Incorrect OTP" dialog.
     */
    public String accessToken = null;
    public String refreshToken;


    static {
        System.loadLibrary("landing"); // Loads the native library
    }

    SessionManager sessionManager;
    Context context = this;
    DialogHelper alertHelper = new DialogHelper();
    public String androidId;
    public static String currentAccessToken;
    /**
     * Set by the first back press and reset by a delayed runnable 2000 ms later.
     */
    boolean exitPending = false;
    /**
     * Holds each login request subscription so onDestroy can dispose all of them at once.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private boolean isReadyToLogin() {
        return true;
    }

    /**
     * Only code 1 triggers a request, and 1 is also the request code that
     * onRequestPermissionsResult matches.
     */
    private void requestPhonePermission(int permissioncode) {
        if (permissioncode == 1) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE
            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] permission = {Manifest.permission.READ_PHONE_STATE};
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        // On a grant for code 1 the device id is read; a refusal shows a snackbar and asks again,
        // so the prompt repeats until the permission is granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                loadAndroidId();

            } else {
                Snackbar.make(findViewById(R.id.loginlayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
                requestPhonePermission(1);
            }

        }

    }

    @SuppressLint("HardwareIds")
    public void loadAndroidId() {

        // Reads ANDROID_ID from Settings.Secure; the login click calls this again right before
        // each request, so the id sent is always freshly read.
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    /**
     * Implemented in the native library loaded by the static block, which runs when the class is
     * initialised and so before any call here; the returned text is Base64-decoded in the login
     * click.
     */
    public native String getNativeLanding();

    @Override
    public void onBackPressed() {
        // A second back press within two seconds exits the app

        if (exitPending) {
            super.onBackPressed();
            // finishAffinity closes this activity together with every activity below it in the
            // same task.
            finishAffinity();
        }
        // The first press sets the flag and shows the hint, and a Handler on the main looper
        // clears it after 2000 ms. Example: a press at 0 s sets the flag, a press at 1.5 s finds
        // it true and finishes the task, and a press at 2.5 s finds it reset and only shows the
        // hint again.
        this.exitPending = true;
        Snackbar.make(findViewById(R.id.otploginlayout), "Please press back again to exit", Snackbar.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            public void run() {

                exitPending = false;
            }
        }, 2000);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_otp_login);

        final ProgressBar bar1 = findViewById(R.id.progressbar);
        bar1.setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        // The caller must pass extras holding "empid" as an int and "mobile"; getExtras is
        // dereferenced directly. A missing "empid" becomes the string "0" in the request.
        String empid = String.valueOf(bundle.getInt("empid", 0));
        final String mobile = bundle.getString("mobile");
        // The "+91- " prefix is used only for display; the request sends the raw mobile value.
        String mob = "+91- " + mobile;
        TextView textMobile = findViewById(R.id.textMobileNumber);
        textMobile.setText(mob);
        ImageView changeMobileButton = findViewById(R.id.linkChangeNumber);
        changeMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StaffOtpLoginActivity.this, StaffPreLoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the
                // pre-login screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        sessionManager = new SessionManager(getApplicationContext());


        Button buttonLogin = findViewById(R.id.btnLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {

            // These are fields of the listener object rather than locals because the success
            // lambda assigns them, and a lambda cannot assign a local variable; their values carry
            // over between clicks.
            String empNo = null;
            String staffUsername = null;

            @Override
            public void onClick(View v) {
                if (isReadyToLogin()) {
                    loadAndroidId();
                    EditText edtPin = findViewById(R.id.pin_view);
                    String pinCode = edtPin.getText().toString();
                    // The native string is Base64-decoded with DEFAULT flags and turned into text
                    // with the platform default charset, then sent as the last argument of
                    // loginWithOtp.
                    String landkey = getNativeLanding();
                    byte[] decodedkey= Base64.decode(landkey,Base64.DEFAULT);
                    String landingkey=new String(decodedkey);

                    final String grant_type = "password";
                    // Provide the baseURL for the OtpTokenApi interface
                    final String baseurl = "https://www.staffportal.example/connectstaffapi/";
                    // The error handler below treats app.network.NoInternetException differently
                    // from every other failure.
                    app.network.ConnectivityInterceptor connectivityInterceptor = new app.network.ConnectivityInterceptor(context);
                    // A new OkHttp client and Retrofit instance are built on every click; nothing
                    // is reused between requests.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.addInterceptor(connectivityInterceptor);
                    OkHttpClient client = builder.build();

                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                    retrofitBuilder.baseUrl(baseurl);
                    retrofitBuilder.client(client);
                    retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

                    Retrofit retrofit = retrofitBuilder.build();
                    OtpTokenApi service = retrofit.create(OtpTokenApi.class);
                    // The bar stays visible until one of the result branches hides it again.
                    bar1.setVisibility(View.VISIBLE);
                    // subscribeOn moves the network call to the io scheduler, and observeOn
                    // delivers results on the main thread, which the view and Snackbar calls in
                    // both callbacks need.
                    disposables.add(service.loginWithOtp(mobile,empid, pinCode,androidId, grant_type,landingkey)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(
                                    token -> {
                                        // A NullPointerException here only hides the progress bar;
                                        // the accessToken check below still runs afterwards.
                                        try {
                                            accessToken = token.getAccess_token();
                                            refreshToken = token.getRefresh_token();
                                            empNo = token.getEmpno();
                                            staffUsername = token.getStaffUsername();

                                            SharedPreferences prefs = getSharedPreferences("LoginPref", 0);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // When no "NewUsername" is stored, "FirstLoginStaff"
                                            // is set to true. The stored value, or null, is then
                                            // copied to "OldUsername". For example, on a first
                                            // login on a device "NewUsername" is absent, so
                                            // "FirstLoginStaff" becomes true and "OldUsername" is
                                            // null.
                                            String prefs_username = prefs.getString("NewUsername",  null);
                                            if(prefs_username == null ){
                                                editor.putBoolean("FirstLoginStaff",true) ;
                                            }
                                            editor.putString("OldUsername",  prefs_username) ;
                                            // The second editor in the success branch writes
                                            // "username" again with the employee number, and that
                                            // later write replaces this one.
                                            editor.putString("username",  staffUsername) ;
                                            editor.apply();
                                        } catch (NullPointerException e) {
                                            bar1.setVisibility(View.INVISIBLE);
                                        }
                                        if (accessToken != null) {
                                            // The access token is stored with a "bearer " prefix,
                                            // so the session holds a value ready to use as an
                                            // authorization header.
                                            sessionManager.createLoginSession(staffUsername,  "bearer " + accessToken, refreshToken);
                                            bar1.setVisibility(View.INVISIBLE);
                                            Userlogin userModel = new Userlogin(); // user Model
                                            userModel.setEmpid(empNo);
                                            userModel.setMobileNumber(mobile);
                                            userModel.setUsername(staffUsername);
                                            userModel.setGrant_type(grant_type);
                                            loginPrefs = getSharedPreferences("LoginPref",0);
                                            SharedPreferences.Editor prefsEditor = loginPrefs.edit();
                                            prefsEditor.putString("LoginType", "Staff");
                                            prefsEditor.putString("username", empNo);
                                            prefsEditor.putString("userid", staffUsername);
                                            prefsEditor.apply();
                                            // Clearing the task means back on the main screen
                                            // cannot reopen this OTP screen.
                                            Intent intent = new Intent(StaffOtpLoginActivity.this, StaffMainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            bar1.setVisibility(View.INVISIBLE);
                                            alertHelper.show(StaffOtpLoginActivity.this,
                                                    "Login failed...",
                                                    "Incorrect OTP",
                                                    Boolean.FALSE);
                                        }
                                    },
                                     throwable -> {
                                        // A NoInternetException gets the connection message; any
                                        // other error is logged and reported as a wrong OTP.
                                        if (throwable instanceof app.network.NoInternetException) {
                                            try {
                                                bar1.setVisibility(View.INVISIBLE);
                                                Snackbar.make(findViewById(R.id.otploginlayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();

                                            } catch (Exception ex) {
                                                Snackbar.make(findViewById(R.id.otploginlayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();

                                            }
                                        } else {
                                            Log.d("STAFFLOGIN", "handleResponse: " + throwable.toString());
                                            Snackbar.make(findViewById(R.id.otploginlayout), "Incorrect OTP entered.", Snackbar.LENGTH_LONG).show();
                                            bar1.setVisibility(View.INVISIBLE);
                                        }
                                    }));

                } else {
                    requestPhonePermission(1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // clear disposes any pending login request, so its callbacks cannot touch the views of a
        // destroyed activity; the container stays usable after clear.
        disposables.clear();
        super.onDestroy();
        Log.d("OnDestroy", "OnDestroy: Staff Login Activity Destroyed");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OnPause", "onPause: Staff Login Activity Paused");
    }
}
