/*
 * Loads a list of results from a web API and shows them grouped by semester in a RecyclerView. On
 * view creation and on every resume, loadResults builds a Retrofit client and fetches the list off
 * the main thread. That client uses two OkHttp interceptors: one checks connectivity and the other
 * adds the stored access token as the Authorization header. handleResults turns the rows into one
 * expandable section per semester. Any failure other than NoInternetException calls refreshLogin,
 * which swaps the stored refresh token for new tokens, saves them through SessionManager and runs
 * loadResults again. Both kinds of subscription go into one CompositeDisposable, which is cleared
 * in onDestroyView.
 */
package com.zendator.connect.fragment;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SubjectAdapter;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.activity.LoginActivity;
import com.zendator.connect.activity.MainActivity;
import com.zendator.connect.models.Result;
import com.zendator.connect.models.SemesterResultData;
import com.zendator.connect.models.SubjectResult;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.AuthenticateApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;

import okhttp3.Interceptor;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in the lifecycle methods below.
     */
    public ResultFragment() {

    }

    /**
     * Rebuilt from scratch on each successful load, one entry per semester, and handed to a new
     * SubjectAdapter.
     */
    private List<SemesterResultData> semesterResults;
    private SubjectAdapter adapter;
    /**
     * Counts results loads in a row that failed for a reason other than connectivity;
     * handleResults sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Holds both the token-refresh and the results subscriptions, so clearing it in onDestroyView
     * stops both kinds of callback.
     */
    io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Reads username and refresh_token from the session, then posts them with the device id and
     * the fixed values "password" and "true" to RefreshTokenApi; any exception while building the
     * call is only logged.
     */
    private void refreshLogin()
    {
        try {
            if(canRefreshLogin()){
                // Must run before the request is built so deviceId holds the current ANDROID_ID;
                // if it fails, deviceId keeps its earlier value.
                fetchDeviceId();
                // Stored in the field, not a local, because handleRefreshToken later reads session
                // to save the new tokens.
                session = new SessionManager(getContext());
                HashMap<String, String> user = session.getUserDetails();
                String uname = user.get("username");
                refreshToken = user.get("refresh_token");

                // subscribeOn puts the network call on the io scheduler wherever it sits in the
                // chain, and observeOn delivers the token or the error on the main thread.
                mCompositeDisposable.add(new Retrofit.Builder()
                        .baseUrl("https://www.zendator.org/connectstudentapi/")
                        .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                        .build()
                        .create(RefreshTokenApi.class)
                        .refreshToken(uname, refreshToken,deviceId,"password","true")
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(this::handleRefreshToken,this::handleRefreshError));
            }
            else{
                // Asks for READ_PHONE_STATE with request code 1; onRequestPermissionsResult calls
                // refreshLogin again when it is granted.
                requestPermission(1);
            }
        }
        catch (Exception e)
        {
            Log.d("ResultFragment","RefreshLogin: Exception:"+e);
        }

    }
    /**
     * Returns true unconditionally; refreshLogin branches on it to choose between refreshing and
     * asking for a permission.
     */
    private boolean canRefreshLogin() {
        return true;
    }

    /**
     * A NoInternetException only hides the progress bar and shows a message. Any other failure
     * calls refreshLogin, twice in a row at most, which reloads the results once a new token arrives.
     */
    private void handleError(Throwable e) {
        if(e instanceof NoInternetException)
        {
            try {
                // getView() is null once the view is destroyed; in that case the catch skips
                // hiding the spinner and only tries the message.
                getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                Snackbar.make(getView(), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            }
            catch (Exception e1) {
                Snackbar.make(getView(), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            }
        }
        else {
            // Pre-increment: failures one and two raise retryCount to 1 and 2 and each start a
            // refresh, the third reaches 3 and starts none until a successful load resets it.
            if (++retryCount < 3) refreshLogin();
            try {
                getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            }catch (NullPointerException e1){
                Log.d("ResultFragment","handleError: Null Pointer Exception Caught");
            }
        }
    }
    /**
     * Only logs; handleError has already hidden the spinner, so a failed refresh leaves the screen
     * without a new load.
     */
    private void handleRefreshError(Throwable e)
    {
        Log.i("RefreshLogin","handleError: "+e);
    }
    /**
     * Keeps both tokens in fields; if reading them from the response throws, it returns without
     * touching the session.
     */
    private void handleRefreshToken(Token token) {

        try {
            accessToken = token.getAccess_token();
            refreshToken =  token.getRefresh_token();
        }catch (Exception e){
            return;
        }

        // With a non-null access token it saves the username, the token prefixed with "bearer "
        // (so abc becomes "bearer abc") and the refresh token, then reloads results.
        if (accessToken != null) {
            String uname = (String) session.getUserDetails().get("username");
            session.createLoginSession( uname,"bearer "+accessToken,refreshToken);
            loadResults();
        }
    }
    /**
     * Written by handleRefreshToken and, for refreshToken, also by refreshLogin from the session.
     */
    String accessToken = null;
    String refreshToken = null;
    /**
     * Resets retryCount first, so later failures start counting from zero again.
     */
    private void handleResults(List<Result> movies) {
        /*
        * Each result row is copied into a table:
        * [sub_code, sub_name, grade, sem, sgpa, cgpa]
        * then the subjects are grouped per semester, up to the highest semester found.
        * */

        retryCount = 0;
        int l = movies.size();
        int j;
        // One row per result; only columns 0 to 5 are filled.
        String[][] result = new String[l][8];
        // Unused slots stay 0, so they never exceed a real semester number in the maximum search
        // below.
        int[] sem = new int[200];
        for (int i = 0; i < movies.size(); i++) {
            result[i][0] = movies.get(i).getSub_code();
            result[i][1] = movies.get(i).getSub_name();
            result[i][2] = movies.get(i).getGrade();
            result[i][3] = movies.get(i).getSem();
            sem[i]=Integer.valueOf(result[i][3]);
            result[i][4] = movies.get(i).getSgpa();
            result[i][5] = movies.get(i).getCgpa();

        }
        // Example: rows with sem 1, 1, 2 and 3 give max_sem 3; an empty list leaves every slot 0,
        // so max_sem is 0 and no sections are built.
        int max_sem = sem[0];
        for (j = 1; j < 200; j++)
            if (sem[j] > max_sem) max_sem = sem[j];
        semesterResults = new ArrayList<>(15);
        int i = 0;
        int current_sem = 1;


        List<SubjectResult> elements;
        boolean arrear;

        // Pass i builds the section for semester i+1. A semester with no rows still gets a
        // section, holding only the SGPA and CGPA rows with empty values.
        while (i < max_sem) {
            elements = new ArrayList<>(4);
            arrear = false;
            sgpa = "";
            cgpa = "";
            for (j = 0; j < movies.size(); j++) {
                // Compares the row's sem text with i+1 as text, so "2" matches on the pass where i
                // is 1.
                if (result[j][3].equals(String.valueOf(i + 1))) {
                    elements.add(new SubjectResult(result[j][0], result[j][1], result[j][2], result[j][3]));
                    // arrear is not reset within the semester, and the matching row itself writes
                    // "??". So a single grade equal to "Feedback? ", trailing space included,
                    // makes the section show "??" whatever the row order.
                    if (result[j][2].equals("Feedback? ")) {
                        Log.d("results", "handleResponse: Result  " + result[j][2]);
                        arrear = true;
                    }

                    // Without such a grade, the section shows the SGPA and CGPA of the last
                    // matching row.
                    if (!arrear) {
                        sgpa = result[j][4];
                        cgpa = result[j][5];
                    } else {
                        sgpa = "??";
                        cgpa = "??";
                    }
                }
            }
            // The totals go in the grade column with blank code, name and sem, so they appear as
            // the last two rows of the section.
            elements.add(new SubjectResult("", "", "SGPA:  " + sgpa, ""));
            elements.add(new SubjectResult("", "", "CGPA:  " + cgpa, ""));
            // current_sem always equals i+1, giving headers "Semester 1" to "Semester max_sem".
            semesterResults.add(new SemesterResultData("Semester " + current_sem, elements));
            current_sem++;
            i++;
        }

        // If the view is already gone, getView() throws here and the method returns before
        // touching the spinner.
        try {
            recyclerView = getView().findViewById(R.id.recycler_view);
            adapter = new SubjectAdapter(semesterResults);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }catch(NullPointerException ignored){
            return;
        }

        // The spinner is hidden only after the adapter is attached.
        getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);

    }

    /**
     * Set in refreshLogin and read in handleRefreshToken; loadResults uses its own local
     * SessionManager.
     */
    public SessionManager session;
    /**
     * Only request code 1 asks for anything; the request goes through the host activity.
     */
    private void requestPermission(int requestCode) {
        if (requestCode == 1)
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_PHONE_STATE"}, 1);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults, as when the dialog is dismissed, is treated like a denial and
            // the request is shown again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                // The user pressed "allow".
                refreshLogin();
            else {
                // The user pressed "don't allow".
                Snackbar.make(getView().findViewById(R.id.movielayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
                requestPermission(1);
            }
        }
    }


    /**
     * onViewCreated also calls loadResults, so when a fragment is first shown both methods start a
     * request.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Starts a results request every time this runs, separately from the one started in onViewCreated.
        loadResults();
        // Commits a transaction with no operations; commitAllowingStateLoss avoids the exception a
        // normal commit throws after the state is saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .commitAllowingStateLoss();

    }

    /**
     * Reads ANDROID_ID from Settings.Secure; if the fragment has no activity, the exception is
     * logged and deviceId is left as it was.
     */
    public void fetchDeviceId()
    {
        try {
            deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        }
        catch (Exception e)
        {
            Log.d("ResultFragment","getDeviceId: "+e);
        }
    }
    public String deviceId;

    /**
     * Reads the access token again on each call, so a token saved by handleRefreshToken is used by
     * the next load.
     */
    public void loadResults(){


        SessionManager session = new SessionManager(getContext());
        session.redirectToLogin();
        // The header interceptor reads this static field on every request rather than a value
        // captured now.
        LoginActivity.currentAccessToken = (String) session.getUserDetails().get("access_token");
        okhttp3.OkHttpClient.Builder okhttpBuilder = new okhttp3.OkHttpClient.Builder();
        // Interceptors run in the order added, so the connectivity check runs before the
        // Authorization header is set; handleError treats NoInternetException apart from other
        // failures.
        okhttpBuilder.addInterceptor(new ConnectivityInterceptor(getActivity()));
        okhttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Request.Builder newRequest;
                newRequest = chain.request().newBuilder();

                // header() replaces any existing Authorization value instead of adding a second
                // one.
                newRequest.header("Authorization", LoginActivity.currentAccessToken );


                return chain.proceed(newRequest.build());

            }
        });

        AuthenticateApi requestApi = new Retrofit.Builder()
                .baseUrl("https://www.zendator.org/connectstudentapi/api/data/")
                .client(okhttpBuilder.build())
                .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(AuthenticateApi.class);

        // Needs a live view; onViewCreated wraps this call in a NullPointerException catch.
        getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        // The list arrives in handleResults and any error in handleError, both on the main thread.
        mCompositeDisposable.add(requestApi
                .getResults()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        this::handleResults,
                        this::handleError
                ));
    }


    /**
     * Sets up pull-to-refresh, then starts the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("checkPos","Was here ");
        // Looked up in the activity's layout, not in this fragment's view; a missing view makes
        // the calls below throw, which the catch logs.
        final SwipeRefreshLayout swipeRefresh =getActivity().findViewById(R.id.swipeToRefresh_result);
        try {
            swipeRefresh.setColorSchemeResources(R.color.spinnerbacktint1);

            // Setup refresh listener which reloads this fragment
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Runs 10 ms later on the main thread. It marks menu item 2 as checked, sets
                    // MainActivity's static tab and tag, and puts a new ResultFragment in
                    // movielayout with a fade. It then stops the refresh spinner.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // load Result
                            SpannableString s = new SpannableString("Results");
                            // The span from 0 to 7 covers all seven letters of "Results".
                            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((NavigationView) getActivity().findViewById(R.id.nav_view)).getMenu().getItem(2).setChecked(true);
                            MainActivity.selectedTab = 2;
                            MainActivity.currentTag = "movies";
                            Fragment fragment = new ResultFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            fragmentTransaction.replace(R.id.movielayout, fragment);
                            fragmentTransaction.commit();
                            Log.d("checkPos1", "Was here ");
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 10);
                }
            });
        }catch (Exception e)
        {
            Log.d("ResultFragment","Null POinter Swipe Refresh: "+e);
        }
        // Starts the first load for this view; onResume starts another.
        try {
            loadResults();
        }
        catch (NullPointerException e)
        {
            Log.d("ResultFragment","View created Swipe Refresh: "+e);
        }
    }

    /**
     * Working values for the semester being built, reset to "" at the start of each section.
     */
    String sgpa;
    String cgpa;

    @Override
    public void onDestroyView() {
        // clear() disposes the pending requests but keeps the container usable, so loads started
        // after the view is recreated can still be added.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }

    /**
     * Any exception from removeAllViews, for example a null container, is ignored before
     * inflating.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {container.removeAllViews();}catch (Exception e){}
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View myFragmentView =  inflater.inflate(R.layout.fragment_movies, container, false);
        return  myFragmentView;
    }
}
