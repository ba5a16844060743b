/*
 * Shows the signed-in student's documents in a searchable list. onCreate calls loadDocuments,
 * which sends the session's stored access token with a documents request. Success fills the list
 * and the search box through StuDocAdapter. A failed load triggers refreshLogin, whose new tokens
 * are saved to the session before loadDocuments runs again. This repeats until a load succeeds,
 * the retry limit is reached or the refresh reports Unauthorized. The progress bar marks a load in
 * flight, and pull to refresh only recreates the screen while it is hidden.
 */
package com.zendator.connect.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.StudentDocs;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.StudentDocsApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import app.adapter.StuDocAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StuDocActivity extends AppCompatActivity {
    /**
     * Rows shown by the adapter. onDocumentsLoaded appends to it.
     */
    public ArrayList<StudentDocs> documents = new ArrayList<>();
    /**
     * Counts every failed document load, including connectivity failures, and is never reset while
     * the activity lives.
     */
    public int retryCount = 0;
    String[][] documentRows;
    String accessToken = null;
    String refreshToken = null;
    public String deviceId;
    SessionManager sessionManager;
    /**
     * Read by the interceptor on each request, so it always sends the value loaded by the latest
     * loadDocuments call.
     */
    String authHeader;

    /**
     * Called only from handleLoadError. The new tokens go to onTokenRefreshed, and failures go to
     * handleRefreshError.
     */
    private void refreshLogin() {
        fetchDeviceId();
        this.sessionManager = new SessionManager(this.getApplicationContext());
        HashMap users = this.sessionManager.getUserDetails();
        String user = (String) users.get("username");
        this.refreshToken = (String) users.get("refresh_token");
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // This client has no ConnectivityInterceptor, so an offline refresh reaches
        // handleRefreshError as a plain error and only hides the progress bar.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.university.example/connectstudentapi/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

        compositeDisposable.add(retrofit.create(RefreshTokenApi.class).refreshToken(user, refreshToken, deviceId, "password", "true").
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(this::onTokenRefreshed, this::handleRefreshError));
    }

    private void handleLoadError(Throwable error) {

        // The counter rises before the check. For example, the first failure makes it 1 and
        // refreshes, and the tenth makes it 10 and stops, so at most nine refreshes are attempted.
        this.retryCount++;
        if (error instanceof NoInternetException) {
            try {
                ProgressBar bar = findViewById(R.id.progressbar);
                bar.setVisibility(View.INVISIBLE);
                View view = findViewById(R.id.docmanagelayout);
                Snackbar.make(view, "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.d("StuDocActivity", "handleError: Something went wrong in StuDocActivity");
            }
        } else {
            // Refresh the login and reload, up to a limited number of attempts
            if (retryCount < 10) {
                Log.d("StuDocActivity", "handleError: I was here refreshing  " + error.toString());
                refreshLogin();
            } else {
                // Hiding the bar after the last attempt lets pull to refresh recreate the screen.
                findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                Log.d("StuDocActivity", "handleError: RefreshLogin Error after 2 retries.");
            }
        }


    }

    private void handleRefreshError(Throwable error) {
        Log.i("RefreshLogin", "handleError: " + error);
        Log.i("RefreshLogin", "handleError: " + error);
        // Only an "Unauthorized" failure ends the session. Other refresh failures hide the
        // progress bar, so a pull can reload.
        if (String.valueOf(error.getMessage()).contains("Unauthorized")) {
            Log.d("StuDocActivity", "handleRefreshError: " + error);
            Toast.makeText(this, "Session Expired", Toast.LENGTH_LONG).show();
            sessionManager.logout();
        } else {
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * On success the session is updated and the documents are requested again with the new token.
     */
    private void onTokenRefreshed(Token token) {
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (Exception exp) {
            // If reading the token fails, nothing is saved or reloaded and the progress bar stays
            // visible.
            return;
        }

        if (accessToken != null) {
            String username = (String) sessionManager.getUserDetails().get("username");
            // The access token is saved with a "bearer " prefix, which is the form loadDocuments
            // reads back and sends as the Authorization header.
            sessionManager.createLoginSession(username, "bearer " + accessToken, refreshToken);
            loadDocuments();
        }
    }

    /**
     * Each item is first copied into a five-column string table and then rebuilt as a new
     * StudentDocs, with aut_id turned to text and parsed back.
     */
    private void onDocumentsLoaded(List<StudentDocs> dataList) {
        Log.d("studocarray", "handleResponse: I was here 1 ");
        documentRows = new String[dataList.size()][5];
        for (int i = 0; i < dataList.size(); i++) {
            documentRows[i][0] = dataList.get(i).getFilename();
            documentRows[i][1] = String.valueOf(dataList.get(i).getAut_id());
            documentRows[i][2] = dataList.get(i).getName();
            documentRows[i][3] = dataList.get(i).getDateno();
            documentRows[i][4] = dataList.get(i).getDescription();
        }
        for (int i = 0; i <= dataList.size() - 1; i++) {
            StudentDocs docs = new StudentDocs();
            docs.setFilename(documentRows[i][0]);
            docs.setAut_id(Integer.valueOf(documentRows[i][1]));
            docs.setName(documentRows[i][2]);
            docs.setDateno(documentRows[i][3]);
            docs.setDescription(documentRows[i][4]);
            StuDocActivity.this.documents.add(docs);
        }

        try {
            final SearchView searchView = (SearchView) StuDocActivity.this.findViewById(R.id.mSearch);
            searchView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchView.setIconified(false);
                }
            });
            final RecyclerView recyclerView = (RecyclerView) StuDocActivity.this.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(StuDocActivity.this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter is handed the shared documents list and this activity, and it also
            // provides the filter used by the search box.
            final StuDocAdapter adapter = new StuDocAdapter(StuDocActivity.this, StuDocActivity.this.documents, StuDocActivity.this);
            // Clearing the adapter first makes the RecyclerView drop any previous adapter before
            // the new one is set.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String s) {
                    // Filtering runs on every keystroke. Returning false leaves the SearchView's
                    // default handling in place.
                    adapter.getFilter().filter(s);
                    return false;
                }

                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        } catch (Exception e) {

        }


        // The bar is also hidden on a connectivity error and when the refreshes give up, so a
        // pull can reload.
        try {
            ProgressBar bar = findViewById(R.id.progressbar);
            bar.setVisibility(View.INVISIBLE);
        } catch (NullPointerException error) {
            Log.d("Notification", "handleResponse: Null pointer Exception at progressbar");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    @SuppressLint("HardwareIds")
    public void fetchDeviceId() {
        this.deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
    }

    /**
     * Called from onCreate and again after every successful token refresh. If the session has no
     * access_token, no request is made and the progress bar is not shown.
     */
    public void loadDocuments() {
        this.sessionManager = new SessionManager(this);
        this.sessionManager.redirectToLogin();
        this.authHeader = (String) this.sessionManager.getUserDetails().get("access_token");
        if (this.authHeader != null) {
            // Adds the stored access token to every request
            OkHttpClient okHttp = (new OkHttpClient.Builder()).addInterceptor(new ConnectivityInterceptor(this)).addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    builder.header("Authorization", StuDocActivity.this.authHeader);
                    return chain.proceed(builder.build());
                }
            }).build();



            CompositeDisposable compositeDisposable = new CompositeDisposable();
            // The base URL ends at api/data/, so StudentDocsApi paths are resolved under it.
            Retrofit retrofit = (new Retrofit.Builder()).baseUrl("https://www.university.example/connectstudentapi/api/data/").client(okHttp).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
            StudentDocsApi service = retrofit.create(StudentDocsApi.class);
            ProgressBar bar = findViewById(R.id.progressbar);
            // The visible bar marks a load in flight, which blocks the pull-to-refresh recreate
            // until a handler hides it.
            bar.setVisibility(View.VISIBLE);


            compositeDisposable.add(service.getStudentDocs().
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).
                    subscribe(this::onDocumentsLoaded, this::handleLoadError));

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_stu_doc);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 is the ARGB int with every bit set, which is opaque white.
        toolbar.setTitleTextColor(-1);
        this.getSupportActionBar().setTitle("My Documents");
        TextView emptyText = (TextView) this.findViewById(R.id.txt_empty);
        emptyText.setVisibility(View.INVISIBLE);
        SearchView searchView = (SearchView) this.findViewById(R.id.mSearch);
        searchView.setQueryHint("Search by Faculty Name...");
        // The first load runs before the swipe listener is set up.
        loadDocuments();




        try {
            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeToRefresh2);
            refreshLayout.setColorSchemeResources(new int[]{R.color.spinnerbacktint1});
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            if (StuDocActivity.this.findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE && !refreshLayout.isRefreshing()) {
                                StuDocActivity.this.recreate();
                                refreshLayout.setRefreshing(false);
                            }

                            refreshLayout.setRefreshing(false);
                        }
                    }, 10L);
                    refreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            // A setup failure is only logged, and the list still works without pull to refresh.
            Log.d("StudentDocActivity", "Swipe Refresh: " + e);
        }
    }

    /**
     * Permission results are forwarded to the list's StuDocAdapter, which must already be set by
     * onDocumentsLoaded for the cast and call to work.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((StuDocAdapter) ((RecyclerView) findViewById(R.id.recycler_view)).getAdapter()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
