/*
 * Runs the first step of staff sign-in. It cleans and checks the employee id and mobile number
 * typed in, then asks the server through MobileVerifyApi whether that pair is verified. A verified
 * number with a phone number starts StaffOtpLoginActivity in a fresh task, with "mobile" and
 * "empid" extras. A reply that is not verified and has no error message brings up a mismatch
 * dialog. Request failures go to onLoadError, which shows the server's "Message" from an HTTP
 * error body or a connection message.
 */
package com.zendator.connect.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.models.StaffMobileDetails;
import com.zendator.connect.other.MobileVerifyApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import org.json.JSONObject;

public class StaffPreLoginActivity extends AppCompatActivity {

    CompositeDisposable disposables = new CompositeDisposable();

    private void onMobileDetailsLoaded(StaffMobileDetails mobile) {
        final ProgressBar bar1 = findViewById(R.id.progressbar);
        bar1.setVisibility(View.INVISIBLE);

        // Both conditions must hold to move on; a verified reply without a phone number leaves the
        // user on this screen with no message.
        if ((mobile.phone_number != null) && (mobile.phone_verified)) {
            Intent intent = new Intent(this, StaffOtpLoginActivity.class);
            intent.putExtra("mobile", mobile.phone_number);
            intent.putExtra("empid", mobile.empid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        }
        // An unverified reply that carries an error message shows nothing here.
        if (!(mobile.phone_verified) && (mobile.getErrorMsg() == null)) {
            new AlertDialog.Builder(this)
                    .setTitle("Mobile Number/ Employee ID Mismatch")
                    .setMessage("If you are sure that you are entering the correct Mobile Number/ Employee ID," +
                            " please contact Web Administrator to get your current phone number verified/ updated.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The OK button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_delete)
                    .show();
        }
    }

    private void onLoadError(Throwable throwable) {
        ProgressBar bar1 = findViewById(R.id.progressbar);
        bar1.setVisibility(View.INVISIBLE);
        // The error body is read once with string(), and its "Message" field is shown. If the body
        // is not JSON or lacks that key, the exception is logged and the raw body text is shown
        // instead. For example, a body of {"Message":"Invalid ID"} shows "Invalid ID".
        if (throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException) {
            com.jakewharton.retrofit2.adapter.rxjava2.HttpException error = (com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable;

            String jsonError = null;
            ResponseBody err = error.response().errorBody();
            try {
                jsonError = err.string();
                if (jsonError != null) {
                    JSONObject obj = new JSONObject(jsonError);
                    jsonError = obj.getString("Message");
                }

            } catch (Exception e) {
                Log.d("StaffPrelogin", "onError: Error in staffprelogin- " + e.toString());
            }
            Snackbar.make(findViewById(R.id.lin_prelogin), jsonError, Snackbar.LENGTH_LONG).show();
        }
        // An HttpException has already been handled above, so the else-if below skips it and only
        // other failures get the connection message.
        if (throwable instanceof app.network.NoInternetException) {
            try {
                Snackbar.make(findViewById(R.id.lin_prelogin), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.d("StaffPrelogin", "handleError: Something went wrong in Staff prelogin Activity" + throwable.getLocalizedMessage());

            }
        }
        // Any other failure, such as a timeout, gets the connection message too.
        else if (!(throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException)) {
            Snackbar.make(findViewById(R.id.lin_prelogin), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
        }
    }

    protected void loadStaffDetails(int empid, String mobileNumber) {

        // Retrofit requires a base URL that ends in "/", which this one does.
        final String baseurl = "https://www.staffportal.example/connectstaffapi/api/data/";

        app.network.ConnectivityInterceptor connectivityInterceptor = new app.network.ConnectivityInterceptor(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(connectivityInterceptor);
        OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseurl);
        retrofitBuilder.client(client);
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();
        MobileVerifyApi service = retrofit.create(MobileVerifyApi.class);
        ProgressBar bar1 = findViewById(R.id.progressbar);
        bar1.setVisibility(View.VISIBLE);
        // Work runs on the io scheduler and results arrive on the main thread. Method references
        // send success to onMobileDetailsLoaded and errors to onLoadError, and both hide the
        // progress bar.
        disposables.add(service.verifyMobile(empid, mobileNumber).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(this::onMobileDetailsLoaded, this::onLoadError));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_pre_login);

        ProgressBar progressBar = findViewById(R.id.progressbar);
        // The bar starts GONE, becomes VISIBLE when a request starts, and is set INVISIBLE once a
        // result arrives.
        progressBar.setVisibility(View.GONE);

        Button proceedButton = findViewById(R.id.btnProceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText empIdText = findViewById(R.id.txtUsername);
                EditText mobileText = findViewById(R.id.txtMobile);
                int empid;
                try {
                    // All whitespace is removed before parsing, so "12 34" becomes 1234. Empty
                    // input, letters or a value beyond the int range throw NumberFormatException,
                    // which shows a snackbar and sends no request.
                    empid = Integer.parseInt(empIdText.getText().toString().replaceAll("\\s+", ""));
                } catch (NumberFormatException e) {
                    Snackbar.make(findViewById(R.id.lin_prelogin), "Please enter a valid Employee ID", Snackbar.LENGTH_LONG).show();
                    return;
                }
                String mobile = mobileText.getText().toString().replaceAll("\\s+", "");
                // Only the length is checked after whitespace is removed, so "98765 43210" passes
                // with 10 characters; the characters are not checked to be digits.
                if (mobile.length() < 10) {
                    Snackbar.make(findViewById(R.id.lin_prelogin), "Please enter a valid Mobile Number", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // getCurrentFocus can return null when no view has focus; the exception is
                // swallowed so that hiding the keyboard never stops the request from being sent.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                loadStaffDetails(empid, mobile);
            }
        });
    }
}
