/*
 * Lets staff whose stored teaching flag is "Y" pick a document, fill in a batch code, download
 * code and description, and upload it as a multipart request. setupListeners is wired only once
 * storage read permission is held, either at onCreate or in onRequestPermissionsResult. The picker
 * result arrives in onActivityResult, which sets fileName, shows it and reads the whole file into
 * fileBytes through readFileBytes, which enforces the size and extension limits. The upload button
 * runs validateAndUpload and then uploadFile. On a non-network failure, uploadFile may call
 * refreshLogin, whose saveToken clicks the upload button again with the new token.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zendator.connect.R;
import app.network.ConnectivityInterceptor;
import app.network.NoInternetException;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.LoginTokenApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.UploadFileApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Retrofit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DocUploadActivity extends AppCompatActivity implements TextWatcher {

   /**
    * Content of the picked file; null after readFileBytes rejects a file.
    */
   byte[] fileBytes;
   /**
    * Name of the picked file; sent as the multipart file name and checked for an exe or bat
    * extension.
    */
   String fileName;
    InputStream fileStream;
    SessionManager session;
    /**
     * Counts upload failures of every kind and is never reset, so refreshLogin is tried only when
     * the very first failure is not a connectivity one.
     */
    public int failureCount=0;
     String accessToken = null,refreshToken = null;
    public String deviceId;

    private SharedPreferences prefs;
    /**
     * Assigned in setupListeners, the same place the upload button gets its listener, so it is set
     * before any path into uploadFile.
     */
    private ProgressBar progressBar;


    private boolean hasStoragePermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only request code 1 starts a request; onRequestPermissionsResult checks for the same code.
     */
    private void requestStoragePermission(int requestCode) {
        if (requestCode == 1) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        }
    }

    /**
     * Logs every token failure; only one whose message contains "Unauthorized" shows "Session
     * Expired" and logs the user out. session is set at this point because refreshLogin assigns it
     * before subscribing.
     */
    private void requestTokenError(Throwable throwable) {

        String error = "handleError: " + throwable;
        Log.i("RefreshLogin", error);
        if (throwable.getMessage() != null && throwable.getMessage().contains("Unauthorized")){
            Log.d("DocUploadActivity", "handleRefreshError: " + throwable);
            Toast.makeText(DocUploadActivity.this, "Session Expired",Toast.LENGTH_LONG).show();
            session.logout();
        }


    }

    /**
     * An exception while reading the response, or a null access token, ends the method here with
     * no further retry. Otherwise the session is rewritten with "bearer " plus the token, and
     * clicking the upload button runs validation and uploadFile again, which reads the new token
     * from the session.
     */
    private void saveToken(Token response) {
        try {
            accessToken = response.getAccess_token();
            refreshToken = response.getRefresh_token();


        } catch (Exception e) {
            return;
        }
        if (accessToken != null) {
            HashMap<String, String> user = session.getUserDetails();
            String username = user.get("username");
            session.createLoginSession(username, "bearer " + accessToken, refreshToken);
            (findViewById(R.id.uploadbtn)).performClick();
        }
    }

    /**
     * Requests a new token with the stored username, refresh token and device id; loadDeviceId
     * runs first to fill deviceId. Results arrive on the main thread in saveToken or
     * requestTokenError.
     */
    private void refreshLogin() {
        loadDeviceId();
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        String username= user.get("username");
        refreshToken = user.get("refresh_token");

        io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.university.example/connectstaffapi/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        LoginTokenApi apiService =
                retrofit.create(LoginTokenApi.class);
        disposable.add(apiService.loginWithPassword(username,refreshToken,deviceId,"password","true")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::saveToken, this::requestTokenError));


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_upload);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Upload Document");

        // Without the permission, the buttons get no listeners until onRequestPermissionsResult
        // reports a grant.
        if (hasStoragePermission()) {
            setupListeners();
        } else {
            requestStoragePermission(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupListeners();
            } else {
                Snackbar.make(findViewById(R.id.DocLayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
                // A denial shows the snackbar and asks again straight away, unless the system
                // would refuse it at once (denied for good), which would ask in an endless loop.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    requestStoragePermission(1);
            }
        }
    }

    /**
     * Binds the browse and upload buttons; the field views are looked up once here and captured by
     * the upload lambda.
     */
    private void setupListeners() {
        Button browseButton = findViewById(R.id.browsebtn);
        progressBar = findViewById(R.id.progress);
        Button uploadbtn= findViewById(R.id.uploadbtn);
        browseButton.setOnClickListener(this::openFilePicker);
        TextInputLayout batchLayout = findViewById(R.id.batch_codetxt);
        TextInputLayout downLayout = findViewById(R.id.download_codetxt);
        TextInputLayout descriptionLayout = findViewById(R.id.descriptiontxtinput);
        TextView fileName = findViewById(R.id.filenametext);
            EditText batch = findViewById(R.id.batch_code);
            EditText down = findViewById(R.id.download_code);
            EditText desc = findViewById(R.id.descriptiontext);
            uploadbtn.setOnClickListener(v ->{
                prefs = getSharedPreferences("LoginPref", MODE_PRIVATE);
                // A missing teaching value yields "Nothing", so only an exact "Y" lets the upload
                // go ahead; any other value disables the button and shows a toast.
                String teach= prefs.getString("teaching", "Nothing");
                Log.d("Teaching", "TeachingPrefValue: TeachingValue = "+teach);
                if (teach.equals("Y")){
                    validateAndUpload(batch, batchLayout, down, downLayout, desc, descriptionLayout, fileName,uploadbtn, v);
                }else{
                    uploadbtn.setEnabled(false);
                    Toast.makeText(DocUploadActivity.this,"Only Teaching Staff is allowed to upload documents. Sorry...", Toast.LENGTH_SHORT).show();
                }

            });


    }

        private void openFilePicker(View v) {
            // The ten types offered in the picker; the pre-KitKat branch loops over exactly ten
            // entries, so this array and that count must change together.
            String[] mimeTypes = {
                    "application/pdf",
                    "application/msword", // .doc
                    "text/plain", // .txt
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                    "application/vnd.ms-excel", // .xls
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                    "application/vnd.ms-powerpoint", // .ppt
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                    "application/zip",
                    "application/x-rar-compressed"
            };

            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    sb.append(mimeTypes[i]).append("|");
                }
                intent.setType(sb.substring(0, sb.length() - 1));
            }
            try {
                // Request code 100 is the one onActivityResult accepts.
                startActivityForResult(intent, 100);

            } catch (ActivityNotFoundException e2) {
                Toast.makeText(DocUploadActivity.this, e2.toString(), Toast.LENGTH_SHORT).show();
                e2.printStackTrace();
            }

    }

    /**
     * Checks batch code, download code and description in that order and marks only the first
     * empty one with an error. When all three are filled, an empty shown file name blocks the
     * upload with a toast. readFileBytes clears that shown name when it rejects a file, so a
     * rejected pick cannot be uploaded until another file is chosen.
     */
    private void validateAndUpload(EditText batch, TextInputLayout batchLayout, EditText down, TextInputLayout downLayout, EditText desc, TextInputLayout descriptionLayout, TextView fileName,Button uploadbtn, View v) {
        try {
            if (TextUtils.isEmpty(batch.getText().toString())) {
                batchLayout.getEditText().setError("Batch code is required!");
            } else if (TextUtils.isEmpty(down.getText().toString())) {
                downLayout.getEditText().setError("Download code is required!");
            } else if (TextUtils.isEmpty(desc.getText().toString())) {
                descriptionLayout.getEditText().setError("Description is required!");
            } else {
                if (TextUtils.isEmpty(fileName.getText().toString())) {
                    Toast.makeText(this, "File is required...", Toast.LENGTH_SHORT).show();
                } else {
                    uploadFile(fileBytes);

                }
            }
        } catch (NullPointerException r) {
            r.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for the picker request (100) when it returned a result.
        if(requestCode == 100 && resultCode == RESULT_OK){

            try {
                // The stream is opened before the name is worked out and closed after reading; an
                // IOException, or a null intent or URI, lands in the catch below.
                fileStream =getContentResolver().openInputStream(data.getData());

                    Log.d("OnActivityResult", "onActivityResult: I was here 1");

                    Uri uri = data.getData();
                    String myUri  = uri.toString();
                    File myFile = new File(myUri);
                    String path = myFile.getAbsolutePath();
                    // content URI: take the display name from the provider
                    if (myUri.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            // The provider's DISPLAY_NAME column gives the name; when the query
                            // returns no row, fileName keeps its previous value.
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                TextView txtName = findViewById(R.id.filenametext);
                                 txtName = findViewById(R.id.filenametext);
                                txtName.setText(fileName);
                            }
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    }
                    // file URI: take the name from the path
                    else if (myUri.startsWith("file://")) {
                        fileName  =  myFile.getName();
                        TextView txtName = findViewById(R.id.filenametext);
                         txtName = findViewById(R.id.filenametext);
                        txtName.setText(fileName);

                    }
                    else{
                        // Any other scheme uses the typed batch code as the file name, so an empty
                        // batch code leaves the shown name empty and validation blocks the upload.
                        fileName = ((EditText)findViewById(R.id.batch_code)).getText().toString();
                         TextView txtName = findViewById(R.id.filenametext);
                        txtName.setText(fileName);
                    }


                    // fileBytes is replaced only when a name is known, because readFileBytes reads
                    // fileName for its extension check.
                    if (fileName != null) {

                        fileBytes = readFileBytes(fileStream);
                        Log.d("OnActivityResult", "onActivityResult: I was here 3");
                    }
                    fileStream.close();


            }
            catch (IOException | NullPointerException s){
                s.printStackTrace();
                Log.d("OnActivityResult", "onActivityResult: I was here 4");

            }


        }
    }
    /**
     * Reads the whole stream into memory in 1 KB chunks. A file of 20 MB or more, or one with an
     * exe or bat extension, is rejected with a toast, a cleared shown file name and a null result.
     * fileName must be non-null before this is called.
     */
    public byte[] readFileBytes(InputStream input) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }

        // Check the file size
        if ((outputStream.size()/1024) < (20 * 1024)) {

            // Check the file extension
            if (fileName.contains(".")) {
                // The extension is the text after the last dot, compared exactly; "setup.exe"
                // gives "exe" and is refused, and a name with no dot skips this check.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

                // Check if the file extension is .exe or .bat
                if (extension.equals("exe") || extension.equals("bat")) {
                    Toast.makeText(DocUploadActivity.this, ".exe or .bat files not allowed.",Toast.LENGTH_SHORT).show();
                    ((TextView)findViewById(R.id.filenametext)).setText("");
                    Log.d("DocUploadActivity", "uploadFile: File Extension:  " + extension);
                    return null;
                }
            }
        } else {
            Toast.makeText(DocUploadActivity.this, "File size should not be greater than 20 MB.", Toast.LENGTH_LONG).show();
            ((TextView)findViewById(R.id.filenametext)).setText("");
            return null;
        }

        return outputStream.toByteArray();
    }


    public void loadDeviceId() {
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Enables the upload button only when batch code, download code, description and shown file
     * name are all non-empty; the two conditions are opposites, so exactly one of them applies on
     * each call.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Get the EditText values.
        EditText batchText = findViewById(R.id.batch_code);
        EditText downloadCodeText = findViewById(R.id.download_code);
        EditText descriptionText = findViewById(R.id.descriptiontext);
        TextView fileNameText = findViewById(R.id.filenametext);

        String batchCode = batchText.getText().toString();
        String downloadCode = downloadCodeText.getText().toString();
        String description = descriptionText.getText().toString();
        String pickedFileName = fileNameText.getText().toString();
        // Enable or disable the button.
        if (!batchCode.isEmpty() && !downloadCode.isEmpty() && !description.isEmpty() && !pickedFileName.isEmpty()) {

            Button uploadbtn = findViewById(R.id.uploadbtn);
            uploadbtn.setEnabled(true);

        }
        if (batchCode.isEmpty() || downloadCode.isEmpty() || description.isEmpty() || pickedFileName.isEmpty()){
            Button uploadbtn = findViewById(R.id.uploadbtn);
            uploadbtn.setEnabled(false);
        }


    }

    /**
     * Wraps a text value as a form-data part body.
     */
    private RequestBody textBody(String textBody) {
        return RequestBody.create(MultipartBody.FORM, textBody);
    }

    /**
     * Uploads the picked file with the form fields, using the access token stored in the session;
     * when no token is stored, nothing happens. The token is put in the static
     * StaffOtpLoginActivity.currentAccessToken, which the header interceptor reads when the
     * request is made.
     */
    private void uploadFile(byte[] fileBytes) {
        session = new SessionManager(getApplicationContext());
        session.redirectToLogin();
        HashMap<String, String> userDetails = session.getUserDetails();
        String token = userDetails.get("access_token");
        StaffOtpLoginActivity.currentAccessToken = token;


        if (token!=null) {


            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor(DocUploadActivity.this))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request.Builder newRequest = chain.request().newBuilder();
                            newRequest.header("Authorization", StaffOtpLoginActivity.currentAccessToken);
                            return chain.proceed(newRequest.build());
                        }
                    })

                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.university.example/connectstaffapi/api/data/")
                    .client(httpClient)
                    // The callbacks touch views: run them on the main thread, as Retrofit does on
                    // Android by default (it only does so where java.vm.name is "Dalvik").
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();


            UploadFileApi uploadApis = retrofit.create(UploadFileApi.class);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), fileBytes);

            // The file part carries the whole byte array under the form name "file" and the picked
            // file's name.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, requestFile);
            long fileSizeInBytes = fileBytes.length;
            // Integer KB, compared with the same 20480 limit as readFileBytes; for example,
            // 5,000,000 bytes gives 4882.
            long fileSizeInKB = fileSizeInBytes / 1024;

            EditText batch = findViewById(R.id.batch_code);
            EditText down = findViewById(R.id.download_code);
            EditText desc= findViewById(R.id.descriptiontext);

            // Create request body with text description and text media type


            SharedPreferences loginPrefs = getSharedPreferences("LoginPref", MODE_PRIVATE);
            // Falls back to "NA" when no employee name is stored under LoginPref.
            RequestBody empNameBody = textBody(loginPrefs.getString("EmpName", "NA"));
            RequestBody descriptionBody = textBody(desc.getText().toString());
            RequestBody batchBody = textBody(batch.getText().toString());
            RequestBody downBody= textBody(down.getText().toString());
            RequestBody sipCode= textBody("ZendatorConnect");

            Map<String, RequestBody> map = new HashMap<>();
            map.put("empname",empNameBody);
            map.put("description",descriptionBody);
            map.put("batch",batchBody);
            map.put("downloadcode",downBody);
            map.put("sip",sipCode);

            if (fileSizeInKB < (20 * 1024)) {
                // < 20MB

                Call<ResponseBody> call = uploadApis.uploadFile(part,empNameBody,descriptionBody,batchBody,downBody,sipCode);

                progressBar.setVisibility(View.VISIBLE);
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("Uploading File. Please be patient...");
                dialog.show();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Counted for every failure, connectivity ones included, before the retry
                        // decision below. A connectivity failure followed by an expired-token
                        // failure gives a count of 2, so no refresh is tried.
                        failureCount++;
                        dialog.dismiss();
                        if (t instanceof NoInternetException) {
                            try {


                                Snackbar.make(findViewById(R.id.uploadcontent), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();

                            } catch (Exception f) {
                                Snackbar.make(findViewById(R.id.uploadcontent), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // Only the first failure calls refreshLogin; a successful refresh
                            // clicks the upload button again, and a failure of that retry shows
                            // the error instead.
                            if(failureCount<=1){
                                refreshLogin();
                            }else {
                                Toast.makeText(DocUploadActivity.this, t.toString(), Toast.LENGTH_LONG).show();
                                t.printStackTrace();
                            }
                        }
                        progressBar.setVisibility(View.INVISIBLE);

                        Log.d("DocUploadActivity", "onFailure: " + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // Retrofit delivers every HTTP response here, error statuses included. The
                        // shown file name is cleared either way, so another upload needs a new
                        // pick.
                        dialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        TextView txtName = findViewById(R.id.filenametext);
                        txtName.setText("");

                        // Only status 200 counts as success; the dialog cannot be cancelled and
                        // closes only through "Go Back", which finishes the activity.
                        if (response.code()==200) {

                            try {
                                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DocUploadActivity.this,R.style.MyDialogTheme);
                                dialogBuilder.setMessage("File Upload Completed!");

                                dialogBuilder.setCancelable(false);
                                dialogBuilder.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();

                                    }
                                });

                                final AlertDialog alertDialog = dialogBuilder.create();

                                alertDialog.show();

                            } catch (NullPointerException u) {
                                u.printStackTrace();
                            }

                        } else {
                            Toast.makeText(DocUploadActivity.this, "Something went wrong." , Toast.LENGTH_LONG).show();

                        }


                    }
                });
            } else {
                Toast.makeText(this, "Please select file less than 20 MB.", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * No-op required by TextWatcher; afterTextChanged does the work.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Don't do anything.
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Don't do anything.
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
