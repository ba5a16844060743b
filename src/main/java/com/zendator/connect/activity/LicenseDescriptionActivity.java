/*
 * Displays the legal page from the campus website in a WebView with caching turned off. The
 * progress bar is shown when the client is constructed, just before loadUrl, and hidden in
 * onPageFinished. A tapped link stays in the WebView only when its host is the campus host or one
 * of its subdomains; any other link is handed to another app through an ACTION_VIEW intent.
 */
package com.zendator.connect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

public class LicenseDescriptionActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_description);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Legal");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new LicenseWebViewClient(pb));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("https://www.campus.example/andr/license_description.html");
    }

    public class LicenseWebViewClient extends WebViewClient {

        public LicenseWebViewClient(ProgressBar pb) {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressBar pb = findViewById(R.id.progressbar);
            pb.setVisibility(View.GONE);
        }

        /**
         * Lowercases the host so that case differences do not matter, and requires a dot before
         * the suffix, so a host that merely ends in the same letters is rejected. A URL with no
         * host, such as a mailto: link, returns false.
         */
        private boolean isCampusHost(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase();
            return host.equals("campus.example") || host.endsWith(".campus.example");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true in both branches, so the WebView never follows a link on its own;
            // same-site links are loaded explicitly here instead.
            if (isCampusHost(url)) {
                view.loadUrl(url);
            }
            else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            return true;
        }
    }
}
