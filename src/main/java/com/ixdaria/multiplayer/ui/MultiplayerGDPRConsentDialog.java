/*
 * Builds a modal consent dialog whose two buttons decide whether multiplayer setup goes on.
 * Agreeing records consent in the key-value store and tells the connection controller to continue.
 * Declining, like any other cancel, terminates the multiplayer connections.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.widget.TextView;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.dialog.GameDialog;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * Asks a player in the European Economic Area to agree to the multiplayer account before one is
 * made. Agreeing is stored ("GDPRAccountConsentKey") and entering multiplayer goes on; declining
 * leaves multiplayer.
 */
public class MultiplayerGDPRConsentDialog extends GameDialog {

    /**
     * These fields are filled by the injection requests in the constructor, before any listener
     * that uses them can run.
     */
    MultiplayerConnectionController multiplayerConnectionController;
    AppKeyValueStore appKeyValueStore;

    public MultiplayerGDPRConsentDialog(Context context) {
        super(context);

        DependencyInjector.requestInjection(this, "MultiplayerConnectionController", "multiplayerConnectionController");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");

        setContentView(R.layout.multiplayer_message_dialog);
        // A tap outside the dialog does not count as declining.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.textViewTitle)).setText(R.string.multiplayer_gdpr_title);
        ((TextView) findViewById(R.id.textViewMessage)).setText(R.string.multiplayer_gdpr_message);

        TextView decline = findViewById(R.id.buttonCancel);
        decline.setText(R.string.multiplayer_gdpr_decline);
        // Decline goes through cancel(), so it shares the cancel listener with every other way the
        // dialog is cancelled.
        decline.setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> multiplayerConnectionController.terminateMultiplayerConnections());

        TextView agree = findViewById(R.id.buttonConfirm);
        agree.setText(R.string.multiplayer_gdpr_agree);
        agree.setOnClickListener(v -> {
            appKeyValueStore.setBoolean("GDPRAccountConsentKey", true);
            // dismiss() does not fire the cancel listener, so consenting does not terminate the
            // connections that onGDPRConsentDialogCompleted continues.
            dismiss();
            multiplayerConnectionController.onGDPRConsentDialogCompleted();
        });
    }

    public void setMultiplayerConnectionController(MultiplayerConnectionController multiplayerConnectionController) {
        this.multiplayerConnectionController = multiplayerConnectionController;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
}
