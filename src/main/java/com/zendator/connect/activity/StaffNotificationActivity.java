/*
 * onCreate sets up the toolbar, a vertical list and pull-to-refresh, then loadNotices fetches the
 * notices with the stored access token. Success replaces the list's adapter. A lost connection
 * shows a Snackbar, and other failures call refreshLogin, whose saveToken stores the new tokens
 * and calls loadNotices again. Every subscription goes into disposables, which onDestroy clears.
 */
package com.zendator.connect.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.zendator.connect.R;
import com.zendator.connect.models.Notification;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.BulkNotificationApi;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.SessionManager;

import app.adapter.StaffNotificationAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Staff notices from the staff API's staffbulknotifications, listed with StaffNotificationAdapter.
 * Pull to refresh loads them again; the first two failures other than a lost connection refresh
 * the token and load again.
 */
public class StaffNotificationActivity extends AppCompatActivity {

    /**
     * loadNotices appends api/data/ for the notices, while refreshLogin calls the root itself for
     * tokens.
     */
    private static final String STAFF_API = "https://www.portal.example/connectstaffapi/";

    SessionManager sessionManager;
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Counts failures other than a lost connection over the activity's whole life; nothing resets
     * it.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_notification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls need setSupportActionBar first, which makes the toolbar the action bar they
        // configure.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Notices");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeToRefresh);
        swipeRefresh.setOnRefreshListener(() -> {
            // The swipe spinner stops at once; during a pull, the progress bar shown by
            // loadNotices is the loading sign.
            swipeRefresh.setRefreshing(false);
            loadNotices();
        });

        // The session must be set before the first loadNotices, which reads the token from it.
        sessionManager = new SessionManager(getApplicationContext());
        loadNotices();
    }

    /**
     * Sends the stored access token (kept with its "bearer " prefix) unchanged as Authorization.
     */
    private void loadNotices() {
        String token = sessionManager.getUserDetails().get("access_token");
        // Without a stored token nothing is requested and no message is shown.
        if (token == null) {
            return;
        }
        // Interceptors run in the order added, so the connectivity check runs before the header
        // goes on. The token is captured here, so each load builds a new client to pick up a
        // refreshed token.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(this))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", token).build()))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(STAFF_API + "api/data/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        disposables.add(retrofit.create(BulkNotificationApi.class).getBulkNotifications()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotices, this::handleError));
    }

    private void showNotices(List<Notification> notices) {
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Each load sets a new adapter over a copy of the list, replacing the earlier one.
        recyclerView.setAdapter(new StaffNotificationAdapter(this, new ArrayList<>(notices)));
    }

    private void handleError(Throwable error) {
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        if (error instanceof NoInternetException) {
            Snackbar.make(findViewById(R.id.swipeToRefresh), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
        } else if (++retryCount < 3) {
            refreshLogin();
        }
    }

    /**
     * Failures of the refresh itself are dropped, as in the student notices.
     */
    private void refreshLogin() {
        HashMap<String, String> user = sessionManager.getUserDetails();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // No client is set, so the token call goes out without the connectivity check or an
        // Authorization header.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(STAFF_API)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        disposables.add(retrofit.create(LoginTokenApi.class)
                .loginWithPassword(user.get("username"), user.get("refresh_token"), deviceId, "password", "true")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::saveToken, error -> { }));
    }

    private void saveToken(Token token) {
        // A response without an access token is ignored, so no reload follows.
        if (token.getAccess_token() != null) {
            // Keeps the stored username and replaces both tokens, then reloads with the new access
            // token.
            sessionManager.createLoginSession(sessionManager.getUserDetails().get("username"),
                    "bearer " + token.getAccess_token(), token.getRefresh_token());
            loadNotices();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing pending calls keeps their callbacks from touching views of a destroyed
        // activity.
        disposables.clear();
        super.onDestroy();
    }
}
