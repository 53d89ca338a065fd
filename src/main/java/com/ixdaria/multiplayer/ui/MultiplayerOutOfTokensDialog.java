/*
 * Builds a two-button message dialog saying the player has run out of tokens. The Not now button
 * only closes it. The confirm button closes it and then asks the multiplayer UI delegate to show
 * the add-tokens screen. The delegate is requested from the dependency injector when the dialog is
 * built, or can be set with setMultiplayerUIDelegate, and it must be present before the confirm
 * button is tapped.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.widget.TextView;

import com.ixdaria.android.dialog.GameDialog;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;

/**
 * Tells the player a game needs a token and offers the token store.
 */
public class MultiplayerOutOfTokensDialog extends GameDialog {

    MultiplayerUiDelegate<?> multiplayerUIDelegate;

    public MultiplayerOutOfTokensDialog(Context context) {
        super(context);

        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.multiplayer_message_dialog);
        ((TextView) findViewById(R.id.textViewTitle)).setText(R.string.multiplayer_out_of_tokens_title);
        ((TextView) findViewById(R.id.textViewMessage)).setText(R.string.multiplayer_out_of_tokens_message);

        TextView notNow = findViewById(R.id.buttonCancel);
        notNow.setText(R.string.multiplayer_out_of_tokens_cancel);
        notNow.setOnClickListener(v -> dismiss());

        TextView getTokens = findViewById(R.id.buttonConfirm);
        getTokens.setText(R.string.multiplayer_out_of_tokens_confirm);
        getTokens.setOnClickListener(v -> {
            dismiss();
            multiplayerUIDelegate.showAddTokens();
        });
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }
}
