/*
 * Displays a form page from the intent and lets the user print or save it through Android's print
 * framework. PrintWebViewClient shows a progress bar while the page loads, then hides it and
 * reveals the save button. It keeps navigation inside the WebView only for two listed domains. The
 * save button starts a print job, stored in printJob with printPending set, and onResume reports
 * that job's state once in a toast before clearing the flag.
 */
package com.zendator.connect.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

import java.util.Locale;

public class DownloadWebViewActivity extends AppCompatActivity {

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

        setContentView(R.layout.download_webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ProgressBar p = findViewById(R.id.progressbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // Assumes the toolbar was set as the support action bar above; otherwise
        // getSupportActionBar would be null here.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        getSupportActionBar().setTitle(title);

        WebView webView =findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PrintWebViewClient(p));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(2);
        webView.loadUrl(url);

        Button saveBtn=findViewById(R.id.saveAsBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView!=null) {
                    // The print call below uses createPrintDocumentAdapter with a job name, which
                    // needs API 21 (Lollipop); older devices get a toast instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        printPage(webView);
                    else
                        Toast.makeText(DownloadWebViewActivity.this, "Not available for device below Android LOLLIPOP", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(DownloadWebViewActivity.this, "WebPage not fully loaded", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets printPending before printing because the system print screen covers this activity, so
     * onResume runs when the user returns. The same name labels both the print job and the
     * document, and the default attributes leave the choices to the system dialog.
     */
    private void printPage(WebView webView) {
        printPending = true;
        PrintManager printManager=(PrintManager)DownloadWebViewActivity.this.getSystemService(Context.PRINT_SERVICE);
        String jobName="UniversityConnect Form";
        PrintDocumentAdapter printAdapter=webView.createPrintDocumentAdapter(jobName);
        printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Only the most recent job is kept; a new print replaces it.
     */
    private PrintJob printJob;
    // Set while a print job was just started, so its state is reported once on return.
    private boolean printPending = false;

    /**
     * Same loading behavior as the form list screen, except that finishing a page also shows the
     * save button.
     */
    public class PrintWebViewClient extends WebViewClient {
        public PrintWebViewClient(ProgressBar p) {
            p.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressBar p = findViewById(R.id.progressbar);
            p.setVisibility(View.GONE);
            // The save button is revealed only after a page finishes loading, so printing starts
            // from a loaded page.
            Button btn =findViewById(R.id.saveAsBtn);
            btn.setVisibility(View.VISIBLE);
        }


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
            // Returning true cancels the WebView's own load; allowed hosts are loaded only by the
            // explicit loadUrl call above.
            return true;
        }

        /**
         * Uses the same matching rule as DownloadFormsWebViewActivity, but with two domains. So
         * the third domain from that list opens in an external app here. For a listed domain D, a
         * host sub.D matches but xD does not, and a URL with no host gives false.
         */
        private boolean isUniversityHost(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            for (String domain : new String[]{"university-edu.example", "universitymail.example"}) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
            return false;
        }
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
                // Recreating the activity reloads the intent's URL and hides the save button again
                // until that load finishes.
                recreate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each check tests one job state. A state not listed here, such as created, shows nothing,
        // but the flag is still cleared, so later resumes stay silent until the next print.
        if (printJob != null && printPending) {
            if (printJob.isCompleted()) {
                Toast.makeText(this, "Completed", Toast.LENGTH_SHORT).show();
            } else if (printJob.isStarted()) {
                Toast.makeText(this, "Started", Toast.LENGTH_SHORT).show();
            } else if (printJob.isBlocked()) {
                Toast.makeText(this, "Blocked", Toast.LENGTH_SHORT).show();
            } else if (printJob.isCancelled()) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            } else if (printJob.isFailed()) {
                Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
            } else if (printJob.isQueued()) {
                Toast.makeText(this, "Queued", Toast.LENGTH_SHORT).show();
            }
            printPending = false;
        }
    }
}
