/*
 * Shows the logged-in student's notices and handles renewing the access token when loading fails.
 * onViewCreated sets up pull-to-refresh, clears the new-notice badge flag and drawer badge,
 * cancels status notification 0, then calls loadNotifications. That call sends the stored access
 * token in an Authorization header; success goes to showNotifications, which keeps notices from
 * the student's year onward and binds NotificationAdapter. Other failures reach handleError, which
 * calls refreshLogin while retryCount stays under 3. A successful refresh goes to saveToken, which
 * stores the new token and calls loadNotifications again. retryCount, session and
 * mCompositeDisposable are shared across this cycle, and onDestroyView clears the subscriptions.
 */
package com.zendator.connect.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.activity.LoginActivity;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.models.Notification;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.DividerItemDecoration;
import com.zendator.connect.other.NotificationsApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import app.adapter.NotificationAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import okhttp3.Interceptor;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsFragment extends Fragment  {
    /**
     * Static table shared by all instances, with columns 0 to 4 holding title, description, image
     * link, redirect link and added datetime.
     */
    public static String[][] notificationRows;

    /**
     * Filtered notices are appended here and handed to the adapter as the same list object.
     */
    public ArrayList<Notification> notifications = new ArrayList<Notification>();


    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Removes whatever views the container still holds before inflating; an exception,
            // such as from a null container, is ignored.
            container.removeAllViews();
        } catch (Exception e) {
        }

        final View myView = inflater.inflate(R.layout.fragment_notifications,container,false);

        // Lets onPrepareOptionsMenu run; it empties the menu so no action items appear on this
        // screen.
        setHasOptionsMenu(true);
        return myView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("checkPos", "Was here ");
        // Looked up through the activity, not through this fragment's view.
        SwipeRefreshLayout swipeRefresh = getActivity().findViewById(R.id.swipeToRefresh_not);
        try {
            swipeRefresh.setColorSchemeResources(R.color.spinnerbacktint1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Handler handler = new Handler();
                    // After 10 ms, a new instance replaces the content of rl_not, and drawer item
                    // 3 and MainActivity's static tab and tag are updated to match.
                    handler.postDelayed(() -> {
                            SpannableString s = new SpannableString("Notices");
                            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);
                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                            navigationView.getMenu().getItem(3).setChecked(true);
                            MainActivity.selectedTab = 3;
                            MainActivity.currentTag = "notifications";
                            Fragment fragment = new NotificationsFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            transaction.replace(R.id.rl_not, fragment);
                            // commit() throws IllegalStateException if it runs after the activity
                            // has saved its state.
                            transaction.commit();
                        Log.d("checkPos1", "Was here ");
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setRefreshing(false);

                    }, 10);

                    swipeRefresh.setRefreshing(false);
                }
            });
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
            Log.d("NoticeFragment", "onViewCreated Swipe Refresh: " + e);

        }
        // Opening this screen resets the NewBadge flag in StartupPref and removes the action view
        // from drawer item 3.
        SharedPreferences pref1 = getActivity().getSharedPreferences("StartupPref", 0);
        SharedPreferences.Editor editor1 = pref1.edit();
        editor1.putBoolean("NewBadge", false);
        editor1.apply();

        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        MenuItem menuItem0 = navigationView.getMenu().getItem(3);
        menuItem0.setActionView(null);


        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the status-bar notification with id 0.
        notificationManager.cancel(0);

            loadNotifications();
    }

    public void loadNotifications() {

        session = new SessionManager(getContext());
        session.redirectToLogin();


        HashMap<String, String> user = session.getUserDetails();
        // Copied into LoginActivity's static field, which the header interceptor reads on each
        // request; with no stored token the method returns before showing the progress bar or
        // sending anything.
        LoginActivity.currentAccessToken = user.get("access_token");
        if(LoginActivity.currentAccessToken == null) {
            return;
        }

        okhttp3.OkHttpClient.Builder httpClient = new okhttp3.OkHttpClient.Builder();

        httpClient.addInterceptor(new ConnectivityInterceptor(getActivity()));
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Request request = chain.request();

                okhttp3.Request.Builder ongoing = request.newBuilder();
                // The value is sent as stored; saveToken stores it with the "bearer " prefix
                // already attached.
                ongoing.header("Authorization", LoginActivity.currentAccessToken);

                return chain.proceed(ongoing.build());
            }
        });

        okhttp3.OkHttpClient client = httpClient.build();


        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl( "https://www.portal.example/connectstudentapi/api/data/");
        retrofit.client(client);
        retrofit.addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        retrofit.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        NotificationsApi requestInterface = retrofit.build().create(NotificationsApi.class);

        // Hidden again by showNotifications, ignoreError, the connectivity branch of handleError,
        // or handleError once retries run out.
        getView().findViewById(R.id.progressbar_not).setVisibility(View.VISIBLE);

        mCompositeDisposable.add(
                requestInterface.getNotifications()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(notificationList -> showNotifications(notificationList), err -> handleError(err))
        );
    }

    /**
     * Set by loadNotifications and refreshLogin; saveToken reads user details from whichever
     * instance was set last.
     */
    SessionManager session;
    io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Hold the latest values from a token refresh response; refreshToken is also loaded from the
     * session before each refresh request.
     */
    String accessToken = null;
    String refreshToken = null;
    /**
     * Filled from ANDROID_ID by fetchDeviceId just before each refresh request.
     */
    private String deviceId;

    /**
     * Sends the stored username, refresh token and device id, plus two fixed strings, to
     * RefreshTokenApi on a client without the connectivity interceptor. Success goes to saveToken
     * and failure to ignoreError. An exception while preparing the request retries while the
     * incremented retryCount stays below 3: from 1, the first exception makes it 2 and retries,
     * and the next makes it 3 and stops.
     */
    private void refreshLogin() {
        try {
            if (canRetryLogin()) {
                fetchDeviceId();
                session = new SessionManager(getContext());
                HashMap<String, String> user = session.getUserDetails();
                String username = user.get("username");
                refreshToken = user.get("refresh_token");

                Retrofit.Builder refreshLoginRetrofit = new Retrofit.Builder();
                refreshLoginRetrofit.baseUrl("https://www.portal.example/connectstudentapi/");
                refreshLoginRetrofit.addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
                refreshLoginRetrofit.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

                RefreshTokenApi requestInterface = refreshLoginRetrofit.build().create(RefreshTokenApi.class);

                mCompositeDisposable.add(
                        requestInterface.refreshToken(username, refreshToken, deviceId, "password", "true")
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(token -> saveToken(token), err -> ignoreError(err))
                );
            } else {
                requestPhonePermission(1);
            }
        }
        catch (Exception e) {
            Log.d("Notification", "RefreshLogin Exception: "+e);
            if (++retryCount < 3) refreshLogin();
        }
    }

    private boolean canRetryLogin() {

        return true;
    }

    /**
     * Shared by handleError and refreshLogin; it counts for the whole life of the instance.
     */
    public int retryCount = 0;

    /**
     * Every error increments retryCount. Example: the first non-connectivity error gives attempt 1
     * and a refresh; if the reload fails again, attempt 2 refreshes once more; attempt 3 fails the
     * test, so the bar is hidden and the message is logged. A NoInternetException shows a snackbar
     * on the root view instead; if that throws, control falls through to the log line.
     */
    private void handleError(Throwable err) {
        int attempt = ++retryCount;
        String message;
        if(err instanceof NoInternetException) {
            message = "handleError: Something went wrong in Notification Fragment(1)";
            try {
                getView().findViewById(R.id.progressbar_not).setVisibility(View.INVISIBLE);
                Snackbar snackbar = Snackbar.make(getView(), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snackbar.show();
                return;
            }
            catch (Exception e)
            {}
        }
        else {
            if (attempt < 3) {
                refreshLogin();
                return;
            }
            message = "handleError: RefreshLogin Error after 2 retries.";
            getView().findViewById(R.id.progressbar_not).setVisibility(View.INVISIBLE);
        }
        Log.d("NotificationsFragment", message);
    }

    /**
     * A failed refresh is not retried and does not change retryCount.
     */
    private void ignoreError(Throwable err) {
        // A failed token refresh only hides the progress bar.
        getView().findViewById(R.id.progressbar_not).setVisibility(View.INVISIBLE);
    }

    ////////////////////////////////////////////////////////////
    /// for refresh token implementation
    ////////////////////////////////////////////////////////////
    private void saveToken(Token token) {
        // A null token throws here, and saveToken then returns without saving anything or
        // reloading.
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (Exception e) {
            return;
        }
        if (accessToken != null) {
            HashMap<String, String> user = session.getUserDetails();
            String username = user.get("username");
            // Keeps the session's username and prefixes the scheme; loadNotifications then reads
            // this value back into the header field and retries the request.
            session.createLoginSession(username, "bearer " + accessToken, refreshToken);
            loadNotifications();
        }
    }

    private void showNotifications(List<Notification> list) {
        // Filled in two passes: first the raw fields into the table, then the filtered rows into
        // Notification objects.
        notificationRows = new String[list.size()][5];

        for(int i = 0; i < list.size(); i++) {
            notificationRows[i][0] = list.get(i).getNotification_title();
            notificationRows[i][1] = list.get(i).getNotification_description();
            notificationRows[i][2] = list.get(i).getImage_link();
            notificationRows[i][3] = list.get(i).getRedirect_link();
            notificationRows[i][4] = list.get(i).getAdded_datetime();
        }
        // Only notices from the student's admission year onwards are shown.
        for(int i = 0; i <= list.size()-1 ; i++) {
            // Example: an added datetime starting "2019" gives "19" and 19; a username starting
            // "17" gives 17; since 19 >= 17, the notice is kept. Each datetime must begin with a
            // four-digit year and the username with two digits, or substring or Integer.valueOf
            // throws.
            String strMessageDate = notificationRows[i][4];
            Log.d("YearValue", "handleResponse: YEAR=" + strMessageDate);
            String strMessageDate2 = strMessageDate.substring(0, 4);
            String strMessageDate3 = strMessageDate2.substring(2, 4);
            int yearValue = Integer.valueOf(strMessageDate3);
            // Read on every pass; the literal is returned only when LoginPref has no username.
            SharedPreferences mP = getActivity().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
            String admnno = mP.getString("username", "17demo001");
            String admnno1 = admnno.substring(0, 2);
            int studentYear = Integer.valueOf(admnno1);
            if (yearValue >= studentYear) {
                Log.d("YearValue", "handleResponse: STUDENTYEAR = " + String.valueOf(studentYear) + " and  YEARVALUE = " + String.valueOf(yearValue) + "YEAR");
                Notification notification = new Notification();
                notification.setNotification_title(notificationRows[i][0]);
                notification.setNotification_description(notificationRows[i][1]);
                notification.setImage_link(notificationRows[i][2]);
                // The added datetime is used only for filtering and is not copied into the
                // Notification.
                notification.setRedirect_link(notificationRows[i][3]);

                notifications.add(notification);
            }
        }


        try {
            RecyclerView myRecyclerView = getView().findViewById(R.id.myRecycler_not);
            // A divider decoration is added every time this method runs on the same RecyclerView.
            myRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            myRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), notifications);
            myRecyclerView.setAdapter(notificationAdapter);
        } catch (Exception e) {

        }
        try {
            getView().findViewById(R.id.progressbar_not).setVisibility(View.INVISIBLE);
        }
        catch(NullPointerException e) {
            // Only a NullPointerException is caught here, for example when the view is already
            // gone.
            Log.d("Notification", "handleResponse: Null pointer Exception at progressbar");
        }
    }

    public void fetchDeviceId() {
        // ANDROID_ID is read from the activity's content resolver, so this needs an attached
        // activity.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Only code 1 requests anything; onRequestPermissionsResult matches the same request code 1.
     */
    private void requestPhonePermission(int code) {
        if (code == 1) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant retries refreshLogin. A denial shows a snackbar and asks again, so each further
        // denial prompts once more.
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                refreshLogin();
            } else {
                Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.rl_not), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG);
                snackbar.show();
                requestPhonePermission(1);
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Cancels pending notice and refresh requests so their callbacks never reach a destroyed
        // view, and leaves the container usable if the view is created again.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
