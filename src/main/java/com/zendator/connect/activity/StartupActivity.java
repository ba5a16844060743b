/*
 * Splash screen that first asks the server for the latest app version and only then restores the
 * saved login. handleUpdateResponse either shows an update dialog or calls login. login reads the
 * saved login type, username and refresh token and requests new tokens from the student or staff
 * API. Token callbacks wait two seconds, save the new session and open the student or staff home
 * screen, while errors retry login up to three times before falling back to GuestActivity. Every
 * request is held in compositeDisposable, which onDestroy clears.
 */
package com.zendator.connect.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.UpdateApp;
import com.zendator.connect.other.AppVersionApi;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.List;

@SuppressLint("CustomSplashScreen")
public class StartupActivity extends AppCompatActivity {
    public String deviceId;
    /**
     * Shared by the student and staff error handlers and never reset, so it counts all
     * non-connectivity login failures for the life of this activity.
     */
    int retryCount = 0;
    SharedPreferences preferences;
    /**
     * Read from the session in login, then overwritten by the token callbacks before the session
     * is saved again.
     */
    String refreshToken = null;
    String accessToken = null;
    SessionManager sessionManager;
    /**
     * Filled by handleUpdateResponse from the version list, so they hold the values of the last
     * entry received.
     */
    String latestVersionName;
    int latestVersionCode;
    boolean updateCompulsory;
    Context context=this;
    /**
     * Holds the update check and every login request, so onDestroy can dispose them and no
     * callback touches a destroyed activity.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * Runs only after the update check has been handled, either directly, after the 100 ms delay,
     * or from the Cancel button of the optional update dialog. It also runs again from the error
     * handlers as a retry.
     */
    private void login(){
        if(isOnline()) {
            this.fetchDeviceId();
            this.sessionManager = new SessionManager(this.getApplicationContext());
            HashMap users = this.sessionManager.getUserDetails();
            String user = (String)users.get("username");
            this.refreshToken = (String)users.get("refresh_token");
            OkHttpClient okHttp=new OkHttpClient.Builder().addInterceptor(new ConnectivityInterceptor(context)).build();
            // Mode 0 is MODE_PRIVATE. When no login type has been saved, the default "Nothing"
            // matches neither branch below, so a fresh install goes to GuestActivity.
            this.preferences = this.getSharedPreferences("LoginPref", 0);
            String type = this.preferences.getString("LoginType", "Nothing");
            Retrofit retrofit;
            io.reactivex.Single<Token> refreshTokenSingle;
            Consumer<Token> refreshTokenObserver;
            Consumer<Throwable> errorRefreshObserver;
            if (type.equals("Student")) {
                retrofit = new Retrofit.Builder().baseUrl("https://www.university.example/connectstudentapi/").client(okHttp).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

                // The request runs on the IO scheduler and delivers on the main thread, so the
                // callbacks can show snackbars and start activities.
                refreshTokenSingle = retrofit.create(RefreshTokenApi.class).refreshToken(user, refreshToken, deviceId, "password", "true").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                refreshTokenObserver = token -> {
                    onStudentTokenReceived(token);
                };
                errorRefreshObserver = error -> {
                    handleStudentLoginError(error);
                };
            } else {
                // Any type other than "Student" or "Staff" ends here without a network request.
                if(!type.equals("Staff")) {
                    startActivity(new Intent(this, GuestActivity.class));
                    finish();
                    return;
                }
                retrofit = new Retrofit.Builder().baseUrl("https://www.university.example/connectstaffapi/").client(okHttp).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

                // The staff path uses LoginTokenApi.loginWithPassword with the same arguments as
                // the student refresh: the username, the stored refresh token, the device id and
                // the literals "password" and "true".
                refreshTokenSingle = retrofit.create(LoginTokenApi.class).loginWithPassword(user, refreshToken, deviceId, "password", "true").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
                refreshTokenObserver = token -> {
                    onStaffTokenReceived(token);
                };
                errorRefreshObserver = error -> {
                    handleStaffLoginError(error);
                };
            }
            // The two observers picked above decide which home screen and which error handler
            // receive the result.
            compositeDisposable.add(refreshTokenSingle.subscribe(refreshTokenObserver, errorRefreshObserver));
        } else {
            this.requestPhonePermission(1);
        }
    }

    private boolean isOnline() {
        return true;
    }

    /**
     * Started from onCreate. The version list goes to handleUpdateResponse, and login is not
     * started until that response is handled.
     */
    private void checkForUpdate(){

        OkHttpClient okHttp=new OkHttpClient.Builder().addInterceptor(new ConnectivityInterceptor(this)).build();

        Retrofit retrofit= new Retrofit.Builder().baseUrl("https://www.university.example/connectstudentapi/api/data/").client(okHttp).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

        compositeDisposable.add(retrofit.create(AppVersionApi.class).getAppVersions().
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(this::handleUpdateResponse,this::handleUpdateError));

    }

    /**
     * Only a snackbar is shown and login is not started. The user must pull to refresh, which
     * recreates the activity and repeats the update check.
     */
    private void handleUpdateError(Throwable error) {
        Log.d("StartupActivity", "handleError: Update Check Error- " +error);
        View view = findViewById(R.id.startuplayout);
        Snackbar.make(view, "Too slow or No Internet Connection Detected.",Snackbar.LENGTH_LONG).show();
    }

    /**
     * A connectivity failure only shows a snackbar and does not count toward the retry limit.
     */
    private void handleStudentLoginError(Throwable error) {
        if(error instanceof NoInternetException) {
            try {
                View view = findViewById(R.id.startuplayout);
                Snackbar.make(view, "Too slow or No Internet Connection Detected.",Snackbar.LENGTH_LONG).show();
            }catch (Exception e){
                View view = findViewById(R.id.startuplayout);
                Snackbar.make(view, "Too slow or No Internet Connection Detected.",Snackbar.LENGTH_LONG).show();
            }
        } else {
            Log.i("StartupRefreshLogin", "Error Handled: "+error);
            // Retry the login a few times before falling back to guest mode
            if(this.retryCount < 3) {
                // login only subscribes and returns, so the counter rises before the new response
                // arrives. With the counter at 0, 1 and 2, three retries are made, and the fourth
                // failure opens GuestActivity.
                this.login();
                ++this.retryCount;
            } else {
                startActivity(new Intent(this, GuestActivity.class));
                finish();
            }
        }
    }

    /**
     * The two-second delay keeps the splash visible before the home screen opens. The runnable
     * runs on the main thread's Handler.
     */
    private void onStudentTokenReceived(final Token token) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                try {
                    StartupActivity.this.accessToken = token.getAccess_token();
                    StartupActivity.this.refreshToken = token.getRefresh_token();
                } catch (Exception e) {
                    // If reading the token fails, for example on a null token, nothing is saved
                    // and the screen stays on the splash.
                    return;
                }

                if(StartupActivity.this.accessToken != null) {
                    String username = (String)StartupActivity.this.sessionManager.getUserDetails().get("username");
                    // The access token is saved with a "bearer " prefix. StuDocActivity later
                    // sends the session's access_token value unchanged as the Authorization
                    // header.
                    StartupActivity.this.sessionManager.createLoginSession(username, "bearer " + StartupActivity.this.accessToken, StartupActivity.this.refreshToken);
                    Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                    StartupActivity.this.startActivity(intent);
                    StartupActivity.this.finish();
                }

            }
        }, 2000L);
    }

    /**
     * The version list drives the decision between an update prompt and login.
     */
    private void handleUpdateResponse(List<UpdateApp> dataList) {
        String[][] dataArray = new String[dataList.size()][6];
        // Each pass overwrites the version fields, so only the last entry of the list is compared.
        for (int i = 0; i < dataList.size(); i++) {
            latestVersionName = dataList.get(i).getAppversion();
            latestVersionCode = dataList.get(i).getAppversioncode();
            updateCompulsory = dataList.get(i).isUpdatecompulsion();

        }
        // An empty list leaves latestVersionName null, so neither a dialog nor login follows.
        if(latestVersionName!=null) {
            PackageInfo pInfo;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String currentVersionName = pInfo.versionName;
                int currentVersionCode = pInfo.versionCode;
                // Only version codes are compared. For example, a latest code of 12 against an
                // installed 11 shows a dialog, while 11 against 11 goes to login.
                if (latestVersionCode > currentVersionCode) {
                    AlertDialog.Builder alertDialog;
                    // A compulsory update offers only Update App or Exit, so login is never
                    // reached from this dialog.
                    if(updateCompulsory)
                    {
                        alertDialog = new AlertDialog.Builder(StartupActivity.this,R.style.MyDialogTheme)
                            .setTitle("New Mandatory Update Available")
                            .setMessage("This version is no more supported. " +
                                        "Please update to the latest version of this app.")
                            .setPositiveButton("Update App", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendator.connect")));
                               }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // Closes this activity and those below it in the same task,
                                   // leaving the app.
                                   finishAffinity();
                               }
                            })
                            .setCancelable(false);
                    } else{
                        alertDialog = new AlertDialog.Builder(StartupActivity.this,R.style.MyDialogTheme)
                                    .setTitle("New Update Available")
                                    .setMessage("Please update to the latest version of this app.")
                                    .setPositiveButton("Update App", new DialogInterface.OnClickListener() {
                                        @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendator.connect")));
                                            }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining the optional update continues with the
                                            // normal login.
                                            login();
                                        }
                                    })
                                    .setCancelable(false);
                        }


                    alertDialog.show();


                } else {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            login();
                        }
                    }, 100L);

                }
            } catch (PackageManager.NameNotFoundException error) {
                // Login is not started on this path, so the splash stays until the user pulls to
                // refresh.
                Toast.makeText(this, "Something went wrong in fetching package details", Toast.LENGTH_SHORT).show();
                Log.d("StartupActivity", "handleResponse: Package Not Found Exception"+ error);
            }
        }
    }

    /**
     * Mirrors handleStudentLoginError and uses the same retryCount, so student and staff failures
     * share the three-retry budget.
     */
    private void handleStaffLoginError(Throwable error) {
        Log.i("StartupRefreshLoginStaf", "Error encountered: "+error);
        if(error instanceof NoInternetException) {
            try {
                View view = findViewById(R.id.startuplayout);
                Snackbar.make(view, "Too slow or No Internet Connection Detected.",Snackbar.LENGTH_LONG).show();
            }catch (Exception e){
                View view = findViewById(R.id.startuplayout);
                Snackbar.make(view, "Too slow or No Internet Connection Detected.",Snackbar.LENGTH_LONG).show();
            }
        } else {
            Log.i("StartupRefreshLoginStaf", "Error Handled: "+error);
            if(this.retryCount < 3) {
                this.login();
                ++this.retryCount;
            } else {
                startActivity(new Intent(this, GuestActivity.class));
                finish();
            }
        }
    }

    /**
     * Same flow as onStudentTokenReceived, except that the saved session opens StaffMainActivity.
     */
    private void onStaffTokenReceived(final Token token) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                try {
                    StartupActivity.this.accessToken = token.getAccess_token();
                    StartupActivity.this.refreshToken = token.getRefresh_token();
                } catch (Exception e) {
                    return;
                }

                if(StartupActivity.this.accessToken != null) {
                    String username = (String)StartupActivity.this.sessionManager.getUserDetails().get("username");
                    StartupActivity.this.sessionManager.createLoginSession(username, "bearer " + StartupActivity.this.accessToken, StartupActivity.this.refreshToken);
                    Intent intent = new Intent(StartupActivity.this, StaffMainActivity.class);
                    StartupActivity.this.startActivity(intent);
                    StartupActivity.this.finish();
                }

            }
        }, 2000L);
    }

    /**
     * Only request code 1 is acted on. The answer arrives in onRequestPermissionsResult under the
     * same code.
     */
    private void requestPhonePermission(int requestCode)
    {
        if(requestCode==1) {
            ActivityCompat.requestPermissions(this, new String[]
                    {android.Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID by its key. The value is sent with each token request as
     * the device id.
     */
    @SuppressLint("HardwareIds")
    public void fetchDeviceId()
    {
        this.deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
    }


    /**
     * The fade-in runs on the logo while checkForUpdate starts the request chain.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_startup);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        ((ImageView)this.findViewById(R.id.startimage)).startAnimation(animation);
        this.checkForUpdate();

        try {
            // A failure to find or set up the refresh layout is only logged, and startup
            // continues.
            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeToRefresh5);
            refreshLayout.setColorSchemeResources(new int[]{R.color.spinnerbacktint1});
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            if(!refreshLayout.isRefreshing()) {
                                StartupActivity.this.recreate();
                                refreshLayout.setRefreshing(false);
                            }

                            refreshLayout.setRefreshing(false);
                        }
                    }, 10L);
                    refreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            Log.d("Startup Activity", "Swipe Refresh: " + e);
        }

    }

    @Override
    protected void onDestroy() {
        // Disposing here drops any pending version or token response, so its handler does not run
        // after destruction.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass receives a fixed READ_PHONE_STATE array instead of the permissions array
        // passed in.
        super.onRequestPermissionsResult(requestCode, new String[]{"android.permission.READ_PHONE_STATE"}, grantResults);
        if (requestCode == 1) {
            // A grant result of 0 is PERMISSION_GRANTED.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                login();
            } else {
                View view = this.findViewById(R.id.startuplayout);
                Snackbar.make(view, "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
                // A denial shows a snackbar and asks again immediately, so this repeats until the
                // permission is granted.
                this.requestPhonePermission(1);
            }
        }

    }


}
