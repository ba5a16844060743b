/*
 * Signs a student in. The login button sends the typed username and password, the device's Android
 * ID and a string from the native library to the token endpoint. Before the request is sent, the
 * username is recorded in the "LoginPref" preferences. A successful response saves a session with
 * the access token prefixed by "bearer ", marks the login type as Student and starts MainActivity
 * in a fresh task. Errors hide the progress bar and report either a connectivity problem or a
 * failed attempt. The static currentAccessToken is shared with other screens, which set it and
 * read it for their request headers.
 */
package com.zendator.connect.activity;

import android.Manifest;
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.zendator.connect.R;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.Userlogin;
import com.zendator.connect.other.AuthTokenApi;
import com.zendator.connect.other.DialogHelper;
import com.zendator.connect.other.SessionManager;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled by loadAndroidId on each login click and after the phone-state permission is granted,
     * then sent with the token request.
     */
    public String androidId;

    public String username;

    Context context = this;

    DialogHelper dialogHelper = new DialogHelper();
    public SharedPreferences preferences;

    private boolean isInputValid() {
        boolean isValid = true;
        return isValid;
    }

    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; a second press
     * inside that window exits.
     */
    boolean backPressed = false;
    private void requestPhonePermission(int requestCode) {
        switch(requestCode) {
            case 1:
                ActivityCompat.requestPermissions(LoginActivity.this, new String[] {
                        Manifest.permission.READ_PHONE_STATE
                }, 1);
        }
    }

    public void loadAndroidId() {
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A grant reads the Android ID. A denial shows a Snackbar and asks again, so each denial
     * brings a new permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.READ_PHONE_STATE }, grantResults);
        switch (requestCode) {
            case 1: // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAndroidId();
                } else {
                    Snackbar.make(findViewById(R.id.loginlayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
                    requestPhonePermission(1);
                }
                break;
        }
    }

    static {
        // Loaded when the class is initialised, before any instance can call getNativeLanding,
        // which this native library implements.
        System.loadLibrary("landing");
    }
    /**
     * Returns a Base64 string that the login click decodes and sends as the command value.
     */
    public native String getNativeLanding();

    public String accessToken = null;
    public String refreshToken;
    SessionManager session;
    /**
     * Shared across activities: HosFeeActivity writes the stored token here, and its header
     * interceptor reads it for every request.
     */
    public static String currentAccessToken;
    /**
     * Holds the login subscription; it is cleared in onDestroy so that a response arriving after
     * the screen is gone is no longer delivered to it.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On a second press within the window, super.onBackPressed and finishAffinity close this
        // activity and the activities below it in the task that share its affinity.
        if(backPressed){
            super.onBackPressed();
            finishAffinity();
        }
        backPressed = true;
        Snackbar.make((ScrollView) findViewById(R.id.loginlayout), "Please press back again to exit", Snackbar.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed=false;
            }
        },2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
        // Hidden until a login request is sent.
        pb.setVisibility(View.INVISIBLE);

        session = new SessionManager(getApplicationContext());


        TextView txt_resetpassword = (TextView) findViewById(R.id.link_resetpassword);
        txt_resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LoginActivity.this, ResetPassActivity.class);
                startActivity(intent);
            }
        });

        final Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputValid()) {
                    loadAndroidId();
                    EditText txtUsrName = (EditText) findViewById(R.id.txtUsername);
                    EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
                    // Assign entered values into variables if successfully validated
                    username = txtUsrName.getText().toString().trim().toLowerCase();
                    // The password is not trimmed, and this untrimmed value is what goes into the
                    // request; the trimmed copy set on userlogin is not sent.
                    String password = txtPassword.getText().toString();

                    SharedPreferences pref = getSharedPreferences("LoginPref", MODE_PRIVATE);
                    // A missing NewUsername marks this as a first login: FirstLogin becomes true
                    // and OldUsername is written as null. These writes happen before the request,
                    // whatever its result.
                    String NewUsername = pref.getString("NewUsername", null);
                    // Decodes the native library's Base64 string; the result becomes the request's
                    // command value.
                    String regid = new String(Base64.decode(getNativeLanding(), android.util.Base64.DEFAULT));

                    // Edit Shared Preferences Values and Apply.
                    SharedPreferences.Editor editor = pref.edit();
                    if (NewUsername == null) {
                        editor.putBoolean("FirstLogin", true);
                    }
                    editor.putString("OldUsername", NewUsername);
                    editor.putString("username", username);
                    editor.apply();

                    Userlogin userlogin = new Userlogin();
                    userlogin.setUsername(username.trim());
                    userlogin.setPassword(password.trim());
                    userlogin.setGrant_type("password");
                    userlogin.setCommand(regid);

                    // The connectivity interceptor is the only interceptor on this client, so no
                    // Authorization header is added to the token request.
                    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                    httpClient.addInterceptor(new ConnectivityInterceptor(context));
                    OkHttpClient client = httpClient.build();

                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.baseUrl("https://www.campus-api.example/connectstudentapi/");
                    builder.client(client);
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    builder.addConverterFactory(GsonConverterFactory.create());
                    retrofit2.Retrofit retrofit = builder.build();
                    AuthTokenApi api = retrofit.create(AuthTokenApi.class);

                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                    pb.setVisibility(View.VISIBLE);

                    // Runs on the IO scheduler and reports on the main thread to handleResponse or
                    // handleError below, which are methods of this listener that this:: refers to.
                    disposables.add(api.requestToken(userlogin.getUsername(), password, androidId, "password", userlogin.getCommand())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::handleResponse, this::handleError));
                } else {
                    requestPhonePermission(1);
                }
            }

            private void handleError(Throwable e) {
                // A NoInternetException gets the connectivity Snackbar, shown again from the catch
                // if hiding the bar throws; any other error gets a generic failure toast.
                if (e instanceof NoInternetException) {
                    try {
                        ProgressBar pb = findViewById(R.id.progressbar);
                        pb.setVisibility(View.INVISIBLE);
                        Snackbar.make(findViewById(R.id.loginlayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Snackbar.make(findViewById(R.id.loginlayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "Login attempt failed...", Toast.LENGTH_LONG).show();
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                    pb.setVisibility(View.INVISIBLE);
                }
            }

            // A NullPointerException while reading the token only hides the bar. accessToken then
            // keeps whatever value it already had, null on a first attempt, and that value decides
            // the branch below.
            private void handleResponse(Token token) {
                try {
                    accessToken = token.getAccess_token();
                    refreshToken = token.getRefresh_token();
                    // The username returned by the server replaces the typed one, both in this
                    // field and in "LoginPref".
                    username = token.getStudentUsername();
                    Log.i("CheckUser1", "handleResponse: checkusername"+username);

                    SharedPreferences sharedPreferences = getSharedPreferences("LoginPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username", username);
                    editor.apply();

                } catch (NullPointerException e) {
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                    pb.setVisibility(View.INVISIBLE);
                }
                if (accessToken != null) {
                    // The access token is saved with "bearer " in front of it, together with the
                    // server's username and the refresh token.
                    session.createLoginSession(username, "bearer " + accessToken, refreshToken);
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                    pb.setVisibility(View.INVISIBLE);
                    preferences = getSharedPreferences("LoginPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("LoginType", "Student");
                    editor.apply();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a new
                    // task and clears the existing back stack, so Back from there does not return
                    // to login; finish() ends this activity as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                } else {
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
                    pb.setVisibility(View.INVISIBLE);
                    // A response without an access token is reported as wrong credentials in a
                    // dialog.
                    dialogHelper.show(LoginActivity.this, "Login failed...", "Username/Password is incorrect", false);
                }
            }
        });
    }
}
