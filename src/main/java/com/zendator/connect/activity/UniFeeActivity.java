/*
 * Shows a student's university fee receipts, grouped by semester, in a RecyclerView. onCreate sets
 * up the toolbar and swipe-to-refresh, then calls fetchFeeDetails, which sends the stored access
 * token to UniFeeApi. Results go to showFeeDetails and failures to handleDataError. A failure that
 * is not a connectivity error makes requestAccessToken call RefreshTokenApi with the stored
 * refresh token; onTokenReceived then saves the new tokens and calls fetchFeeDetails again. These
 * steps share sessionManager, the token fields, retryCount and the static
 * LoginActivity.currentAccessToken.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.UniFeeAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.UniFeeDetails;
import com.zendator.connect.models.UniFeeSem_data;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.UniFeeApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UniFeeActivity extends AppCompatActivity {



    RecyclerView recyclerView;
    UniFeeAdapter feeAdapter;
    List<UniFeeSem_data> semesters;
    SessionManager sessionManager;
    /**
     * Starts at 1 and goes up once per refresh attempt; handleDataError stops retrying once it
     * passes 3.
     */
    int retryCount = 1;
    /**
     * Set by onTokenReceived from the latest refresh response; refreshToken is first read from the
     * session in requestAccessToken.
     */
    String accessToken = null;
    String refreshToken = null;
    /**
     * Filled from ANDROID_ID by loadDeviceId and sent with every refresh request.
     */
    public String deviceId;
    /**
     * The activity itself, passed to ConnectivityInterceptor when the data client is built.
     */
    Context context = this;

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button.
        onBackPressed();
        return true;
    }

    public void loadDeviceId() {
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Uses request code 1, the code onRequestPermissionsResult checks before acting on the answer.
     */
    private void requestPhonePermission(int index) {
        if (index == 1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            return;
        }
    }

    /**
     * Returns true only when given 1.
     */
    private boolean isPermissionRequest(int index) {
        if (index == 1) return true;
        else return false;
    }

    /**
     * Reads the username and refresh token from the session and asks the server for new tokens.
     * onTokenReceived handles the reply on the main thread; handleRefreshError handles failures.
     */
    private void requestAccessToken() {
        if (isPermissionRequest(1)) {
            loadDeviceId();
// *****************  Session Manager  *********************
            sessionManager = new SessionManager(getApplicationContext());
            HashMap<String, String> user = sessionManager.getUserDetails();
            final String username = user.get("username");
            refreshToken = user.get("refresh_token");
            io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://portal.example/studentapi/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();

            RefreshTokenApi refreshAccessTokenApi = retrofit.create(RefreshTokenApi.class);
            // Counted before the call is sent, so every attempt uses up a retry even if no reply
            // ever arrives.
            retryCount++;

            // subscribeOn runs the network call on the io scheduler and observeOn returns the
            // result to the main thread, where the callbacks can touch views.
            subscriptions.add(refreshAccessTokenApi.refreshToken(username, refreshToken, deviceId, "password", "true")
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            this::onTokenReceived,
                            this::handleRefreshError
                    ));


        } else {
            requestPhonePermission(1);
        }


    }


    /**
     * Stores the new tokens in the session and loads the fees again. If reading the token throws,
     * for example because token is null, it returns without refetching.
     */
    private void onTokenReceived(Token token) {
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (Exception ignored) {
            return;
        }
        // When the reply has no access token, nothing more happens and any visible progress bar
        // stays shown.
        if (accessToken != null) {

            HashMap<String, String> user = sessionManager.getUserDetails();
            final String username = user.get("username");
            // The "bearer " prefix is stored with the token because the interceptor in
            // fetchFeeDetails sends the stored value unchanged as the Authorization header.
            String token_str = "bearer " + accessToken;
            sessionManager.createLoginSession(username, token_str, refreshToken);


            fetchFeeDetails();

        }
    }

    /**
     * Builds an HTTP client that adds the current access token to each request, then loads the fee
     * records with UniFeeApi. It is called from onCreate and after every successful token refresh.
     */
    public void fetchFeeDetails() {
        // DATA API Call
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.redirectToLogin();
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The interceptor reads this static field each time a request runs, not when the client is
        // built, so it must be set before the call below.
        LoginActivity.currentAccessToken = user.get("access_token");
        io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();


        // With no stored access token, no request is made and the progress bar is never shown.
        if (LoginActivity.currentAccessToken != null) {

            okhttp3.OkHttpClient.Builder okHttpClient = new okhttp3.OkHttpClient.Builder();


            // interceptor for checking if a network is available or not
            okHttpClient.addInterceptor(new ConnectivityInterceptor(context));


            // OkHttp runs application interceptors in the order they are added, so the
            // connectivity check runs before this one adds the Authorization header.
            okHttpClient.addInterceptor(
                    new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request.Builder requestBuilder = chain.request().newBuilder();
                            requestBuilder.header("Authorization", LoginActivity.currentAccessToken);
                            return chain.proceed(requestBuilder.build());
                        }
                    });

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://portal.example/studentapi/api/data/")
                    .client(okHttpClient.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();

            UniFeeApi uniFeeApi = retrofit.create(UniFeeApi.class);

            // will be displayed at first when loading is called
            ProgressBar mprogressBar = findViewById(R.id.progressbar);
            // Shown while loading; showFeeDetails, handleDataError and handleRefreshError hide it
            // again.
            mprogressBar.setVisibility(View.VISIBLE);
            subscriptions.add(uniFeeApi.getUniFeeDetails()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            this::showFeeDetails,
                            this::handleDataError
                    ));

        }

    }


    /**
     * A NoInternetException only hides the progress bar and shows a snackbar. Any other error
     * refreshes the token, at most three times in all.
     */
    private void handleDataError(Throwable error) {
        Log.d("unifeeError", "handleError: Error" + error);
        if (error instanceof NoInternetException) {

            // If hiding the progress bar throws, the catch still shows the same snackbar.
            try {
                ProgressBar pbar = findViewById(R.id.progressbar);
                pbar.setVisibility(View.INVISIBLE);
                com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.unifeelayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            } catch (Exception e) {
                com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.unifeelayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }

        } else {
            // Trace: retryCount is 1 at the first error, so a refresh runs and the count becomes
            // 2. The second and third errors raise it to 3 and 4. At the fourth error 4 > 3, so
            // the toast is shown instead.
            if (retryCount <= 3) {
                requestAccessToken();
            } else {
                findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                Toast.makeText(this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * An "Unauthorized" reply means the refresh token is no longer accepted, so the session is
     * cleared. Other refresh errors hide the progress bar and tell the user.
     */
    private void handleRefreshError(Throwable error) {
        Log.i("RefreshLogin", "handleError: " + error);
        Log.i("RefreshLogin", "handleError: " + error);
        // String.valueOf turns a null message into "null", so contains never meets a null.
        if (String.valueOf(error.getMessage()).contains("Unauthorized")) {
            Log.d("UniFee", "handleRefreshError: " + error);
            Toast.makeText(this, "Session Expired", Toast.LENGTH_LONG).show();
            // Clears the stored session after the server rejects the refresh token.
            sessionManager.logout();
        } else {
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Each record's semester string loses its last two characters, so it must be at least two
     * long; for example "12ab" becomes "12". semesterNumbers has a slot for each record, at least
     * 30, and a trimmed semester must be empty or numeric.
     */
    private void showFeeDetails(List<UniFeeDetails> details) {

        // One row per record. Columns 0 to 6 hold pidno, trimmed semester, receipt number, date,
        // particular, amount and receipt link.
        String[][] res = new String[details.size()][9];
        int[] semesterNumbers = new int[Math.max(30, details.size())];

        for (int i = 0; i < details.size(); i++) {


            res[i][0] = details.get(i).getPidno();
            res[i][1] = (details.get(i).getSem().substring(0, details.get(i).getSem().length() - 2));
            res[i][2] = (details.get(i).getRec_no());
            res[i][3] = (details.get(i).getV_date());
            res[i][4] = (details.get(i).getParticular());
            res[i][5] = details.get(i).getAmount();
            res[i][6] = details.get(i).getDownloadReceiptLink();

            // An empty trimmed semester is stored as 0, so the grouping loop below puts it in no
            // semester.
            if (!res[i][1].equals(""))
                semesterNumbers[i] = Integer.valueOf(res[i][1]);
            else
                semesterNumbers[i] = 0;
            Log.d("UnifeeData", "handleResponse: " + res[i][0] + " " + res[i][1] + " " + res[i][2] + " " + res[i][3] + " " + res[i][4] + " " + res[i][5] + " " + res[i][6] + " " + semesterNumbers[i]);
        }
        Log.d("UnifeeDetails", "handleResponse: I was here 0013");

        //Storing and calculating maximum semester student have paid fee

        int maxSem = semesterNumbers[0];


        Log.d("UnifeeDetails", "handleResponse: I was here 0012" + maxSem);

        // Slots past the last record stay 0, so scanning them all cannot raise the maximum.
        for (int i = 1; i < semesterNumbers.length; i++) {
            if (semesterNumbers[i] > maxSem) {
                maxSem = semesterNumbers[i];
                Log.d("UnifeeDetails", "handleResponse: I was here 0011" + maxSem);
            }
        }

        semesters = new ArrayList<>(8);
        Log.d("UnifeeDetails", "handleResponse: " + semesters.toString());


        Integer Temp;
        Temp = semesterNumbers[0];
        Log.d("temp", "handleResponse: " + Temp);

        // Builds groups "Semester 1" to "Semester maxSem". Trace: trimmed semesters "1", "3", "3"
        // give maxSem 3, so Semester 1 gets one receipt, Semester 2 none and Semester 3 two.
        // Matching compares strings, so "03" would not match group 3.
        for (int j = 0; j < maxSem; j++) {
            List<UniFeeDetails> receiptElements = new ArrayList<>(7);
            for (int i = 0; i < details.size(); i++) {

                if (res[i][1].equals(String.valueOf(j + 1))) {
                    // Each receipt is rebuilt with display text and a null first field; for
                    // example, amount "500" is shown as "Rs. 500/-".
                    receiptElements.add(new UniFeeDetails(null, "Receipt No.: " + res[i][2], "Date.: " + res[i][3], res[i][4], "Rs. " + res[i][5] + "/-", res[i][1], res[i][6]));
                    Temp = Integer.parseInt(res[i][1]);
                }

            }


            // Each group is labelled with its own semester, also when it has no receipts.
            semesters.add(new UniFeeSem_data("Semester " + (j + 1), receiptElements));

        }
        // Any exception while attaching the adapter is swallowed, and the progress bar below is
        // hidden either way.
        try {
            recyclerView = findViewById(R.id.recycler_view);
            feeAdapter = new UniFeeAdapter(semesters);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(feeAdapter);
        } catch (Exception ignored) {
        }

        ProgressBar mprogressBar = findViewById(R.id.progressbar);
        mprogressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets up the toolbar, starts the first load, then wires swipe-to-refresh to rebuild the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unifee);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("University Fee Details");

        // The load starts before the swipe listener is attached, so a swipe can come while the
        // request is still running.
        fetchFeeDetails();


        try {
            final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeToRefresh3);
            swipeRefreshLayout.setColorSchemeResources(R.color.spinnerbacktint1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Waits 10 ms, then calls recreate only if the progress bar is hidden, meaning
                    // no load is in flight. The line after this block turns the refresh spinner
                    // off at once, so by the time the check runs isRefreshing is normally false.
                    // recreate builds a new instance, which resets retryCount to 1.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar pbar = findViewById(R.id.progressbar);
                            if (pbar.getVisibility() == View.INVISIBLE) {
                                if (!swipeRefreshLayout.isRefreshing()) {
                                    recreate();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 10);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            Log.d("UniFee Activity", "Swipe Refresh: " + e);
        }


    }

    /**
     * For request code 1, a granted result goes on to the token refresh. A denied or empty result
     * shows a snackbar and asks again, and this repeats until permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int index, String[] permission, int[] result) {

        super.onRequestPermissionsResult(index, permission, result);

        if (index == 1)
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                requestAccessToken();

            } else {
                com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.unifeelayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG);
                snackbar.show();
                requestPhonePermission(1);
            }

    }


}
