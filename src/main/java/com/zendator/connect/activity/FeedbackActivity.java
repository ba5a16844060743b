/*
 * Runs a per-subject feedback form. On creation it fetches a question list and the subject's
 * teachers, using the subject code and semester from the intent and an authorization header taken
 * from the stored session. The student picks a teacher and enters a period count, then steps
 * through the questions with a rating bar or a text box. Each press of the main button records the
 * current answer into an ordered list and shows the next question; the last answer turns the
 * button into SUBMIT, and the next press uploads all answers joined with underscores. A failure
 * other than lost connectivity refreshes the token and replays the request recorded in
 * pendingRequest.
 */
package com.zendator.connect.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zendator.connect.models.Questions;
import com.zendator.connect.models.StudentFeedback;
import com.zendator.connect.models.TeacherNames;
import com.zendator.connect.models.Token;
import com.zendator.connect.other.FeedbackApi;
import com.zendator.connect.other.QuestionsApi;
import com.zendator.connect.other.RefreshTokenApi;
import com.zendator.connect.other.SessionManager;
import com.zendator.connect.other.TeacherNamesApi;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * The activity itself, handed to each connectivity interceptor when a client is built.
     */
    Context context =this;
    /**
     * Filled only by a token refresh; the three loaders read the stored token into locals of the
     * same name instead.
     */
    String accessToken=null,refreshToken=null;
    /**
     * One counter shared by all three request kinds and raised by each refresh, so at most three
     * refreshes happen per activity: the counter goes 1 to 2, 2 to 3, 3 to 4, and at 4 the
     * handlers show an error instead.
     */
    int retryCount=1;
    public String deviceId;
    /**
     * Copied from the screen on SUBMIT so a replay after a token refresh can resend the same
     * upload; subject and semester come from the intent.
     */
    public String studentId,studentName,programName,semester,subjectCode,subjectName,periodCount;
    /**
     * Stays -1 until a real teacher is chosen; it is then parsed from that teacher's employee
     * number.
     */
    public int teacherId=-1;
    public String teacherName=null;
    SessionManager session;
    /**
     * Number of the question on screen, starting at the first row's qid; each valid button press
     * raises it by one, including the SUBMIT press.
     */
    int questionNumber;
    /**
     * One entry per answered question, in the order the button was pressed; submission joins them
     * with underscores.
     */
    ArrayList<String> answers= new ArrayList<>();
    public String answerSummary;
    /**
     * Sized to the question count when questions arrive; holds the whole-star rating at index
     * questionNumber-1.
     */
    public int[] ratings;
    int answerIndex;
    public String facultyNo,facultyName;
    public boolean submitted;
    public String[] textAnswers;
    public int textAnswerIndex;
    /**
     * Row of the chosen teacher in teacherNames; -1 blocks every button press with a spinner
     * error.
     */
    public int teacherIndex=-1;
    // Request to repeat after a token refresh: 0 = questions, 1 = feedback upload, 2 = teacher names
    public int pendingRequest;

    /**
     * Sends the toolbar's up arrow through the normal back-press handling and reports the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zendator.connect.R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(com.zendator.connect.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(com.zendator.connect.R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Feedback");

        // Shown before any data loads; it may not appear at all if the student chose to skip it
        // earlier.
        showDisclaimerDialog();
        TextView progText =findViewById(com.zendator.connect.R.id.progname_text);

        TextView semText   =findViewById(com.zendator.connect.R.id.sem_text);
        TextView subCodeText =findViewById(com.zendator.connect.R.id.subcode_text);
        TextView subNameText =findViewById(com.zendator.connect.R.id.subname_text);
        TextView questionText =findViewById(com.zendator.connect.R.id.question_text);
        final EditText suggestionText =findViewById(com.zendator.connect.R.id.editText);
        final EditText periodNumber =findViewById(com.zendator.connect.R.id.periodno);

        Log.d("EditText","onClick: "+ suggestionText.getText().toString());
        // The text box stays hidden until the next question is of type text.
        suggestionText.setVisibility(View.INVISIBLE);
        Intent intent=getIntent();
        subjectCode=intent.getStringExtra("subcode");
        subjectName=intent.getStringExtra("subname");
        semester   =intent.getStringExtra("semester");
        // A placeholder only; the questions response overwrites it with the program from the first
        // row.
        progText.setText("B.Tech CSE");
        subCodeText.setText(subjectCode);
        subNameText.setText(subjectName);
        semText.setText(semester);
        int androidVersion= Build.VERSION.SDK_INT;
        PowerSpinnerView powerTeacherSpiner= findViewById(com.zendator.connect.R.id.TeacherNamespinner);;
        List<IconSpinnerItem> items = new ArrayList<>();
        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (androidVersion>=26){
            questionText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        // Both loads start here. A failed load records itself in pendingRequest before its
        // refresh, and the refresh replays that load.
        loadQuestions(subjectCode,semester);
        loadTeacherNames(subjectCode);
    }
    /**
     * Back always asks for confirmation through showExitDialog and consumes the key; other keys
     * get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;

        }
        return super.onKeyDown(keyCode,event);
    }
    /**
     * submitted becomes true only after the server reports a positive result, so until then
     * leaving needs an explicit Yes; No just closes the dialog.
     */
    protected void showExitDialog(){
        if (!submitted){
            AlertDialog.Builder mBuilder= new AlertDialog.Builder(FeedbackActivity.this,com.zendator.connect.R.style.MyDialogTheme);
            mBuilder.setTitle("ATTENTION");
            mBuilder.setMessage("Your feedback has not been submitted yet. Do you want to exit now?");
            mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FeedbackActivity.this.finish();

                }
            });
            mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog mDialog=mBuilder.show();
        }else{
            FeedbackActivity.this.finish();
        }
    }
    /**
     * The ANDROID_ID value is sent with each token refresh request.
     */
    public  void loadDeviceId() {
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }
    /**
     * The token read here is copied into LoginActivity.currentAccessToken, which the header
     * interceptor reads when the request is sent, so a replay after a refresh picks up the newly
     * saved token. With no stored token nothing is sent and the progress bar is not shown.
     */
    public void loadQuestions(String subCode,String semester){
        session = new SessionManager(getApplicationContext());
        session.redirectToLogin();
        HashMap<String,String> credentials = session.getUserDetails();
        String accessToken = credentials.get("access_token");
        LoginActivity.currentAccessToken=accessToken;

        io.reactivex.disposables.CompositeDisposable compositeDisposable= new io.reactivex.disposables.CompositeDisposable();

        if (accessToken !=null) {
            // Recorded before sending, so an error that triggers a refresh knows to reload the
            // questions.
            pendingRequest=0;
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            // The error handlers treat a NoInternetException as a connectivity failure that needs
            // no token refresh.
            clientBuilder.addInterceptor(new app.network.ConnectivityInterceptor(context));
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    // The header value is whatever string the session stores as the access token,
                    // sent unchanged.
                    request.header("Authorization", LoginActivity.currentAccessToken);
                    return chain.proceed(request.build());
                }
            });
            okhttp3.OkHttpClient okHttpClient = clientBuilder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://www.student-portal.example/connectstudentapi/api/data/");
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Gson turns the JSON reply into the Questions list that handleQuestionsResponse
            // receives.
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();
            final QuestionsApi questionsApi = retrofit.create(QuestionsApi.class);

            ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);

            progressBar.setVisibility(View.VISIBLE);
            // The call runs on an I/O thread and its result is delivered on the main thread, so
            // both handlers may touch views directly.
            compositeDisposable.add(questionsApi.getQuestions(subCode,semester).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((response) -> handleQuestionsResponse(response),          (error) -> handleQuestionsError(error)));
        }
    }
    /**
     * Builds a row per question: column 0 student id, 1 student name, 2 degree, 3 qid, 4 question
     * text, 5 answer type, 6 faculty number, 7 faculty name. An empty list only hides the progress
     * bar and installs no button listener, so the form cannot advance.
     */
    private void handleQuestionsResponse(List<Questions> questions) {
        String[][] questionsArray= new String[questions.size()][10];
        if(questionsArray.length==0){
            ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);
        }
        else {
            for (int i = 0; i < questions.size(); i++) {

                questionsArray[i][0] = questions.get(i).getPidno();
                questionsArray[i][1] = questions.get(i).getFirst_name();
                questionsArray[i][2] = questions.get(i).getDeg_recd();
                questionsArray[i][3] = questions.get(i).getQid();
                questionsArray[i][4] = questions.get(i).getQuestion();
                questionsArray[i][5] = questions.get(i).getAnstype();
                questionsArray[i][6] = questions.get(i).getFac_no();
                questionsArray[i][7] = questions.get(i).getFac_name();


            }
            TextView studentid = findViewById(com.zendator.connect.R.id.studentid);
            TextView studentName = findViewById(com.zendator.connect.R.id.student_name);
            TextView progText = findViewById(com.zendator.connect.R.id.progname_text);

            EditText periodNumber = findViewById(com.zendator.connect.R.id.periodno);


            // Student and faculty details are taken from the first row alone.
            studentid.setText(questionsArray[0][0]);
            studentName.setText(questionsArray[0][1]);
            progText.setText(questionsArray[0][2]);
            Log.d("FacDetails", "handleResponse: "+questionsArray[0][6]+"  "+questionsArray[0][7]);
            // Question text is then looked up at row questionNumber-1, so a first qid of 1 shows
            // row 0; the stepping below lines up only when rows run in qid order from 1.
            questionNumber = Integer.valueOf(questionsArray[0][3]);
            String[][] responses = new String[questions.size()][5];

            final TextView questionText = findViewById(com.zendator.connect.R.id.question_text);
            questionText.setText(questionsArray[(questionNumber) - 1][4]);
            Log.d("Question", "handleResponse: " + questionsArray[questionNumber - 1][4]);
            ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);
            final RatingBar ratingBar = findViewById(com.zendator.connect.R.id.ratingBar);
            // Touching the rating bar fires Done on the period field so its editing ends;
            // returning false lets the bar still take the touch as a rating.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    periodNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    return false;
                }
            });
            ratings= new int[questions.size()];
            // Fixed at 50 slots; text answers are written at textAnswerIndex.
            textAnswers= new String[50];
            textAnswerIndex=0;
            final Button button = findViewById(com.zendator.connect.R.id.button2);
            final EditText suggestion = findViewById(com.zendator.connect.R.id.editText);
            button.setOnClickListener(new View.OnClickListener() {


                // Example with three questions: presses one to three each record an answer and
                // show the next question, the third press turns the label into SUBMIT and hides
                // the question, and the fourth press uploads something like "4_5_text". Checks run
                // in order teacher, period count, then the visible suggestion box, and the first
                // failing one sets its error and stops the press.
                public void onClick(View view) {
                    if(teacherIndex==-1) {
                        PowerSpinnerView spinner = findViewById(com.zendator.connect.R.id.TeacherNamespinner);
                        spinner.setError("Teacher's name is required!");
                    }
                    // A teacher, the period field and, while it shows, the suggestion box are
                    // required before anything is recorded or submitted.
                    else if (TextUtils.isEmpty(periodNumber.getText())) {
                        periodNumber.setError("No. of periods are required!");
                    } else if (suggestion.getVisibility() == View.VISIBLE && TextUtils.isEmpty(suggestion.getText())) {
                        suggestion.setError("Suggestion required!");
                    } else {

                        // Tested before an answer is recorded, so the SUBMIT press records
                        // nothing; questionNumber is then past the last question and the block
                        // below is skipped.
                        if (button.getText().toString().equals("SUBMIT")) {
                            Log.d("Submit","onClick: Submit Pressed");
                            button.setEnabled(false);
                            // The period field stays disabled afterwards; a failed upload
                            // re-enables only the button.
                            periodNumber.setEnabled(false);

                            studentId=studentid.getText().toString();
                            FeedbackActivity.this.studentName=studentName.getText().toString();
                            programName=progText.getText().toString();
                            periodCount=periodNumber.getText().toString();
                            facultyNo=questionsArray[0][6];
                            facultyName=questionsArray[0][7];
                            // String.join needs API 26; the manual loop gives the same result by
                            // appending "_" after each answer and cutting the last one, so
                            // ["4","5"] becomes "4_"+"5_" and then "4_5".
                            if(Build.VERSION.SDK_INT>=26) {
                                answerSummary=String.join("_",answers);
                            }else
                            {
                                StringBuilder sb=new StringBuilder();
                                for(String s:answers) {
                                    sb.append(s).append("_");
                                }
                                answerSummary=sb.toString();
                                answerSummary=answerSummary.substring(0,answerSummary.length()-1);
                            }
                            // These are the same values just stored in the fields that a replay
                            // after refresh reads.
                            submitFeedback(studentid.getText().toString(), studentName.getText().toString(), progText.getText().toString(), semester, subjectCode, subjectName, periodNumber.getText().toString(), String.valueOf(teacherId), teacherName, answerSummary);
                        }
                        if (questionNumber < questions.size() + 1) {
                            try {
                                // On the last question row questionNumber does not exist; the
                                // exception is logged and the text is hidden further down.
                                questionText.setText(questionsArray[questionNumber][4]);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Log.d("ArrayException", "onClick: " + e);
                            }
                            // Only number and text answers add an entry to answers, so the log's
                            // lookup at questionNumber-1 assumes each earlier question added one.
                            if (questionsArray[questionNumber - 1][5].equals("number")) {
                                RatingBar answer = findViewById(com.zendator.connect.R.id.ratingBar);
                                ratings[questionNumber-1]=(int)answer.getRating();
                                answers.add(String.valueOf((int) answer.getRating()));
                                Log.d("ratingArray","onClick: qid="+questionNumber+" : "+ratings[questionNumber-1]);
                                Log.d("feedback","onClick: qid="+questionNumber+" : "+answers.get(questionNumber-1));
                            }

                            // Each new question starts at a rating of 4.
                            ratingBar.setRating(4);
                            answerIndex = questionNumber - 1;
                            if (questionsArray[questionNumber - 1][5].equals("text")) {
                                EditText answer = findViewById(com.zendator.connect.R.id.editText);
                                textAnswers[textAnswerIndex]=answer.getText().toString();
                                answers.add(answer.getText().toString());
                                Log.d("feedback","onClick: qid="+questionNumber+" : "+answers.get(questionNumber-1));
                            }
                            try {
                                // Looks at the next question's type to decide whether to swap the
                                // rating bar for an empty text box; past the last row the
                                // exception hides the box and the question, leaving only the
                                // button.
                                if (questionsArray[questionNumber][5].equals("text")) {
                                    ratingBar.setVisibility(View.INVISIBLE);
                                    EditText suggestionText = findViewById(com.zendator.connect.R.id.editText);
                                    suggestionText.setText("");
                                    suggestionText.setVisibility(View.VISIBLE);
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Log.d("QuestionData", "onClick: Array Index Out of Bounds " + e);
                                suggestion.setVisibility(View.INVISIBLE);
                                questionText.setVisibility(View.INVISIBLE);
                            }
                            // The press that records the last answer restyles the button so the
                            // following press submits.
                            if (questionNumber == questions.size()) {
                                button.setFocusableInTouchMode(true);
                                button.requestFocus();
                                button.setBackground(getResources().getDrawable(com.zendator.connect.R.drawable.submitbtnshape));
                                button.setTextColor(getResources().getColor(com.zendator.connect.R.color.accent));
                                button.setText("SUBMIT");


                            }
                        }
                        questionNumber++;
                    }


                }
            });
        }
    }
    /**
     * A connectivity failure just hides the progress bar and shows a snackbar, with no retry; if
     * hiding the bar throws, the snackbar is still shown from the catch.
     */
    private void handleQuestionsError(Throwable throwable) {
        Log.d("FeedbackError", "handleError: "+throwable);
        if (throwable instanceof app.network.NoInternetException){
            try {
                ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG) .show();
            }catch(Exception e){
                Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG) .show();
            }


        }else {
            // pendingRequest is set to 0 again because the teacher-name load, started right after
            // this one, may have overwritten it.
            if(retryCount<=3) {
                pendingRequest=0;
                refreshAccessToken();
            }
            else{
                Log.d("FeedbackError", "handleError: "+throwable);
                findViewById(com.zendator.connect.R.id.progressbar).setVisibility(View.INVISIBLE);
                Toast.makeText(FeedbackActivity.this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Built the same way as loadQuestions, recording 2 so a failed load is replayed as a
     * teacher-name load.
     */
    public void loadTeacherNames(String subCode){
        session = new SessionManager(getApplicationContext());
        session.redirectToLogin();
        HashMap<String,String> credentials = session.getUserDetails();
        String accessToken = credentials.get("access_token");
        LoginActivity.currentAccessToken=accessToken;

        io.reactivex.disposables.CompositeDisposable compositeDisposable= new io.reactivex.disposables.CompositeDisposable();

        if (accessToken !=null) {
            pendingRequest=2;
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            clientBuilder.addInterceptor(new app.network.ConnectivityInterceptor(context));
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    request.header("Authorization", LoginActivity.currentAccessToken);
                    return chain.proceed(request.build());
                }
            });
            okhttp3.OkHttpClient okHttpClient = clientBuilder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://www.student-portal.example/connectstudentapi/api/data/");
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();
            final TeacherNamesApi teacherNamesApi = retrofit.create(TeacherNamesApi.class);

            ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);

            progressBar.setVisibility(View.VISIBLE);
            compositeDisposable.add(teacherNamesApi.getTeacherNames(subCode).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((response) -> handleTeacherNamesResponse(response),          (error) -> handleTeacherNameError(error)));
        }
    }
    /**
     * Column 0 holds the teacher's name and column 1 the employee number; row i matches spinner
     * index i+1 because index 0 is the prompt item.
     */
    String [][] teacherNames;
    private void handleTeacherNamesResponse(List<TeacherNames> teacherNamesList) {

        // With no teachers the student is sent back through a non-cancelable dialog and the
        // spinner is greyed and disabled, so teacherIndex stays -1 and nothing can be submitted.
        if(teacherNamesList.size()==0){
            ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);
            progressBar.setVisibility(View.INVISIBLE);
            showNoTeacherDialog();
            PowerSpinnerView powerSpinnerView=findViewById(com.zendator.connect.R.id.TeacherNamespinner);
            powerSpinnerView.setBackgroundColor(Color.DKGRAY);
            powerSpinnerView.setEnabled(false);
            Log.d("Was here", "onItemSelected: I WAS HERE");

        }
        else{
            teacherNames = new String[teacherNamesList.size()][10];
            for (int i = 0; i < teacherNamesList.size(); i++) {
                teacherNames[i][0] = teacherNamesList.get(i).getFacName();
                teacherNames[i][1] = teacherNamesList.get(i).getEmpNo();
            }

        PowerSpinnerView powerTeacherSpiner = findViewById(com.zendator.connect.R.id.TeacherNamespinner);
        List<IconSpinnerItem> items = new ArrayList<>();

            IconSpinnerAdapter spinnerAdapter = new IconSpinnerAdapter(powerTeacherSpiner);
            // Index 0 is a prompt, selected at start, so no teacher is chosen until the student
            // picks another entry.
            items.add(new IconSpinnerItem("Select Teacher Name"));
            for (int i = 0; i < teacherNamesList.size(); i++) {
                items.add(new IconSpinnerItem(teacherNames[i][0]));
            }
            powerTeacherSpiner.setSpinnerAdapter(spinnerAdapter);
            powerTeacherSpiner.setItems(items);
            powerTeacherSpiner.selectItemByIndex(0);
            // Ties the spinner's popup to this activity's lifecycle.
            powerTeacherSpiner.setLifecycleOwner(this);
            powerTeacherSpiner.setShowArrow(true);
            powerTeacherSpiner.setShowDivider(true);
            powerTeacherSpiner.setOnSpinnerItemSelectedListener(new com.skydoves.powerspinner.OnSpinnerItemSelectedListener<IconSpinnerItem>() {

                @Override
                public void onItemSelected(int oldIndex, IconSpinnerItem oldItem, int newIndex, IconSpinnerItem newItem) {
                    // Choosing the prompt only shows a toast and leaves any earlier choice as it
                    // was.
                    if (newIndex==0){
                        Toast.makeText(FeedbackActivity.this, "Select Teacher Name", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The employee number is parsed as a double and truncated, so "1023.0" and
                        // "1023" both give 1023.
                        teacherId=(int)Double.parseDouble(teacherNames[newIndex-1][1]);
                        teacherIndex=newIndex-1;
                        teacherName=newItem.getText().toString();
                        PowerSpinnerView powerSpinnerView=findViewById(com.zendator.connect.R.id.TeacherNamespinner);
                        powerSpinnerView.setShowArrow(true);
                        powerSpinnerView.setBackgroundColor(Color.DKGRAY);
                        // Disabling the spinner fixes the choice for the rest of this form.
                        powerSpinnerView.setEnabled(false);

                    }
                }
            });
        }
    }
    /**
     * Same handling as handleQuestionsError, but a refresh is set up to replay the teacher-name
     * load.
     */
    private void handleTeacherNameError(Throwable throwable) {
        Log.d("TeacherName","error"+throwable.toString());
        if (throwable instanceof app.network.NoInternetException){
            try {
                ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG) .show();
            }catch(Exception e){
                Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG) .show();
            }
        }else {
            if(retryCount<=3) {
                pendingRequest=2;
                refreshAccessToken();
            }
            else{
                findViewById(com.zendator.connect.R.id.progressbar).setVisibility(View.INVISIBLE);
                Toast.makeText(FeedbackActivity.this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
                Log.d("TeacherName","Was here: handleTeacherNameError ");
            }
        }
    }
    /**
     * Builds a client like the loaders and records 1, so a failed upload is resent with the saved
     * field values after a refresh.
     */
    private void submitFeedback(String studentid, String studentName, String progName, String semCode, String subCode, String subName, String periodCount, String teacherId, String teacherName,String answerList    ){


        session = new SessionManager(getApplicationContext());
        session.redirectToLogin();
        HashMap<String,String> credentials = session.getUserDetails();
        String accessToken = credentials.get("access_token");
        LoginActivity.currentAccessToken=accessToken;

        io.reactivex.disposables.CompositeDisposable compositeDisposable= new io.reactivex.disposables.CompositeDisposable();

        if (accessToken !=null) {
            pendingRequest=1;
            okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder();
            clientBuilder.addInterceptor(new app.network.ConnectivityInterceptor(context));
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    request.header("Authorization", LoginActivity.currentAccessToken);
                    return chain.proceed(request.build());
                }
            });
            okhttp3.OkHttpClient okHttpClient = clientBuilder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://www.student-portal.example/connectstudentapi/api/data/");
            retrofitBuilder.client(okHttpClient);
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();
            final FeedbackApi feedbackApi = retrofit.create(FeedbackApi.class);

            ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);

            progressBar.setVisibility(View.VISIBLE);

            compositeDisposable.add(feedbackApi.submitFeedback(studentid,studentName,progName,semCode,subCode,
                    subName,periodCount,
                    teacherId,teacherName,answerList).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((response) -> handleFeedbackResponse(response),          (error) -> handleFeedbackError(error)));

        }
    }

    /**
     * A positive result marks the form submitted, so back then exits without asking; otherwise the
     * button is re-enabled so SUBMIT can be pressed again.
     */
    private void handleFeedbackResponse(StudentFeedback feedbackResp) {
        int result=feedbackResp.getResult();
        ProgressBar progressbar = findViewById(com.zendator.connect.R.id.progressbar);;
        progressbar.setVisibility(View.INVISIBLE);
        Log.d("FeedbackResponse","handleFeedbackResponse: "+result);
        progressbar.setVisibility(View.INVISIBLE);


        if(result>0){
            Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Feedback Uploaded. Thank You...", Snackbar.LENGTH_LONG) .show();
            submitted =true;

        }else {
            findViewById(com.zendator.connect.R.id.button2).setEnabled(true);
            Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Something went wrong. Please try again later.", Snackbar.LENGTH_LONG) .show();
        }
        Log.d("FeedbackResponse","handleFeedbackResponse: "+result);


    }

    /**
     * Connectivity failures re-enable the button for a manual retry. Other errors refresh using
     * the pendingRequest value that submitFeedback recorded.
     */
    private void handleFeedbackError(Throwable throwable) {
         Log.d("FeedbackError","handleFeedbackError: "+throwable);
        if (throwable instanceof app.network.NoInternetException){
            findViewById(com.zendator.connect.R.id.button2).setEnabled(true);
            try {
                ProgressBar progressBar = findViewById(com.zendator.connect.R.id.progressbar);
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG) .show();
            }catch(Exception e){
                Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Too slow or No Internet Connection Detected.", Snackbar.LENGTH_LONG) .show();
            }

        }else {
            if(retryCount<=3) {
                refreshAccessToken();
            }
            else{
                findViewById(com.zendator.connect.R.id.button2).setEnabled(true);
                findViewById(com.zendator.connect.R.id.progressbar).setVisibility(View.INVISIBLE);
                Toast.makeText(FeedbackActivity.this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a client without the connectivity or header interceptors and sends the stored
     * username and refresh token with the device id. retryCount rises before the answer arrives,
     * so the limit counts attempts, not successes.
     */
    private void refreshAccessToken() {
        // isPhoneStateRequest(1) returns true, so this branch runs.
        if(isPhoneStateRequest(1)) {
            loadDeviceId();
            session = new SessionManager(getApplicationContext());
            HashMap<String, String> credentials = session.getUserDetails();
            String username = credentials.get("username");
            refreshToken = credentials.get("refresh_token");
            io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("https://www.student-portal.example/connectstudentapi/");
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();
            RefreshTokenApi refreshTokenApi = retrofit.create(RefreshTokenApi.class);
            retryCount++;
            // The request to replay is kept with this refresh, as the other load may record its
            // own before this answer comes.
            final int request=pendingRequest;
            compositeDisposable.add(refreshTokenApi.refreshToken(username, refreshToken, deviceId, "password", "true").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((token) -> { pendingRequest=request; handleRefreshResponse(token); }, (error) -> handleRefreshError(error)));
        }
        else{
            requestPermission(1);
        }
    }

    /**
     * If reading the token fields throws, for example on a null token, the method returns and
     * nothing is replayed. The new access token is saved with a "bearer " prefix, which the
     * replayed loader then reads back from the session.
     */
    private void handleRefreshResponse(Token token) {
        try
        {
            accessToken =token.getAccess_token();
            refreshToken=token.getRefresh_token();
        }
        catch(Exception e){
            return;

        }
        if(accessToken !=null){
            String userName;
            // session was set by refreshAccessToken just before this answer arrived.
            HashMap<String,String> credentials = session.getUserDetails();
            userName = credentials.get("username");
            session.createLoginSession(userName,"bearer "+accessToken,refreshToken);
            if(pendingRequest==0) {
                loadQuestions(subjectCode, semester);
                Log.d("Question","handleResponse: was here in handlerefreshresponse");
            }
            else if (pendingRequest==1){
                 String teacher=Integer.toString(teacherId);
                Log.d("Question","handleResponse: was here in handlerefreshresponse CODE=1");
                submitFeedback(studentId,studentName,programName,semester,subjectCode,subjectName,periodCount,teacher,teacherName,answerSummary);
            }
            else if(pendingRequest==2){
                loadTeacherNames(subjectCode);
            }
        }

    }

    /**
     * Only a message containing "Unauthorized" ends the session; other refresh failures stop the
     * loading and tell the user.
     */
    private void handleRefreshError(Throwable throwable) {
        Log.i("RefreshLogin","handleError: "+throwable);
        Log.i("RefreshLogin","handleError: "+throwable);
        // String.valueOf turns a null message into "null", so the check cannot throw.
        if(String.valueOf(throwable.getMessage()).contains("Unauthorized")){
            Log.d("Feedback Activity", "handleRefreshError: "+throwable);
            Toast.makeText(FeedbackActivity.this, "Session Expired", Toast.LENGTH_LONG).show();
            session.logout();
        } else {
            findViewById(com.zendator.connect.R.id.button2).setEnabled(true);
            findViewById(com.zendator.connect.R.id.progressbar).setVisibility(View.INVISIBLE);
            Toast.makeText(FeedbackActivity.this, "Something Went Wrong. Sorry", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true only for code 1.
     */
    private boolean isPhoneStateRequest(int callCode){
        if(callCode==1) {
            return true;
        }
        else{
            return false;
        }


    }
    /**
     * Code 1 asks for READ_PHONE_STATE under request code 1; any other code asks for nothing.
     */
    private void requestPermission(int callCode) {
        switch(callCode){
            case 1:
                ActivityCompat.requestPermissions(FeedbackActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permission,int[] grantResults){

        super.onRequestPermissionsResult(requestCode,permission,grantResults);
        switch(requestCode){
            case 1:
                // Granting retries the refresh; an empty result or a denial shows a snackbar and
                // asks again at once.
                if(grantResults.length>0 && (grantResults[0]== PackageManager.PERMISSION_GRANTED)){
                    refreshAccessToken();
                }
                else{
                    Snackbar.make(findViewById(com.zendator.connect.R.id.feedbacklayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG) .show();
                    requestPermission(1);
                }
        }
    }
    /**
     * The dialog appears unless the saved preference reads "checked"; Ok saves the checkbox state,
     * while Cancel leaves the preference as it was, and a missing preference counts as not
     * checked.
     */
    public void showDisclaimerDialog(){

        AlertDialog.Builder mBuilder= new AlertDialog.Builder(FeedbackActivity.this,com.zendator.connect.R.style.MyDialogTheme);
        View layoutView= LayoutInflater.from(FeedbackActivity.this).inflate(com.zendator.connect.R.layout.feedback_disclaimer,null);
        SharedPreferences preferences;
        preferences=getSharedPreferences("LoginPref",MODE_PRIVATE);
        String skipMessage=preferences.getString("skipMessage","NOT checked");
        final CheckBox skipCheckBox=layoutView.findViewById(com.zendator.connect.R.id.skip);
        mBuilder.setView(layoutView);
        mBuilder.setTitle("Attention");
        mBuilder.setMessage(Html.fromHtml("How well does the teacher teach the subject and behaves with students? <br/>\nSelect the answer that fits best with your experience:<br/> \nThe rating for teacher\u2019s performance : 1 star = rarely; 2 stars = once in a while; 3 stars = sometimes; 4 stars = most of the time; 5 stars = almost always.  "));
        mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialogInterface, int i) {
                String checkBoxResult="NOT checked";
                if (skipCheckBox.isChecked()){
                    checkBoxResult="checked";
                }
                SharedPreferences.Editor editor = getSharedPreferences("LoginPref", MODE_PRIVATE).edit();
                editor.putString("skipMessage",checkBoxResult);
                editor.apply();
            }

        });
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        if (!skipMessage.equals("checked")){
            final AlertDialog mDialog=mBuilder.show();

        }
    }
    /**
     * Reuses the disclaimer layout with its checkbox hidden; the dialog cannot be cancelled, and
     * its one button closes the activity.
     */
    public void showNoTeacherDialog(){

        AlertDialog.Builder mBuilder= new AlertDialog.Builder(FeedbackActivity.this,com.zendator.connect.R.style.MyDialogTheme);
        View layoutView= LayoutInflater.from(FeedbackActivity.this).inflate(com.zendator.connect.R.layout.feedback_disclaimer,null);
        final CheckBox skipCheckBox=layoutView.findViewById(com.zendator.connect.R.id.skip);
        skipCheckBox.setVisibility(View.INVISIBLE);
        mBuilder.setView(layoutView);
        mBuilder.setTitle("Attention");
        mBuilder.setMessage(Html.fromHtml("Cannot proceed to fill the Feedback Form. Teacher Name Details are not available currently for the selected subject.  "));
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialogInterface, int i) {
                FeedbackActivity.this.finish();
            }

        });

        final AlertDialog mDialog=mBuilder.show();


    }

}
