/*
 * Login dialog offering Facebook and Google sign-in for multiplayer. Dismissing it any other way
 * ends the multiplayer connections through the dismiss listener. Each button first dismisses with
 * that listener removed, then reports its provider name to the connection controller.
 */
package com.ixdaria.multiplayer.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixdaria.android.dialog.GameDialog;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.R;

public class MultiplayerLoginDialog extends GameDialog {

    MultiplayerConnectionController multiplayerConnectionController;

    public MultiplayerLoginDialog(Context context) {
        super(context);
    }

    public MultiplayerLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void setup() {
        super.setup();

        // Injection must come before the listeners below, which call the injected controller.
        DependencyInjector.requestInjection(this, "MultiplayerConnectionController", "multiplayerConnectionController");

        setContentView(R.layout.multiplayer_login_dialog);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                multiplayerConnectionController.terminateMultiplayerConnections();
            }
        });

        GameButton button = findViewById(R.id.buttonFacebook);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears the terminating listener, so the login continues on open
                // connections.
                dismissWithoutTerminatingConnections();
                multiplayerConnectionController.onLoginDialogCompleted("facebook");
            }
        });

        button = findViewById(R.id.buttonGoogle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithoutTerminatingConnections();
                multiplayerConnectionController.onLoginDialogCompleted("google");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reinstalls the listener each time the dialog starts, because
        // dismissWithoutTerminatingConnections removes it. A dialog shown again after a button
        // press would otherwise no longer terminate connections when dismissed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                multiplayerConnectionController.terminateMultiplayerConnections();
            }
        });
    }

    public void dismissWithoutTerminatingConnections() {
        // Removing the listener before dismiss stops the dismissal from calling
        // terminateMultiplayerConnections.
        setOnDismissListener(null);
        dismiss();
    }

    @SuppressWarnings("unused")
    public void setMultiplayerConnectionController(MultiplayerConnectionController multiplayerConnectionController) {
        this.multiplayerConnectionController = multiplayerConnectionController;
    }

}
