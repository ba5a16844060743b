/*
 * Loads the logged-in staff member's profile from a REST service with Retrofit and RxJava and
 * shows it as a self-contained HTML page in a WebView. onCreate calls loadProfile, which reads the
 * stored access token from SessionManager and attaches it to each request through an OkHttp
 * interceptor. handleProfileResponse treats the first list element as the personal record and the
 * rest as education rows, then renderProfile builds and loads the page. A failure that is not a
 * NoInternetException calls refreshLogin, which gets a new token, saves it and calls loadProfile
 * again; errorCount limits how often this happens. Results are observed on the main thread and
 * tracked in compositeDisposable, which onDestroy clears.
 */
package com.zendator.connect.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.StaffProfile;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.StaffProfileApi;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.SessionManager;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the logged-in staff member's profile, loaded from the staff API, as HTML in a WebView.
 */

public class StaffProfileActivity extends AppCompatActivity {
    /**
     * One row per returned list element with 23 columns, but only columns 0, 9, 10 and 11 of rows
     * from index 1 onward are filled; row 0 is left with null entries.
     */
    public String[][] profileRows;
    /**
     * Concatenated <tr> rows for the education table, built in handleProfileResponse and inserted
     * into the page by renderProfile.
     */
    public String educationRowsHtml;
    /**
     * Values copied from the first list element. Fields collName through otherData are later
     * turned from null into "" and have their right double quotes replaced; empName, designation,
     * department and empImage are inserted into the page unchanged.
     */
    private String collName;
    private String gender;
    private String maritalStatus;
    private String appointment;
    private String phone;
    private String email;
    private String professionalSummary;
    private String researchProfile;
    private String conferences;
    public String expertise;
    public String projects;
    public String publications;
    public String teachingExperience;
    public String otherData;
    public String empName;
    public String designation;
    public String department;
    public String empImage;
    /**
     * Reassigned by onCreate, loadProfile and refreshLogin, so the handlers use whichever instance
     * was created last.
     */
    SessionManager sessionManager;
    /**
     * Holds both the profile and token subscriptions so onDestroy can dispose any request that is
     * still pending.
     */
    io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Exchanges the stored refresh token for a new access token. It sends the username, the
     * refresh token, the Android ID and the literal strings "password" and "true" to
     * loginWithPassword. Success goes to handleTokenResponse, which saves the token and reloads
     * the profile; failure goes to handleRefreshError.
     */
    private void refreshLogin() {
        // Must run before the request is built so androidId is set when it is passed below.
        fetchAndroidId();
        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> userDetails = sessionManager.getUserDetails();
        String username = userDetails.get("username");
        refreshToken = userDetails.get("refresh_token");


        // This Retrofit instance has no custom OkHttp client, so the token request carries neither
        // the connectivity interceptor nor the Authorization header.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://www.university.example/connectstaffapi/");
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        LoginTokenApi service = retrofit.create(LoginTokenApi.class);

        // subscribeOn keeps the network call off the main thread; observeOn returns the result to
        // the main thread so the handlers can touch views and show toasts.
        compositeDisposable.add(service.loginWithPassword(username, refreshToken, androidId, "password", "true")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(token -> StaffProfileActivity.this.handleTokenResponse(token),
                        error -> StaffProfileActivity.this.handleRefreshError(error)));
    }
    /**
     * Only an error whose message contains "Unauthorized" is treated as an expired session and
     * logs the user out. String.valueOf turns a null message into "null", so contains does not
     * throw. Every path hides the spinner, and nothing is retried from here.
     */
    private void handleRefreshError(Throwable error) {
        Log.i("RefreshLogin", "handleError: " + error);
        if (String.valueOf(error.getMessage()).contains("Unauthorized")) {
            Log.d("StaffProfile", "handleRefreshError: " + error);
            Toast.makeText(StaffProfileActivity.this, "Session Expired", Toast.LENGTH_LONG).show();
            sessionManager.logout();

        }
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
    }

    /**
     * Counts profile load failures for this activity instance and is never reset here; recreate()
     * builds a new instance, so it starts again at 0.
     */
    public int errorCount = 0;

    /**
     * A NoInternetException shows a snackbar and stops without retrying. Any other error refreshes
     * the login while errorCount is below 3. For example, the first and second failures bring the
     * count to 1 and 2 and each call refreshLogin; the third brings it to 3, and the method just
     * hides the spinner. Connectivity failures also raise the count.
     */
    private void handleProfileError(Throwable error) {
        errorCount++;
        if (error instanceof NoInternetException) {
            // Exceptions from locating views or building the snackbar are only logged, so a
            // missing layout view cannot crash the error path.
            try {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(R.id.rl_not), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.d("StaffProfile", "handleError: " + "Something went wrong in Staff Profile Activity");
            }
        } else {
            if (errorCount < 3) {
                refreshLogin();
            } else {
                Log.d("StaffProfile", "handleError: " + "RefreshLogin Error after 2 retries.");
                findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * If reading the token throws, the method returns without touching the session. A non-null
     * access token is saved with a "bearer " prefix because loadProfile sends the stored value as
     * the Authorization header exactly as it is. After that the profile is requested again. A null
     * access token ends the flow here.
     */
    private void handleTokenResponse(Token response){
        try {
            accessToken = response.getAccess_token();
            refreshToken = response.getRefresh_token();
        }catch(Exception e){
            return;
        }
        if(accessToken != null) {
            sessionManager.createLoginSession(sessionManager.getUserDetails().get("username"), "bearer " + accessToken, refreshToken);
            loadProfile();
        }
    }

    /**
     * Element 0 supplies the personal and narrative fields; each later element adds one education
     * row. For a list of three, the header comes from element 0 and the table gets two rows, from
     * elements 1 and 2. An empty list skips all of this, so nothing is rendered and the spinner
     * stays visible.
     */
    private void handleProfileResponse(List<StaffProfile> staffProfileList) {
        profileRows = new String[staffProfileList.size()][23];
        if (profileRows.length != 0) {
            collName = staffProfileList.get(0).getCollName();
            gender = staffProfileList.get(0).getSex();
            maritalStatus = staffProfileList.get(0).getMarital();
            appointment = staffProfileList.get(0).getNatOfAppName();
            phone = staffProfileList.get(0).getPhone();
            email = staffProfileList.get(0).getEmail();
            professionalSummary = staffProfileList.get(0).getProfcareerhist();
            researchProfile = staffProfileList.get(0).getResearchprofile();
            conferences = staffProfileList.get(0).getPublishconfpro();
            expertise = staffProfileList.get(0).getExpertise();
            projects = staffProfileList.get(0).getProjects();
            publications = staffProfileList.get(0).getPublications();
            teachingExperience = staffProfileList.get(0).getTeach_exp();
            otherData = staffProfileList.get(0).getOtherData();
            empName = staffProfileList.get(0).getEmpname();
            designation = staffProfileList.get(0).getDesignation();
            department = staffProfileList.get(0).getDepartment();
            empImage = staffProfileList.get(0).getEmpimage();
            for (int i = 1; i < staffProfileList.size(); i++) {
                // Column 0 is filled but is not used in the generated HTML.
                profileRows[i][0] = (staffProfileList.get(i).getEmpid() == null) ? "" : staffProfileList.get(i).getEmpid();
                profileRows[i][9] = (staffProfileList.get(i).getDegree() == null) ? "" : staffProfileList.get(i).getDegree();
                profileRows[i][10] = (staffProfileList.get(i).getUniv_board() == null) ? "" : staffProfileList.get(i).getUniv_board();
                // The pass year is converted with String.valueOf rather than null-checked like the
                // degree and university columns.
                profileRows[i][11] = String.valueOf(staffProfileList.get(i).getPass_year());
            }
            // Null values become "" so the page does not print "null", and right double quotation
            // marks are replaced with their HTML entity. Apart from that, the text is inserted
            // into the page as it is, so any markup it contains is rendered as HTML.
            collName = (collName == null) ? "" : collName.replace("”", "&rdquo;");
            Log.d("StaffProfileData", "handleProfileResponse: " + collName + " " + gender);
            gender = (gender == null) ? "" : gender.replace("”", "&rdquo;");
            maritalStatus = (maritalStatus == null) ? "" : maritalStatus.replace("”", "&rdquo;");
            appointment = (appointment == null) ? "" : appointment.replace("”", "&rdquo;");
            phone = (phone == null) ? "" : phone.replace("”", "&rdquo;");
            Log.d("StaffProfileData", "handleProfileResponse: " + phone + " " + gender);
            email = (email == null) ? "" : email.replace("”", "&rdquo;");
            professionalSummary = (professionalSummary == null) ? "" : professionalSummary.replace("”", "&rdquo;");
            researchProfile = (researchProfile == null) ? "" : researchProfile.replace("”", "&rdquo;");
            conferences = (conferences == null) ? "" : conferences.replace("”", "&rdquo;");
            expertise = (expertise == null) ? "" : expertise.replace("”", "&rdquo;");
            projects = (projects == null) ? "" : projects.replace("”", "&rdquo;");
            publications = (publications == null) ? "" : publications.replace("”", "&rdquo;");
            teachingExperience = (teachingExperience == null) ? "" : teachingExperience.replace("”", "&rdquo;");
            otherData = (otherData == null) ? "" : otherData.replace("”", "&rdquo;");
            // Rows are appended in list order, so the table keeps the order the service returned.
            StringBuilder educationTemp = new StringBuilder();
            for (int i = 1; i < staffProfileList.size(); i++) {
                educationTemp.append("<tr>")
                        .append("<td>" + profileRows[i][9] + "</td>")
                        .append("<td>" + profileRows[i][10] + "</td>")
                        .append("<td>" + profileRows[i][11] + "</td>")
                        .append("</tr>");
            }
            educationRowsHtml = educationTemp.toString();
            renderProfile();
        }
    }
    /**
     * Builds the whole page by concatenating strings, with the profile values placed directly into
     * the markup. The image is embedded as a JPEG data URI, so empImage must already hold
     * Base64-encoded JPEG bytes. The page is Base64-encoded (without padding) before loadData, so
     * characters such as '#' and '%' in the content need no percent-encoding.
     */
    private void renderProfile() {
        WebView browser = findViewById(R.id.profileWebView);
        browser.loadData(Base64.encodeToString(("<!doctype html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "<title>Untitled Document</title>\n" +
                "</head>\n\n" +
                "<style>\n" +
                "\t\n" +
                "\ttable[style]{\n" +
                "\t\t\n" +
                "\t\twidth: 100% !important;\n" +
                "\t}\n\n" +
                "\t.profileContHdr {\n" +
                "    color: ##232F3E;\n" +
                "    font-size: 21px;\n" +
                "    /* background: #FEEABC; */\n" +
                "    font-variant: small-caps;\n" +
                "    text-transform: none;\n" +
                "    letter-spacing: 1.2px;\n" +
                "    font-weight: 400;\n\n" +
                "    height: 23px;\n" +
                "    padding-top: 3px;\n" +
                "}\n\n" +
                "\t.prof {\n    \n" +
                "    text-align: justify;\n" +
                "    word-wrap: break-word;\n    \n" +
                "}\n" +
                "\t.prof li {\n" +
                "    margin-left: -12px;\n" +
                "    line-height: 20px;\n" +
                "    margin-bottom: 10px;\n" +
                "}\n" +
                "\t</style>\n" +
                "<body style=\"font-family: Times New Roman\">\n" +
                "<div align=\"center\"><img src=\"data:image/jpeg;base64," + empImage + "\" style=\"text-align:center; max-height:204px; max-width:148px\" /><p><strong>" + empName + "</strong></p>\n" +
                "<p style=\"margin-top: -10px\">" + designation + "</p>\n" +
                "<p style=\"margin-top: -10px\">" + department + "</p>\n" +
                "<p style=\"margin-top: -10px\">" + collName + "</p>\n" +
                "<p style=\"margin-top: -10px\">Gender - " + gender + "</p>\n" +
                "<p style=\"margin-top: -10px\">Marital Status - " + maritalStatus + "</p>\n" +
                "<p style=\"margin-top: -10px\">Appointment - " + appointment + "</p>\n" +
                "<p style=\"margin-top: -10px\">Phone - " + phone + "</p>\n" +
                "<p style=\"margin-top: -10px\">Email - " + email + "</p>\n" +
                "</div><hr/>" +
                "<table width=\"100%\" class=\"tableProfile\">\n" +
                "<tbody><tr>\n" +
                "<td class=\"profileContHdr\"><strong>Educational Qualification </strong> </td>\n" +
                "</tr>\n\n" +
                "<tr><td> <table  style=\"box-shadow:0px 0px 8px #CCC; -moz-box-shadow:0px 0px 8px #CCC; -webkit-box-shadow:0px 0px 8px #CCC; \">\n" +
                "<tbody><tr bgcolor=\"#FFCC29\" style=\"font-weight:bold \" height=\"25\"><td >Degree</td><td >University/Board</td><td >Year</td></tr>\n" +
                educationRowsHtml +
                "</tbody></table></td></tr>\n" +
                "</tbody></table>\n" +
                "<br/>\n" +
                "\n\n\n" +
                "<div class=\"profileContHdr\"><strong>Expertise</strong></div>\n\n" +
                "<div class=\"prof\">" + expertise + "\n" +
                "</div>\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Professional Summary</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + professionalSummary + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Research Profile</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + researchProfile + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Projects</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + projects + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Publications</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + publications + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Conferences</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + conferences + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Teaching Experience</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + teachingExperience + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "<br/>\n" +
                "<div class=\"profileContHdr\"><strong>Other Relevant Information</strong></div>\n\n" +
                "<!--COPIED CONTENT STARTS-->\n" +
                "<div class=\"prof\">" + otherData + "</div>\n" +
                "<!--COPIED CONTENT FINISH-->\n" +
                "\n</body>\n" +
                "</html>").getBytes(), Base64.NO_PADDING), "text/html", "base64");
        // A hidden spinner tells the swipe-refresh handler that loading has finished and a reload
        // may start.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests stops their handlers from running against views of a
        // destroyed activity.
        compositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sets up the toolbar, redirects to login through SessionManager when needed, starts the first
     * load and wires pull-to-refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Staff Profile");
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.redirectToLogin();
        loadProfile();
        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeToRefresh);
        try {
            swipeRefresh.setColorSchemeResources(R.color.spinnerbacktint1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The runnable runs 10 ms later on the main thread. By then the immediate
                    // setRefreshing(false) below has normally cleared the refresh state. So a
                    // swipe recreates the activity, which reruns onCreate and reloads, only if the
                    // spinner is already hidden. A swipe during a load in progress does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBar progressBar = findViewById(R.id.progressbar);
                            if (progressBar.getVisibility() == View.INVISIBLE && !swipeRefresh.isRefreshing()) {
                                StaffProfileActivity.this.recreate();
                                swipeRefresh.setRefreshing(false);
                            }
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 10);
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            Log.d("StaffProfile", "Swipe Refresh: " + e);
        }
    }

    /**
     * Set by refreshLogin and handleTokenResponse; accessToken decides whether the new session is
     * saved.
     */
    String accessToken = null;
    String refreshToken = null;
    public String androidId;
    /**
     * Reads the device's ANDROID_ID, which refreshLogin sends with the token request.
     */
    public void fetchAndroidId() {
        androidId = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the stored access token and publishes it in StaffOtpLoginActivity.currentAccessToken
     * before building the client. With no stored token, no request is made and the spinner stays
     * visible. The connectivity interceptor is added before the header interceptor, so it runs
     * first for each request.
     */
    public void loadProfile() {
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.redirectToLogin();
        HashMap<String, String> loginDetail =
                sessionManager.getUserDetails();
        String storedAccessToken = loginDetail.get("access_token");
        StaffOtpLoginActivity.currentAccessToken = storedAccessToken;
        if (storedAccessToken != null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new ConnectivityInterceptor(StaffProfileActivity.this));

            // Adds the stored access token to every request
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder ongoing = chain.request().newBuilder();
                    // The header value is read from the static field each time a request is sent,
                    // not captured when the client was built. Tokens saved by handleTokenResponse
                    // already include the "bearer " prefix.
                    ongoing.header("Authorization", StaffOtpLoginActivity.currentAccessToken);
                    return chain.proceed(ongoing.build());
                }
            });

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // The data endpoints sit under a different base path from the token service used in
            // refreshLogin.
            retrofitBuilder.baseUrl("https://www.university.example/connectstaffapi/api/data/");
            retrofitBuilder.client(clientBuilder.build());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

            Retrofit retrofit = retrofitBuilder.build();
            StaffProfileApi service = retrofit.create(StaffProfileApi.class);

            compositeDisposable.add(service.getStaffProfiles()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(staffProfileList -> StaffProfileActivity.this.handleProfileResponse(staffProfileList),
                            error -> StaffProfileActivity.this.handleProfileError(error)));
        }
    }
}
