/*
 * Lists a staff member's documents as cards and deletes one after a YES in a confirm dialog.
 * deleteDocument sends the stored access token as the Authorization header. A 200 reply shows a
 * toast and recreates the hosting activity. An error from the call, other than
 * NoInternetException, leads to relogin. On success, relogin saves the new tokens and calls
 * deleteDocument again with the view and argument kept in rootView and docUrl. retryCount, reset
 * on each confirmation, bounds this loop.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;
import app.viewholder.ActiveCardHolder;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.R;
import com.zendator.connect.activity.DocManageActivity;
import com.zendator.connect.models.Token;
import com.zendator.connect.models.staff_doc_details;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.OnDocItemClickListener;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.StaffDocDeleteApi;
import com.zendator.connect.other.StaffDocFilter;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class StaffDocAdapter extends RecyclerView.Adapter<ActiveCardHolder> implements Filterable{
    public ArrayList<staff_doc_details> docs;
    public ArrayList<staff_doc_details> allDocs;
    SessionManager session;
    /**
     * Counts failed delete calls since the last confirmation. onRefreshError relogs only while the
     * count is below 3, so one confirmation makes at most three delete calls: fail gives 1 and
     * relogin, fail gives 2 and relogin, fail gives 3 and the chain stops with a log line.
     */
    private int retryCount = 0;
    String accessToken = null;
    String refreshToken = null;
    Context context;
    public String deviceId;
    DocManageActivity activity;
    StaffDocFilter filter;
    /**
     * Together with rootView, these hold the delete in progress so the retry after a token refresh
     * can repeat it. A second delete started before the first finishes overwrites them.
     */
    String authHeader, docUrl;
    View rootView;

    public StaffDocAdapter(Context ctxt, ArrayList<staff_doc_details> documents, DocManageActivity act) {
        context = ctxt;
        docs = documents;
        allDocs = documents;
        activity = act;
    }

    /**
     * Requests a new token pair using the stored username, the refresh token and this device's id.
     * Success saves the tokens and repeats the pending delete. Failure of this request shows "Error." and is
     * logged, so retryCount does not move on this path.
     */
    private void relogin() {
        loadDeviceId();
        session = new SessionManager(context.getApplicationContext());
        HashMap<String,String> user = session.getUserDetails();
        String userName = user.get("username");
        // The refresh token read here goes in the second argument of loginWithPassword, next to
        // the fixed strings "password" and "true".
        refreshToken = user.get("refresh_token");

        io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.campus.example/connectstaffapi/")
                .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        LoginTokenApi api = retrofit.create(LoginTokenApi.class);

        // Results arrive on the main thread, where onTokenRefreshed touches the session and then
        // starts the repeated delete.
        mCompositeDisposable.add(api.loginWithPassword(userName, refreshToken, deviceId, "password", "true")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onTokenRefreshed, this::logRefreshError));
    }

    private void onRefreshError(Throwable e) {
        // The count rises for every error, NoInternetException included, before a branch is
        // chosen.
        retryCount++;
        if(e instanceof NoInternetException) {
            try {
                // Without a network the chain stops here. The progress bar in rootView is hidden
                // and a snackbar is shown on docmanagelayout. A missing view makes findViewById
                // return null, which lands in the catch and is only logged.
                ProgressBar mProgress = rootView.findViewById(R.id.progressbar);
                mProgress.setVisibility(View.INVISIBLE);
                Snackbar snack = Snackbar.make(rootView.findViewById(R.id.docmanagelayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG);
                snack.show();
                return;
            } catch(java.lang.Exception ex) {
                Log.d("NotificationsFragment", "handleError: Something went wrong in Notification Fragment(1)");
            }
        } else if(retryCount < 3) {
            relogin();
            return;
        } else Log.d("NotificationsFragment", "handleError: RefreshLogin Error after 2 retries.");
    }

    private void logRefreshError(Throwable e) {
        Log.i("RefreshLogin", "handleError: " + e);
        Toast.makeText(context, "Error.", Toast.LENGTH_LONG).show();
    }

    private void onTokenRefreshed(Token token) {
        // A null token makes the getters throw, and the catch returns without saving or retrying.
        try {
            accessToken = token.getAccess_token();
            refreshToken = token.getRefresh_token();
        } catch (java.lang.Exception exp) {
            return;
        }
        // With a null access token nothing is saved and the delete is not repeated, which ends the
        // chain.
        if(accessToken != null) {
            HashMap<String,String> user = session.getUserDetails();
            String userName = user.get("username");
            // The access token is saved with a "bearer " prefix, and then the pending delete is
            // repeated with the kept rootView and docUrl. session here is the instance relogin
            // created just before, so this path needs relogin to have run.
            session.createLoginSession(userName,  "bearer "+accessToken, refreshToken);

            //retry deleting the document
            deleteDocument(rootView, docUrl);
        }
    }

    private void onDeleteResponse(retrofit2.Response<ResponseBody> response) {
        // Only the status code is used, and the body is ignored. HTTP error statuses arrive here
        // as responses rather than through the error callback, so any code other than 200 ends
        // with an "Error." toast and no relogin.
        int statusCode = response.code();

        try {
            if(statusCode == 200) {
                Toast.makeText(context, "File Deleted.", Toast.LENGTH_LONG).show();
                // The adapter's own lists are left unchanged; the activity is recreated instead.
                // If activity is null, the NullPointerException is caught and printed.
                activity.recreate();
            } else {
                Toast.makeText(context, "Error.", Toast.LENGTH_LONG).show();
            }
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // The progress bar is hidden for both outcomes, and the catch covers a rootView that
            // lacks it.
            rootView.findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        } catch(java.lang.NullPointerException nullE) {
            Log.d("Notification", "handleResponse: Null pointer Exception at progressbar");
        }
    }

    public void loadDeviceId() {
        // ANDROID_ID from Settings.Secure, sent along with the login request.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onBindViewHolder(ActiveCardHolder holder, int position) {
        holder.fileName.setText(docs.get(position).getFilename());
        holder.autId.setText(docs.get(position).getAut_id());
        holder.batchCode.setText(docs.get(position).getBatch());
        holder.downloadCode.setText(docs.get(position).getDownloadCode());
    }

    @Override
    public ActiveCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doc_manage_cardrow, null);
        ActiveCardHolder holder = new ActiveCardHolder(view);
        //click listener: confirm, then delete the document
        holder.setListener(new OnDocItemClickListener() {
            @Override
            public void onItemSelected(View view, int position, String name, String autId, String batchCode, String downloadCode) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                mBuilder.setTitle("Confirm");
                mBuilder.setMessage("Are you sure?");
                mBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each confirmation starts a fresh retry budget.
                        retryCount = 0;
                        // autId is passed as the url argument of the delete call.
                        deleteDocument(view, autId);
                        dialogInterface.dismiss();
                    }
                });
                mBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        return holder;
    }

    //delete selected document
    public void deleteDocument(View rv, String url) {
        // Kept in fields so onTokenRefreshed can repeat this same call after a refresh.
        rootView = rv;
        docUrl = url;

        session = new SessionManager(context);
        // redirectToLogin and the token read run on the caller's thread, before any network work.
        session.redirectToLogin();
        HashMap<String,String> user = session.getUserDetails();
        authHeader = user.get("access_token");
        // With no stored access token no request is made, and the progress bar is not touched
        // here.
        if(authHeader != null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new ConnectivityInterceptor(context));
            // OkHttp runs application interceptors in the order added, so the connectivity check
            // comes first. This one reads the authHeader field when each request goes out and
            // sends it unchanged as the Authorization value.
            builder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.header("Authorization", authHeader);
                    return chain.proceed(requestBuilder.build());
                }
            });

            io.reactivex.disposables.CompositeDisposable mCompositeDisposable = new io.reactivex.disposables.CompositeDisposable();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.campus.example/connectstaffapi/api/data/")
                    .client(builder.build())
                    .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();

            StaffDocDeleteApi api = retrofit.create(StaffDocDeleteApi.class);

            // A new client, Retrofit and CompositeDisposable are built on every call. The request
            // runs on the io scheduler and reports on the main thread: any Response goes to
            // onDeleteResponse, and a thrown error goes to onRefreshError.
            mCompositeDisposable.add(api.deleteFileData(url)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(response -> onDeleteResponse(response), error -> onRefreshError(error)));

        }
    }

    @Override
    public int getItemCount() {
        return docs.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built once from allDocs and reused on every later call.
            filter = new StaffDocFilter(allDocs, this);
        }
        return filter;
    }

}
