/*
 * Lists staff documents fetched from the server in a searchable list. onCreate calls fetchDocs,
 * which reads the access token from SessionManager and requests the documents through Retrofit and
 * RxJava. The result reaches showDocs on the main thread, which builds the list, wires the search
 * box to the adapter's filter and hides the progress bar. Failures go to handleErrors, which may
 * call refreshLogin, and a new token reaches saveToken, which stores it in the session and calls
 * fetchDocs again. The progress bar's visibility acts as shared state: it marks a fetch in
 * progress and gates swipe-to-refresh.
 */
package com.zendator.connect.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import app.adapter.StaffDocAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.staff_doc_details;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.StaffDocsApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocManageActivity extends AppCompatActivity {
   /**
    * Counts calls to handleErrors over the life of this activity instance; recreate() starts a new
    * instance, which begins again at zero.
    */
   public int retryCount = 0;
    /**
     * Sent as the Authorization header; the interceptor built in fetchDocs reads this field when
     * each request is made, so fetchDocs sets it before requesting.
     */
    String accessToken;
    SessionManager session;
    /**
     * Filled from the token response in saveToken; refreshLogin also loads refreshToken from the
     * session before its request.
     */
    String latestToken=null,refreshToken=null;
    public String deviceId;
    /**
     * One row per document, built in showDocs, holding file name, aut_id, batch and download code
     * in columns 0 to 3; column 4 stays null.
     */
    String[][] docRows;
    /**
     * The list handed to StaffDocAdapter; showDocs appends to it.
     */
    public ArrayList<staff_doc_details> docs = new ArrayList<>();
    /**
     * Holds the fetch and token subscriptions so that onDestroy can dispose them together.
     */
    io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();


    /**
     * Logs and hides the progress bar. A failed token request starts no further retry from here.
     */
    private void requestTokenError(Throwable throwable) {

        String error = "handleError: " + throwable;
        Log.i("RefreshLogin", error);
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);

    }

    /**
     * Any exception while reading the response ends the method silently, and a null access token
     * stops it as well. Otherwise the session is rewritten with the stored username, the token
     * with a "bearer " prefix and the new refresh token, and fetchDocs runs again, reading that
     * session.
     */
    private void saveToken(Token response) {

        try {
            latestToken = response.getAccess_token();
            refreshToken = response.getRefresh_token();

        } catch (Exception e) {
            return;
        }
        if (latestToken != null) {
            HashMap<String, String> user = session.getUserDetails();
            String username = user.get("username");

            session.createLoginSession(username, "bearer " + latestToken, refreshToken);

            fetchDocs();
        }
    }



    /**
     * Asks the token endpoint for a new token with the stored username, the stored refresh token
     * and the device id; loadDeviceId runs first so deviceId is filled. The request runs on the io
     * scheduler and its result is delivered on the main thread to saveToken or requestTokenError.
     */
    private void refreshLogin() {
        loadDeviceId();
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        String username= user.get("username");
        refreshToken = user.get("refresh_token");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.university.example/connectstaffapi/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        LoginTokenApi apiService = retrofit.create(LoginTokenApi.class);
        disposable.add(apiService.loginWithPassword(username,refreshToken,deviceId,"password","true")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((this::saveToken), this::requestTokenError));

    }

    /**
     * The first loop copies four fields of each entry into docRows, and the second builds fresh
     * staff_doc_details from those rows; for three entries, docs gains three new items. An empty
     * list adds nothing, and the adapter shows whatever docs already held.
     */
    private void showDocs(List<staff_doc_details> uploadlist) {
        docRows = new String[uploadlist.size()][5];
        for (int i=0;i<uploadlist.size();i++) {
            docRows[i][0]= uploadlist.get(i).getFilename();
            docRows[i][1]=uploadlist.get(i).getAut_id();
            docRows[i][2]=uploadlist.get(i).getBatch();
            docRows[i][3]=uploadlist.get(i).getDownloadCode();

        }
        for (int i=0;i<=uploadlist.size()-1;i++){
            staff_doc_details item = new staff_doc_details();
            item.setFilename(docRows[i][0]);
            item.setAut_id(docRows[i][1]);
            item.setBatch(docRows[i][2]);
            item.setDownloadCode(docRows[i][3]);
            docs.add(item);
        }


        try {
            final SearchView searchView = findViewById(R.id.mSearch);
            // A tap on the search view expands it into its text field.
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setIconified(false);
                }
            });

            RecyclerView recyclerView = findViewById(R.id.recycler_view);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());


            final StaffDocAdapter staffDocAdapter = new StaffDocAdapter(this,docs,this);
            recyclerView.setAdapter(staffDocAdapter);


            // Each change to the query re-filters the adapter; returning false leaves the
            // SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String searchString) {
                    staffDocAdapter.getFilter().filter(searchString);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        }catch (Exception n2){
        }
        // Hiding the progress bar marks the fetch as finished, which lets a later swipe-to-refresh
        // recreate the activity; it runs even when the list setup above threw.
        try {
            ProgressBar progressBar = findViewById(R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);}catch (NullPointerException p){
            Log.d("Notification", "handleResponse: Null pointer Exception at progressbar");
        }
    }
    /**
     * retryCount is counted for every error and never reset, so refreshLogin runs only for the
     * first and second non-network errors. From the third one on, the error is only logged and
     * the progress bar hidden.
     */
    private void handleErrors(Throwable error) {
        retryCount++;

        // A connectivity failure hides the progress bar and shows a snackbar; the log line below
        // is reached only if that throws, for example when a view lookup returns null.
        if (error instanceof NoInternetException) {
            String error2 = "handleError: Something went wrong in Notification Fragment(1)";
            try {
                ProgressBar progressBar = findViewById(R.id.progressbar);
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(R.id.docmanagelayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
                return;
            }catch (Exception g){
            }

            Log.d("NotificationsFragment", error2);

        } else if (retryCount < 3) {
            // A successful refresh ends in saveToken, which calls fetchDocs again; a failed one
            // goes to requestTokenError, not back here.
            refreshLogin();
        } else {
            String error2 = "handleError: " + "RefreshLogin Error after 2 retries.";
            Log.d("NotificationsFragment", error2);
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sets up the toolbar, hides the empty-list text and starts the first fetch before wiring
     * swipe-to-refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_manage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Manage Docs");
        TextView txt_empty= findViewById(R.id.txt_empty);
        txt_empty.setVisibility(View.INVISIBLE);
        final SearchView searchView =findViewById(R.id.mSearch);
        searchView.setQueryHint("Search by Batch (For eg. 16BTAG)");
        fetchDocs();
        try {
            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh2);
            refreshLayout.setColorSchemeResources(R.color.spinnerbacktint1);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The swipe spinner is stopped right after this is posted, so by the time the
                    // 10 ms delayed check runs, isRefreshing() is false unless another swipe has
                    // started, and the progress bar decides.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ProgressBar progressBar = findViewById(R.id.progressbar);
                            // recreate() restarts the activity, so onCreate calls fetchDocs again.
                            // It is skipped while the progress bar is visible, that is while a
                            // fetch has neither shown its results nor ended in an error, so
                            // a swipe during a fetch does not start another one.
                            if (progressBar.getVisibility() == View.INVISIBLE && !refreshLayout.isRefreshing()) {
                                recreate();
                                refreshLayout.setRefreshing(false);
                            }
                            refreshLayout.setRefreshing(false);
                        }

                    }, 10);
                    refreshLayout.setRefreshing(false);
                }
            });
        }catch (Exception s){
            Log.d("DocManageActivity", "Swipe Refresh: "+s);
        }


    }

    @Override
    protected void onDestroy() {
        // Disposing the pending subscriptions keeps showDocs, saveToken and the error handlers
        // from running against this destroyed activity's views.
        disposable.clear();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Reads the platform ANDROID_ID, which refreshLogin sends with the token request.
     */
    public void loadDeviceId() {
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Starts a document fetch with the access token stored in the session. When no token is
     * stored, nothing is requested and the progress bar keeps its current state.
     */
    public void fetchDocs() {

        session = new SessionManager(this);
        session.redirectToLogin();
        HashMap<String, String> user = session.getUserDetails();
        String token= user.get("access_token");
        accessToken = token;

        if (token!=null) {

            // Interceptors run in the order they are added: ConnectivityInterceptor first, then
            // the one that sets the Authorization header from accessToken.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor(DocManageActivity.this))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request.Builder newRequest = chain.request().newBuilder();
                            newRequest.header("Authorization", accessToken);
                            return chain.proceed(newRequest.build());
                        }
                    })

                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.university.example/connectstaffapi/api/data/")
                    .client(httpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();

            StaffDocsApi apiService =
                    retrofit.create(StaffDocsApi.class);

            ProgressBar progressBar = findViewById(R.id.progressbar);
            // Stays visible from here until showDocs or an error handler hides it; while it is
            // shown, swipe-to-refresh does nothing.
            progressBar.setVisibility(View.VISIBLE);

            disposable.add(apiService.getStaffDocs()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe((this::showDocs), this::handleErrors));


        }
    }

}
