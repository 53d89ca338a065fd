/*
 * Reuses the avatar chooser, putting a multiplayer delegate under "delegate" unless arguments were
 * already given.
 */
package com.ixdaria.multiplayer.ui;

import android.os.Bundle;

import com.ixdaria.cardgame.ui.options.AvatarSelectionFragment;

/**
 * Edit profile: the player image chooser, choosing for the multiplayer account.
 */
public class EditProfileMenuFragment extends AvatarSelectionFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments the caller supplied are kept as they are, delegate included.
        if (getArguments() == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("delegate", new MultiplayerAvatarSelectionUIDelegate());
            setArguments(arguments);
        }
        super.onCreate(savedInstanceState);
    }
}
