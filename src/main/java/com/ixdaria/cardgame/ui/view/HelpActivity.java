/*
 * Shows the help pages in the inherited web view. When help2.html can be read from app storage,
 * its text is loaded under the help content URL; otherwise the WebView fetches that URL itself.
 * Once the page has loaded, it jumps to the part named in the launching intent.
 */
package com.ixdaria.cardgame.ui.view;

import android.webkit.WebView;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.FileUtils;

/**
 * The help pages: the copy HelpContentPrefetcher keeps in help2.html when there is one, else the
 * server's. The "InitialIdExtrasKey" extra names the part to show first.
 */
public class HelpActivity extends GenericWebContentActivity {

    public static final String InitialIdExtrasKey = "InitialIdExtrasKey";

    private static final String HelpFileName = "help2.html";

    @Override
    protected String getActionBarTitle() {
        return "Help";
    }

    @Override
    protected String getBaseUrl() {
        return AndroidUtils.getServerBaseUrl();
    }

    @Override
    protected void loadContent() {
        String helpContentUrl = AndroidUtils.getHelpContentUrl();
        String helpContent = FileUtils.readFileToString(HelpFileName, this);

        if (helpContent != null) {
            // Using the help URL as the base lets relative links and assets in the stored copy
            // resolve against the server.
            webView.loadDataWithBaseURL(helpContentUrl, helpContent, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(helpContentUrl);
        }
    }

    @Override
    protected void onContentLoaded(WebView view) {
        String initialId = getIntent().getStringExtra(InitialIdExtrasKey);
        if (initialId != null) {
            // Setting location.hash makes the page scroll to the element whose id matches the
            // extra.
            view.evaluateJavascript("location.hash = '#" + initialId + "';", null);
        }
    }
}
