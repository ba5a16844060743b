/*
 * Shows a student's hostel fee receipts, grouped into year sections, in a RecyclerView. onCreate
 * starts fetchHostelFees, which calls the fee API with the stored access token in an Authorization
 * header. The result goes to showFees, and any error goes to handleFeeError. A failure that is not
 * a NoInternetException leads to requestRefreshToken; a successful refresh saves the new tokens to
 * the session and calls fetchHostelFees again, so fetch, refresh and re-fetch form a loop bounded
 * by retryCount. The progress bar's visibility also serves as the busy flag that the
 * swipe-to-refresh handler checks before rebuilding the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.zendator.connect.R;
import com.zendator.connect.models.HosFeeDetails;
import com.zendator.connect.models.HosFeeSem_data;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.HosFeeApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import app.adapter.HosFeeAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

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

public class HosFeeActivity extends AppCompatActivity {
    public String androidId;
    /**
     * Counts refresh attempts. It starts at 1, requestRefreshToken raises it before each refresh,
     * and handleFeeError refreshes only while it is at most 3. Errors at counts 1, 2 and 3 each
     * trigger a refresh; the fourth error, at 4, shows the failure toast instead. It is only ever
     * increased, so the budget lasts for the life of this activity instance.
     */
    int retryCount = 1;

    Context context = this;

    RecyclerView recyclerView;

    // RecyclerView Adapter
    HosFeeAdapter adapter;

    /**
     * The year groups handed to HosFeeAdapter; showFees replaces the list with a new one on each
     * successful fetch.
     */
    List<HosFeeSem_data> semesterData;

    /**
     * Hold the latest pair returned by a token refresh; requestRefreshToken also overwrites
     * refreshToken with the session's value just before each refresh request.
     */
    String accessToken = null;
    String refreshToken = null;
    SessionManager session;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hos_fee);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Hostel Fee Details");
        TextView txt_empty = (TextView) findViewById(R.id.txt_empty);
        txt_empty.setVisibility(View.INVISIBLE);

        // Starts the network load before the swipe listener exists; when a token is stored it
        // shows the progress bar, which the refresh handler later checks.
        fetchHostelFees();

        try {
            final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh2);
            swipeRefresh.setColorSchemeResources(R.color.spinnerbacktint1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The setRefreshing(false) after this post runs first, so by the time the
                    // runnable checks, the spinner is normally already off. The screen is rebuilt
                    // only when the progress bar is INVISIBLE, meaning no fetch is currently
                    // showing progress.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ((((ProgressBar)findViewById(R.id.progressbar)).getVisibility()==View.INVISIBLE)&&!(swipeRefresh.isRefreshing())) {
                                // recreate() builds a fresh activity whose onCreate repeats the
                                // fetch and whose retryCount starts again at 1.
                                recreate();
                                swipeRefresh.setRefreshing(false);
                            }
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 10);
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception e){
            Log.d("HosFee Activity", "Swipe Refresh: "+e);
        }
    }

    public void fetchHostelFees(){
        // A new SessionManager is made on every call, so values that handleRefreshToken wrote to
        // the session are read back here on a re-fetch.
        session = new SessionManager(getApplicationContext());
        session.redirectToLogin();

        // Stored in the static field that the header interceptor reads each time a request is
        // built, not once when the interceptor is created.
        LoginActivity.currentAccessToken = (String) session.getUserDetails().get("access_token");

        CompositeDisposable disposables = new CompositeDisposable();

        OkHttpClient.Builder httpClient = null;
        // With no stored token, nothing is requested and the progress bar is left as it is.
        if (LoginActivity.currentAccessToken != null) {
            // Pass Access Token in header, for logged in user
            ProgressBar pb = findViewById(R.id.progressbar);
            httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(new ConnectivityInterceptor(context));
            // Runs after the connectivity interceptor, since OkHttp calls application interceptors
            // in the order they are added.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    // The value is sent unchanged, so any scheme prefix must already be part of
                    // the stored string; handleRefreshToken passes it to createLoginSession with
                    // "bearer " in front.
                    requestBuilder.header("Authorization", LoginActivity.currentAccessToken);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://www.campus-api.example/connectstudentapi/api/data/");
            retrofitBuilder.client(httpClient.build());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofit = retrofitBuilder.build();
            HosFeeApi api = retrofit.create(HosFeeApi.class);
            // Shown before subscribing; showFees and the error handlers are the places that hide
            // it again.
            pb.setVisibility(View.VISIBLE);
            // subscribeOn runs the call on the IO scheduler, and observeOn delivers showFees or
            // handleFeeError on the main thread, where they may touch views.
            disposables.add(api.getHosFeeDetails()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(this::showFees, this::handleFeeError));
        }
    }

    /**
     * Splits failures into two kinds. A NoInternetException is reported to the user at once; any
     * other error is handled as an expired token and sent to a refresh, within the retryCount
     * limit.
     */
    private void handleFeeError(Throwable e) {
        if ((e instanceof NoInternetException)) {
            try {
                ProgressBar pb = findViewById(R.id.progressbar);
                pb.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(R.id.hosfeelayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            } catch (Exception ex) {
                // If hiding the bar throws, the same message is still shown.
                Snackbar.make(findViewById(R.id.hosfeelayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            }
        } else {
            // At a retryCount of 4 or more the budget is spent, and the user gets the failure
            // toast instead of another refresh.
            if (retryCount <= 3) {
                requestRefreshToken();
                Log.d("HostelFee", "handleError: " + e);
            } else {
                findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                Toast.makeText(this,"Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the token endpoint for a new access token, using the username and refresh token from
     * the session plus the device's Android ID.
     */
    private void requestRefreshToken() {
        if(this.isPermissionGranted(1))
        {
            loadAndroidId();
            session = new SessionManager(this.getApplicationContext());
            HashMap < String, String > user = session.getUserDetails();
            String username = user.get("username");
            refreshToken = user.get("refresh_token");

            CompositeDisposable disposables = new CompositeDisposable();
            // This Retrofit has no custom OkHttp client, so the refresh call carries neither the
            // connectivity interceptor nor the Authorization header.
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://www.campus-api.example/connectstudentapi/");
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit2.Retrofit retrofit = builder.build();
            RefreshTokenApi api = retrofit.create(RefreshTokenApi.class);
            // Counted before the request is sent, so a refresh that fails still uses up one
            // attempt.
            retryCount++;
            // The grant value "password" and the flag "true" are fixed; the result reaches
            // handleRefreshToken or handleRefreshError on the main thread.
            disposables.add(api.refreshToken(username, refreshToken, androidId, "password", "true")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleRefreshToken, this::handleRefreshError));
        }
        else {
            // From here the refresh is retried in onRequestPermissionsResult once the user answers
            // the dialog.
            requestPhonePermission(1);
        }
    }

    private boolean isPermissionGranted(int requestCode) {
        switch(requestCode) {
            case 1: return true;
            default: return false;
        }
    }

    /**
     * String.valueOf turns a null message into the text "null", so an error without a message
     * takes the general branch instead of throwing.
     */
    private void handleRefreshError(Throwable e) {
        Log.i("RefreshLogin", "handleError: "+e);
        // Only a refresh failure whose message contains "Unauthorized" ends the session. Other
        // failures hide the progress bar and tell the user.
        if (String.valueOf(e.getMessage()).contains("Unauthorized")) {
            Log.d("HostelFee", "handleRefreshError: " + e);
            Toast.makeText(this, "Session Expired", Toast.LENGTH_LONG).show();
            session.logout();
        } else {
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            Toast.makeText(this,"Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If reading the token fields throws, the method returns with no change to the UI, and a null
     * access token also ends the chain there. Otherwise it saves the new pair under the session's
     * stored username and runs fetchHostelFees again, which reads the new token back from the
     * session.
     */
    private void handleRefreshToken(Token token) {
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (Exception e) {
            return;
        }
        if (accessToken != null) {
            HashMap < String, String > user = session.getUserDetails();
            String username = user.get("username");
            session.createLoginSession(username, "bearer " + accessToken, refreshToken);
            fetchHostelFees();
        }
    }



    /**
     * Turns the records into year groups. Each record is copied into a row of seven strings
     * (pidno, semester, receipt number, date, particular, amount, receipt link), and its semester
     * is parsed to an int. The highest semester is then found, and one group is built for each
     * year from 1 up to that maximum.
     */
    private void showFees(List<HosFeeDetails> hosFeeDetailsListList) {
        String[][] feeDetails = new String[hosFeeDetailsListList.size()][7];
        // One slot per record, at least 30. Unused slots stay 0, so they never raise the maximum.
        int semester[] = new int[Math.max(30, hosFeeDetailsListList.size())];
        if (feeDetails.length == 0){
            // No hostel fee records.
            TextView txt_empty = (TextView) findViewById(R.id.txt_empty);
            txt_empty.setVisibility(View.VISIBLE);
            ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
            pb.setVisibility(View.INVISIBLE);

        } else {
            for (int i = 0; i < hosFeeDetailsListList.size(); i++) {
                feeDetails[i][0] = hosFeeDetailsListList.get(i).getPidno();
                feeDetails[i][1] = hosFeeDetailsListList.get(i).getSem();
                feeDetails[i][2] = hosFeeDetailsListList.get(i).getRec_no();
                feeDetails[i][3] = hosFeeDetailsListList.get(i).getV_date();
                feeDetails[i][4] = hosFeeDetailsListList.get(i).getParticular();
                feeDetails[i][5] = hosFeeDetailsListList.get(i).getAmount();
                feeDetails[i][6] = hosFeeDetailsListList.get(i).getDownloadReceiptLink();
                // An empty semester counts as 0 and so never raises maxSem; a non-numeric one goes
                // to Integer.valueOf, which throws NumberFormatException.
                if (!feeDetails[i][1].equals("")) {
                    semester[i] = Integer.valueOf(feeDetails[i][1]);
                } else {
                    semester[i] = 0;
                }
            }

            // A plain maximum scan over the whole array, padding included. If every semester is
            // empty, maxSem stays 0 and no groups are built, so the list shows nothing while the
            // empty-state text stays hidden.
            int maxSem = semester[0];
            for (int i = 1; i < semester.length; i++)
                if (semester[i] > maxSem)
                    maxSem = semester[i];

            /** Creating an ArrayList of HosFeeSem_data objects */
            semesterData = new ArrayList<HosFeeSem_data>(9);

            // The first record's semester, 0 when it is empty, kept
            // until a matching record updates it.
            Integer Year = semester[0];

            // Builds groups for semesters 1 to maxSem, including ones with no records. For
            // example, semesters "1", "3", "3" give "Year 1" (one receipt), "Year 2" (empty) and
            // "Year 3" (two receipts).
            for (int i = 0; i < maxSem; i++) {
                List<HosFeeDetails> childObjHosFeeDetails = new ArrayList<HosFeeDetails>(7);
                for (int j = 0; j < hosFeeDetailsListList.size(); j++) {
                    // Matches by text, not by number. A semester of "03" parses to 3 and so counts
                    // toward maxSem, but it never equals "3", so that record is left out of every
                    // group.
                    if (feeDetails[j][1].equals(String.valueOf(i+1))){
                        // Display copies carry their labels built in; for example, an amount of
                        // "500" shows as "Rs. 500". The first constructor argument is null, and
                        // the semester and link are passed unchanged.
                        childObjHosFeeDetails.add(new HosFeeDetails(null, "Receipt No.: "+feeDetails[j][2],
                                "Date.: "+feeDetails[j][3], feeDetails[j][4], "Rs. "+feeDetails[j][5], feeDetails[j][1], feeDetails[j][6]));

                        Year = Integer.parseInt(feeDetails[j][1]);

                    }
                }
                semesterData.add(new HosFeeSem_data("Year "+(i+1), childObjHosFeeDetails));
            }

            // Set data into RecyclerView.
            try {
                // If any of this view setup throws, the method returns early and the progress bar
                // stays visible.
                recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                adapter = new HosFeeAdapter(semesterData);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } catch (Exception e){
                return;
            }
            ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
            pb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only code 1 opens the dialog, which asks for READ_PHONE_STATE under the same code so that
     * onRequestPermissionsResult can route the answer.
     */
    private void requestPhonePermission(int requestCode) {
        switch(requestCode) {
            case 1:
                ActivityCompat.requestPermissions(HosFeeActivity.this, new String[] {
                        Manifest.permission.READ_PHONE_STATE
                }, 1);
        }
    }

    public void loadAndroidId() {
        // Reads Settings.Secure.ANDROID_ID into the field that requestRefreshToken sends to the
        // token endpoint.
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: // If request is cancelled, the result arrays are empty.
                // A grant retries the refresh. A denial shows a Snackbar and asks again right
                // away, so each denial brings another permission request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestRefreshToken();
                } else {
                    Snackbar.make(findViewById(R.id.hosfeelayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
                    requestPhonePermission(1);
                }
                break;
        }
    }
}
