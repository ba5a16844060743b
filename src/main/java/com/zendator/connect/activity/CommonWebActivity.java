/*
 * A generic web screen: the caller passes a toolbar title in the "ViewTitle" extra and a start URL
 * in the "Uri" extra. The WebView runs with JavaScript, zoom and a wide viewport. Navigation stays
 * inside the view only for hosts under two fixed domains and their subdomains. Any other link
 * becomes an ACTION_VIEW intent, and if no app handles it, the error is swallowed. The menu's
 * refresh item recreates the activity, which reads the same extras again and reloads the start
 * URL.
 */
package com.zendator.connect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

import java.util.Locale;

public class CommonWebActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Uses finish rather than back, so the up arrow closes this screen outright even when the
        // WebView has history.
        finish();
        return true;
    }

    /**
     * The match ignores case and needs either an exact host or a dot-separated suffix. With domain
     * "a.ex", the host "m.a.ex" passes, while "xa.ex" and a URL with no host fail.
     */
    private static boolean isHostWithin(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public class ProgressWebViewClient extends WebViewClient{
        /**
         * Visibility is set only at construction, so only the first page load shows the bar.
         */
        public ProgressWebViewClient(ProgressBar progress){
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This works because the client is an inner class; the call resolves against the
            // enclosing activity's layout.
            ProgressBar progBar = (ProgressBar)findViewById(R.id.progressbar);
            progBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A host under either domain keeps the page in this WebView, and each such URL is
            // logged.
            if(isHostWithin(url, "university.example") || isHostWithin(url, "universitymail.example")) {
                Log.d("urlLoad", "shouldOverrideUrlLoading: "+url);
                view.loadUrl(url);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // No installed app opens this link; the page stays as it is.
                }
            }
            // Returns true in both branches, so the WebView never performs a navigation by itself.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String viewTitle = intent.getStringExtra("ViewTitle");
        String uri = intent.getStringExtra("Uri");
        setContentView(R.layout.common_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ProgressBar p1 = (ProgressBar)findViewById(R.id.progressbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(viewTitle);
        WebView myWebView = (WebView) findViewById(R.id.webview);
        // Without a WebChromeClient, the WebView does not show page JavaScript dialogs such as
        // alerts.
        myWebView.setWebChromeClient(new WebChromeClient());

        myWebView.setWebViewClient(new ProgressWebViewClient(p1));

        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport lays the page out at its declared width and
        // starts it zoomed out to fit. An initial scale of 0 leaves the starting zoom to the
        // WebView's default.
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setBuiltInZoomControls(true);

        myWebView.setInitialScale(0);
        myWebView.loadUrl(uri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.commonactivity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh_home) {
            // recreate runs onCreate again with the same intent. The page is therefore reloaded
            // from the "Uri" extra, not from the URL currently shown, and with caching off.
            recreate();
            return true;
        }

        // Any other item, including home, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
