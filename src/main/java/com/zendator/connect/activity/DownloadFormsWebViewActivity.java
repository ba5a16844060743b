/*
 * Shows a page from the launching intent in a WebView and lets that page ask for a form through a
 * JavaScript bridge. The app then fetches the form's link from the data API and opens it in
 * DownloadWebViewActivity. Each fetch copies the access token from the session into
 * LoginActivity.currentAccessToken, and an OkHttp interceptor attaches it to every request. When a
 * fetch fails for any reason other than no connection, the activity refreshes the token, saves the
 * new session and calls loadForm again with the stored formUrl, counting attempts in retryCount.
 * All RxJava subscriptions share one CompositeDisposable, which is cleared in onDestroy.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.FormData;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.FormLinkApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class DownloadFormsWebViewActivity extends AppCompatActivity {

    /**
     * Device identifier sent with the token refresh; loadAndroidId fills it just before each
     * refresh request.
     */
    public String androidId;
    Context context = this;
    String accessToken = null;
    /**
     * Holds the refresh token read from the session before a refresh, then the one from the
     * refresh response.
     */
    String refreshToken = null;
    /**
     * Counts token refreshes started and is never reset. handleFormError refreshes while it is 0,
     * 1, 2 or 3, so at most four refreshes happen per activity instance; once it reaches 4 a toast
     * is shown instead.
     */
    int retryCount = 0;
    SessionManager sessionManager;
    /**
     * Last form identifier sent by the page, kept so onTokenRefreshed can repeat the same request.
     */
    String formUrl=null;
    /**
     * Holds every form fetch and token refresh subscription, so onDestroy can drop all of their
     * callbacks at once.
     */
    io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String title = intent.getStringExtra("ViewTitle");
        final String url = intent.getStringExtra("Uri");

        setContentView(R.layout.common_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ProgressBar p = findViewById(R.id.progressbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        getSupportActionBar().setTitle(title);

        WebView myWebView =findViewById(R.id.webview);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(new FormWebViewClient(p));
        // With no caching, every load, including a reload from the refresh menu item, fetches the
        // page again.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        // A scale of 0 leaves the initial zoom to the WebView, which with wide viewport and
        // overview mode zooms out to fit the page width.
        myWebView.setInitialScale(0);
        myWebView.loadUrl(url);
        // Page script reaches the bridge under the name JSInterface, as
        // JSInterface.download_form(...); renaming either side breaks the call.
        myWebView.addJavascriptInterface(new FormJsBridge(this),"JSInterface");
        Log.d("LINKLOG","link: ");
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes any pending requests, so their callbacks never touch this destroyed
        // activity.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonactivity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.refresh_home:
                // Recreating the activity rebuilds the WebView and loads the intent's URL again.
                recreate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar when it is constructed and hides it when a page finishes. It also
     * decides which links stay inside the WebView.
     */
    public class FormWebViewClient extends WebViewClient {
        public FormWebViewClient(ProgressBar p) {
            p.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar passed to the constructor is not stored, so it is looked up again by id
            // here.
            ProgressBar p = findViewById(R.id.progressbar);
            p.setVisibility(View.GONE);
        }


        // Pages on the university's own hosts stay in the WebView, all others open externally.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(isUniversityHost(url)) {
                Log.d("urlLoad", "shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    // No installed app opens this link; the page stays as it is.
                }
            }
            // Returning true cancels the WebView's own load, so allowed hosts load only through
            // the explicit loadUrl call above.
            return true;
        }

        /**
         * Lowercases the host and matches it when it equals one of the three listed domains or
         * ends with a dot followed by one of them. So for a listed domain D, a host sub.D matches
         * but xD does not. A URL with no host gives false.
         */
        private boolean isUniversityHost(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            for (String domain : new String[]{"university-edu.example", "universitymail.example", "university.example"}) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Object exposed to page script; each download_form call starts a form fetch. The constructor
     * argument is not kept.
     */
    public class FormJsBridge {

        public FormJsBridge(Activity activity) {
        }
        /**
         * WebView runs JavascriptInterface methods on its own background thread, not the UI
         * thread, so loadForm starts from there.
         */
        @JavascriptInterface
        public void download_form(String data) {
            Log.d("LINKLOG","link: 2");
            formUrl=data;
            loadForm(data);
        }

    }

    /**
     * Reads the saved access token into the static LoginActivity.currentAccessToken. Only if it is
     * non-null does it build a client and request the form link for data, with success going to
     * openForm and failure to handleFormError. With no token, nothing is requested.
     */
    public void loadForm(String data){
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.redirectToLogin();
        HashMap<String, String> user = sessionManager.getUserDetails();
        LoginActivity.currentAccessToken = user.get("access_token");

        if(LoginActivity.currentAccessToken !=null) {

            okhttp3.OkHttpClient.Builder okHttpClient = new okhttp3.OkHttpClient.Builder();

            // Interceptors run in the order they are added: the connectivity check runs first,
            // then the Authorization header is set.
            okHttpClient.addInterceptor(new app.network.ConnectivityInterceptor(context));
            okHttpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    // The token string is sent as-is. After onTokenRefreshed it holds the "bearer
                    // " prefix, for example "bearer abc".
                    requestBuilder.header("Authorization", LoginActivity.currentAccessToken);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("https://www.university.example/connectstudentapi/api/data/")
                    .client(okHttpClient.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            FormLinkApi formLinkApi = retrofit.create(FormLinkApi.class);
            Log.d("LINKLOG", "link: 3"+data);
            // The request runs on the io scheduler and results arrive on the main thread, where
            // the snackbar, toast and startActivity calls must run.
            mCompositeDisposable.add(formLinkApi.getFormLink(data)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(this::openForm, this::handleFormError));
        }
    }

    /**
     * Opens the returned link in DownloadWebViewActivity with the title Form. This activity stays
     * on the back stack beneath it.
     */
    private void openForm(FormData formData) {
        Log.d("LINKLOG","link: 4");
        Intent intent = new Intent(DownloadFormsWebViewActivity.this, DownloadWebViewActivity.class);
        intent.putExtra("Uri",formData.getFormUrl());
        intent.putExtra("ViewTitle","Form");
        startActivity(intent);
    }

    /**
     * A NoInternetException from the connectivity interceptor hides the spinner and shows a
     * snackbar. Any other error starts a token refresh while retryCount is 3 or less; past that
     * limit, a toast is shown.
     */
    private void handleFormError(Throwable throwable) {
        Log.d("LINKLOG","link: 5"+throwable.toString());
        if(throwable instanceof app.network.NoInternetException){
            try {
                ProgressBar p = findViewById(R.id.progressbar);
                p.setVisibility(View.INVISIBLE);
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.webview), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }catch (Exception e2){
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.webview), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
        else {
            // Any other failure is treated as an expired token: refresh and retry a few times.
            if(retryCount<=3) {
                refreshSession();
                Log.d("DownloadFormWebView","handleError: "+throwable);
            }
            else {
                Toast.makeText(DownloadFormsWebViewActivity.this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void printPDF(View view) {
    }

    /**
     * Builds a client without the connectivity or Authorization interceptors and sends the
     * username, refresh token, device id and two fixed values. Success goes to onTokenRefreshed,
     * which retries loadForm, and failure goes to handleRefreshError.
     */
    private void refreshSession() {
        Log.d("LINKLOG","link: 6");
        if (isPhoneStatePermission(1)) {
            loadAndroidId();
            sessionManager = new SessionManager(getApplicationContext());
            HashMap<String, String> user = sessionManager.getUserDetails();
            String userName = user.get("username");
            refreshToken = user.get("refresh_token");


            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("https://www.university.example/connectstudentapi/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

            Retrofit retrofit = builder.build();

            RefreshTokenApi refreshTokenApi = retrofit.create(RefreshTokenApi.class);
            // Incremented before the request is sent, so a refresh that fails still counts toward
            // the limit checked in handleFormError.
            retryCount++;
            mCompositeDisposable.add(refreshTokenApi.refreshToken(userName, refreshToken, androidId, "password", Boolean.toString(true))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(this::onTokenRefreshed, this::handleRefreshError));
        } else {
            // Reached only when the check above is false; the permission answer then re-enters
            // refreshSession from onRequestPermissionsResult.
            requestPhoneStatePermission(1);
        }
    }

    /**
     * Returns true exactly when requestCode is 1, the only request code this activity uses; it
     * does not query the permission system.
     */
    private boolean isPhoneStatePermission(int requestCode) {
        return (requestCode == 1);
    }

    /**
     * Asks for READ_PHONE_STATE under request code 1; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPhoneStatePermission(int requestCode)
    {
        if(requestCode == 1){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the permission is granted, the refresh is run again. If it is denied, or the result
        // array is empty because the request was interrupted, a snackbar is shown and the
        // permission is requested again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshSession();
            } else {
                Snackbar snackbar = Snackbar .make(findViewById(R.id.webview), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG);
                snackbar.show();
                requestPhoneStatePermission(1);
            }
        }
    }

    public void loadAndroidId(){
        // Settings.Secure.ANDROID_ID is an identifier for the device and app signing key; it is
        // stored for the refresh call.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A message containing "Unauthorized" shows Session Expired and logs the user out through
     * SessionManager. Any other refresh error shows only a toast, and no further retry starts from
     * here.
     */
    private void handleRefreshError(Throwable e) {
        Log.i("RefreshLogin", "handleError: "+e);
        if(e.getMessage() != null && e.getMessage().contains("Unauthorized")){
            Log.d("DownloadFormWebView","handleRefreshError: "+e);
            Toast.makeText(this, "Session Expired", Toast.LENGTH_LONG).show();
            sessionManager.logout();
        }
        else {
            Toast.makeText(this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the new tokens and repeats the form request for formUrl. If reading the token throws,
     * or the access token is null, nothing is saved and no retry happens.
     */
    private void onTokenRefreshed(Token token) {
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        }catch (Exception ex){
            return;
        }
        if (accessToken != null) {
            // The username is carried over unchanged from the current session.
            String userId = sessionManager.getUserDetails().get("username");
            sessionManager.createLoginSession(userId, "bearer " + accessToken, refreshToken);
            loadForm(formUrl);
        }
    }
}
