/*
 * Displays the privacy policy page from the campus website in a WebView that bypasses the cache.
 * The client's constructor shows the progress bar just before loadUrl, and onPageFinished hides it
 * again. A tapped link stays inside the WebView only when its host is the campus host or one of
 * its subdomains; every other link opens in another app through an ACTION_VIEW intent.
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

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Privacy Policy");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new PrivacyWebViewClient(pb));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("https://www.campus.example/andr/privacy_policy.html");
    }

    public class PrivacyWebViewClient extends WebViewClient {

        public PrivacyWebViewClient(ProgressBar pb) {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressBar pb = findViewById(R.id.progressbar);
            pb.setVisibility(View.GONE);
        }

        /**
         * The host is lowercased so that case does not matter, and the suffix must follow a dot,
         * so a host that only ends in the same letters fails. A URL with no host, such as a
         * mailto: link, returns false and goes to the external branch.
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
            // Returns true on both paths, so the WebView never navigates by itself; links on the
            // campus site are loaded explicitly here.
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
