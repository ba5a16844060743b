/*
 * Each press of the reset button copies the three fields into the shared PasswordReset, builds a
 * Retrofit client over OkHttp with a ConnectivityInterceptor, and calls ResetPasswordApi. The
 * progress bar is shown before the call. The answer comes back on the main thread to
 * handleResponse, and any error goes to handleError; both hide the bar again before showing a
 * dialog or Snackbar.
 */
package com.zendator.connect.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.zendator.connect.R;
import com.zendator.connect.models.PasswordReset;
import com.zendator.connect.other.DialogHelper;
import com.zendator.connect.other.ResetPasswordApi;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Resets a student's password: sends the PID no., date of birth and new password, and reports the
 * server's true/false answer in a dialog. Opened from LoginActivity's reset link.
 */
public class ResetPassActivity extends AppCompatActivity {

    /**
     * One helper, one model and one disposable set serve the whole activity; every press
     * overwrites the same PasswordReset and adds another subscription to disposables.
     */
    DialogHelper dialogHelper = new DialogHelper();
    PasswordReset passwordReset = new PasswordReset();
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);
        ProgressBar pb = findViewById(R.id.progressbar);
        // The bar starts hidden and is visible only while a request is pending.
        pb.setVisibility(View.INVISIBLE);

        Button btnReset = findViewById(R.id.btnResetPassword);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtPidno = findViewById(R.id.txtPidno);
                EditText txtDob = findViewById(R.id.txtDob);
                EditText txtPassword = findViewById(R.id.txtNewPassword);
                // PID no. and date of birth are trimmed, but the password is sent exactly as
                // typed, spaces included.
                passwordReset.setPidno(txtPidno.getText().toString().trim());
                passwordReset.setDob(txtDob.getText().toString().trim());
                passwordReset.setPassword(txtPassword.getText().toString());

                // A fresh client and Retrofit instance are built on every press, each with the
                // activity as the interceptor's context.
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ConnectivityInterceptor(ResetPassActivity.this)).build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://www.campus-api.example/connectstudentapi/api/data/")
                        .client(client)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                ResetPasswordApi api = retrofit.create(ResetPasswordApi.class);

                pb.setVisibility(View.VISIBLE);
                // subscribeOn puts the network call on the io scheduler wherever it stands in the
                // chain, and observeOn brings results to the main thread, where the handlers touch
                // views.
                disposables.add(api.resetPassword(passwordReset.getPidno(), passwordReset.getDob(), passwordReset.getPassword())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleResponse, this::handleError));
            }

            private void handleResponse(Boolean done) {
                pb.setVisibility(View.INVISIBLE);
                passwordReset.setDone(done);
                // Only a true answer counts as success; false is reported as a wrong PID No. or
                // date of birth.
                if (Boolean.TRUE.equals(passwordReset.getDone())) {
                    dialogHelper.show(ResetPassActivity.this, "Password Reset", "Your password has been reset. Please login with the new password.", true);
                } else {
                    dialogHelper.show(ResetPassActivity.this, "Reset failed...", "PID No./Date of Birth is incorrect", false);
                }
            }

            private void handleError(Throwable e) {
                pb.setVisibility(View.INVISIBLE);
                // A NoInternetException, which ConnectivityInterceptor throws when no network is
                // active, gets a Snackbar; every other failure gets the generic retry dialog.
                if (e instanceof NoInternetException) {
                    Snackbar.make(findViewById(R.id.resetpasslayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
                } else {
                    dialogHelper.show(ResetPassActivity.this, "Reset failed...", "Password reset attempt failed, please try again.", false);
                }
            }
        });
    }
}
