/*
 * Fills the debug text screen with formatted debug text from an EmailDispatcher built with empty
 * arguments.
 */
package com.ixdaria.cardgame.ui.view;

public class DebugInfoActivity extends DebugTextActivity {

    @Override
    protected String getBodyText() {
        EmailDispatcher emailDispatcher = new EmailDispatcher("", "", "");
        return emailDispatcher.generatePrettyDebugText();
    }
}
