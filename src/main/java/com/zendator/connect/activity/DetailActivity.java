/*
 * Lets a user pick a month and year, then download that period's salary slip PDF through
 * DownloadService. A disclaimer must be accepted first, and write-storage permission must be held.
 * The download button starts disabled, and only the disclaimer's "I Agree" enables it.
 * slipClickHandler opens the picker until a year is set, then registers the receiver and checks
 * permission. Once permission is granted, prepareDownload resolves the username and calls
 * startDownload, which starts the service and greys out the button. The service reports through
 * the local "progress_update" broadcast. Once the broadcast says the download is complete, the
 * receiver hides the progress bar, shows a toast and unregisters itself.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.services.DownloadService;

import java.util.Calendar;
import java.util.HashMap;

import yearmonth.picker.YearMonthPickerDialog;
import yearmonth.picker.YearMonthPickerDialogFragment;

public class DetailActivity extends AppCompatActivity {

    /**
     * Taken from the "LoginPref" preferences, falling back to the session's username. It becomes
     * part of the downloaded file name.
     */
    String username;
    Toast toast;
    private String sessionUsername;

    /**
     * Both stay null until set: year by the picker, and month from selectedMonthIndex in
     * prepareDownload. slipClickHandler treats a null year as "nothing picked yet".
     */
    private String month;
    private String year;
    private static final int PERMISSION_REQUEST_CODE = 1;
    ProgressBar progressBar;
    SessionManager sessionManager;
    SharedPreferences loginPrefs;
    /**
     * Static, so all instances share it and it outlives the activity. The code here only ever sets
     * it to true.
     */
    public static boolean downloadComplete = false;
    int currentMonth;
    int currentYear;
    /**
     * The picker's 0-based month, where 0 is January; prepareDownload turns it into the 1-based
     * month string.
     */
    int selectedMonthIndex;

    /**
     * Registered through LocalBroadcastManager, so it only hears broadcasts sent through this
     * app's local manager.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("progress_update")) {
                boolean isDownload = intent.getBooleanExtra("downloadComplete", false);
                // Progress broadcasts without the completion flag are ignored; only a completed
                // download ends the wait.
                if (isDownload) {
                    downloadComplete = true;
                    progressBar.setVisibility(View.INVISIBLE);
                    if(toast!=null)
                        toast.cancel();
                    Toast.makeText(DetailActivity.this,"File download completed. Check [Downloads] Folder",Toast.LENGTH_SHORT).show();
                    Log.d("TOAST", "onReceive: TOAST DISPLAYED");

                    // Once unregistered, a later completion broadcast for the same download is not
                    // handled.
                    unregisterProgressReceiver();
                }
            }
        }
    };

    /**
     * Called both before a fresh registration and on destroy; LocalBroadcastManager returns
     * quietly for a receiver that is not registered.
     */
    private void unregisterProgressReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        Log.d("TOAST", "DetailActivity: Broadcastreceiver unregistered");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. The result decides between downloading now and
     * asking for permission.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void startDownload() {
        // Unregistering first removes the registration slipClickHandler already made. Without it,
        // the receiver would be registered twice and each broadcast handled twice.
        unregisterProgressReceiver();
        registerProgressReceiver();

        Intent intent = new Intent(this, DownloadService.class);

        // Bundle the values you want to pass to the service
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        // month must be a decimal string, which prepareDownload guarantees. Months below 10 get a
        // leading zero: year y with month "3" gives "^y03.pdf", and month "11" gives "^y11.pdf".
        int months = Integer.valueOf(month);
        if (months < 10) {
            intent.putExtra("filename", "C003-SP-" + username + "^" + year + "0" + month + ".pdf");
        } else {
            intent.putExtra("filename", "C003-SP-" + username + "^" + year+month + ".pdf");
        }
        startService(intent);

        // The button stays disabled and grey after a start, which blocks a second download from
        // this screen.
        Button btn = (Button)findViewById(R.id.downloadbtn);
        btn.setEnabled(false);
        btn.setBackgroundColor(getResources().getColor(R.color.heavydivider));
    }

    private void registerProgressReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter("progress_update"));
        Log.d("TOAST", "registerReceiver: Received");
    }

    /**
     * A request is made only for the single code this activity uses. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    private void prepareDownload() {
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.redirectToLogin();

        HashMap<String, String> user = sessionManager.getUserDetails();
        sessionUsername = user.get("username");

        progressBar = (ProgressBar) findViewById(R.id.progress);

        loginPrefs = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        // getString returns the session username when the "username" key is missing from these
        // preferences.
        username = (loginPrefs.getString("username", sessionUsername));

        Intent intent = new Intent(this, DownloadService.class);

        // Turns the 0-based index into a 1-based month, e.g. index 0 becomes "1" and 11 becomes
        // "12". It must run before startDownload, which reads month.
        month = String.valueOf(selectedMonthIndex+1);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("filename", "C003-SP-" + username + "^" + year + month + ".pdf");

        startDownload();

        // Shown only after the service has started; the receiver hides it again when the download
        // completes.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * With permission granted, the download is prepared at once. Otherwise the request's result
     * continues the flow in onRequestPermissionsResult.
     */
    public void checkPermissionAndDownload() {
        if (hasStoragePermission()) {
            prepareDownload();
        } else {
            requestStoragePermission(PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * setCancelable(false) keeps back and outside taps from dismissing the dialog, so the user
     * must press a button. That choice decides the download button's state. The layout's skip
     * checkbox is hidden, so this disclaimer offers no opt-out.
     */
    public void showDisclaimer(){
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.feedback_disclaimer, null);
        builder.setCancelable(false);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.skip);
        checkBox.setVisibility(View.GONE);
        builder.setView(view);
        builder.setTitle("Disclaimer");
        builder.setMessage(Html.fromHtml("The documents/ files downloaded from this app is for informational purpose only and shall not be considered final/ accurate/ up-to-date. <br/>\nThe content accessed/ downloaded from here is confidential and intended for the recipient only. <br/>It is strictly forbidden to share any part of this message with any third party, without a written consent of the person described in the document downloaded/ accessed."));

        // Agreeing only enables the button. Its colour is left unchanged because onCreate never
        // greys it.
        builder.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                Button downloadbtn = (Button)findViewById(R.id.downloadbtn);
                downloadbtn.setEnabled(true);
            }
        });
        // Disagreeing leaves the button disabled and grey. Nothing here shows the dialog again
        // until the activity is next created.
        builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Button downloadbtn = (Button)findViewById(R.id.downloadbtn);
                downloadbtn.setEnabled(false);
                downloadbtn.setBackgroundColor(getResources().getColor(R.color.heavydivider));
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Salary Info");

        progressBar = (ProgressBar)findViewById(R.id.progress);
        // The progress bar stays hidden until a download starts, and the month label until a month
        // is picked.
        progressBar.setVisibility(View.INVISIBLE);
        TextView msgtxt = (TextView)findViewById(R.id.textViewMonthYear);
        msgtxt.setVisibility(View.INVISIBLE);

        Button btn = (Button)findViewById(R.id.downloadbtn);
        btn.setEnabled(false);

        showDisclaimer();

    }

    @Override
    protected void onDestroy() {
        // Drops the receiver so a completion broadcast after destruction never reaches this
        // activity's views.
        unregisterProgressReceiver();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults means the request was interrupted, and it is handled like a
            // denial. On denial the snackbar appears and permission is asked for again, unless the
            // system would refuse it at once (denied for good), which would ask in an endless loop.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareDownload();
            } else {
                Snackbar
                        .make(findViewById(R.id.activitydetail),
                                "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG)
                        .show();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    requestStoragePermission(PERMISSION_REQUEST_CODE);
            }
        }
    }


    public void showCalendar(View v){
        // Opens the picker on the current month and year. Calendar.MONTH is 0-based, like the
        // picker's month index.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        YearMonthPickerDialogFragment dialogFragment = YearMonthPickerDialogFragment.newInstance(currentMonth,currentYear);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.PositiveButtonStyle);
        dialogFragment.show(getSupportFragmentManager(), null);

        // The listener fires only when the user confirms a choice.
        dialogFragment.setOnDateSetListener(new YearMonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month) {
                String textViewMonthYear;
                // Qualified with DetailActivity.this because the callback's year parameter shadows
                // the field.
                DetailActivity.this.year = String.valueOf(year);
                selectedMonthIndex = month;
                String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
                TextView mnthyrtxt = (TextView)findViewById(R.id.textViewMonthYear);
                // The index picks the label directly, e.g. month 6 gives "July - " followed by the
                // year. The picker therefore has to deliver a value from 0 to 11.
                textViewMonthYear = months[month]+" - "+DetailActivity.this.year;
                mnthyrtxt.setVisibility(View.VISIBLE);
                mnthyrtxt.setText(textViewMonthYear);
            }
        });

    }

    public void slipClickHandler(View v){
        // The slip is named by the chosen month and year, so without them the picker opens first.
        if (year == null) {
            showCalendar(v);
            return;
        }
        // Registered before the permission check. startDownload later unregisters and registers it
        // again, so it ends up registered once.
        registerProgressReceiver();
        // Either way, prepareDownload runs either now or after the permission request is granted.
        if (hasStoragePermission()) {
            checkPermissionAndDownload();
        } else {
            requestStoragePermission(PERMISSION_REQUEST_CODE);
        }
    }

}
