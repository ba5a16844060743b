/*
 * Shows an about page in a WebView under a toolbar whose up arrow acts as back. The WebViewClient
 * subclass makes the progress bar visible when it is built and hides it when a page finishes. A
 * tapped link stays in the WebView only when its host is the fixed domain or one of its
 * subdomains. Every other link goes out as a view intent.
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

import java.util.Locale;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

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
         * The bar is made visible only here, so only the first load shows it.
         */
        public ProgressWebViewClient(ProgressBar progress){
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is looked up in the activity layout because the constructor does not keep
            // its argument.
            ProgressBar progBar = (ProgressBar)findViewById(R.id.progressbar);
            progBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(isHostWithin(url, "university.example")) {
                view.loadUrl(url);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            // Returning true means the WebView does no navigation of its own; in-domain URLs are
            // loaded again through loadUrl.
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_description);
        ProgressBar p1 = (ProgressBar)findViewById(R.id.progressbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("About Us");
        WebView myWebView = (WebView) findViewById(R.id.webview);

        myWebView.setWebViewClient(new ProgressWebViewClient(p1));

        // LOAD_NO_CACHE makes every visit fetch the page fresh from the network.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.loadUrl("http://www.university.example/andr/about_us.html");
    }
}
