/*
 * Fills the shared web content screen with the company information page from the server's content
 * URL. Links that start with the server base URL stay inside the view.
 */
package com.ixdaria.cardgame.ui.view;

import com.ixdaria.android.AndroidUtils;

/**
 * The studio's page, from the server's static content.
 */
public class CompanyInfoActivity extends GenericWebContentActivity {

    @Override
    protected String getActionBarTitle() {
        return "About Us";
    }

    @Override
    protected String getBaseUrl() {
        return AndroidUtils.getServerBaseUrl();
    }

    @Override
    protected void loadContent() {
        webView.loadUrl(AndroidUtils.getContentUrl("companyinfo"));
    }
}
