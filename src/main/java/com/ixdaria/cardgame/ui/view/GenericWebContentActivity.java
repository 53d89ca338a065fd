/*
 * Sets up the action bar and a WebView, then calls loadContent. Subclasses change what is shown by
 * overriding getActionBarTitle, getBaseUrl and loadContent, and can react in onContentLoaded. The
 * WebViewClient decides for each link whether the page navigates in place or the link goes to
 * another app, and it closes the screen if the renderer process dies.
 */
package com.ixdaria.cardgame.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.ui.R;

/**
 * Shows the page at EXTRAS_CONTENT_URL. Links under EXTRAS_BASEURL open in place, others in the
 * browser. Subclasses show their own content.
 */
public class GenericWebContentActivity extends AstarActivity {

    public static final String EXTRAS_CONTENT_URL = "EXTRAS_CONTENT_URL";
    public static final String EXTRAS_BASEURL = "EXTRAS_BASEURL";

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        getSupportActionBar().setTitle(getActionBarTitle());
        setContentView(R.layout.activity_web_content);

        webView = findViewById(R.id.webContentWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String baseUrl = getBaseUrl();
                // Returning false lets the WebView load the link itself; with no base URL extra,
                // every link loads in place.
                if (baseUrl == null || url.startsWith(baseUrl)) {
                    return false;
                }

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so the page stays as it is.
                }
                // True tells the WebView not to load the link, whether or not another app took it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onContentLoaded(view);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                AndroidUtils.trackAnalyticsForOnRenderProcessGone(GenericWebContentActivity.this.getClass().getSimpleName(), detail);
                finish();
                // Returning true tells the WebView the renderer loss was handled, so the app is
                // not killed; that WebView cannot be used again, so the screen closes.
                return true;
            }
        });

        loadContent();
    }

    @Override
    protected void applyInsets(Rect insets) {
        super.applyInsets(insets);
        // The WebView is null until onCreate sets it, so insets that arrive before then do not pad
        // it.
        if (webView != null) {
            webView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    protected String getActionBarTitle() {
        return "";
    }

    /**
     * This is read from the intent each time a link is followed; subclasses may return a fixed
     * base instead.
     */
    protected String getBaseUrl() {
        return getIntent().getStringExtra(EXTRAS_BASEURL);
    }

    protected void loadContent() {
        webView.loadUrl(getIntent().getStringExtra(EXTRAS_CONTENT_URL));
    }

    /**
     * Called when a page has loaded.
     */
    protected void onContentLoaded(WebView view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
