package com.ixdaria.accountclient;

import android.graphics.drawable.Drawable;

import com.galroren.util.Function;
import com.galroren.util.Tuple;

import java.io.Serializable;

/**
 * What AvatarSelectionFragment shows and where a choice goes: the single player's stored avatar or
 * the signed-in user's. It travels in the fragment's arguments under "delegate", hence
 * Serializable.
 */
public interface AvatarSelectionUIDelegate extends Serializable {
    /**
     * Whether a section with the user's own image comes first.
     */
    boolean hasCustomImage();

    String uiTitle();

    /**
     * Hands the user's own image to the callback, with true when there is one.
     */
    void customImageWithCallback(Function<Tuple<Boolean, Drawable>> callback);

    /**
     * The chosen avatar's id; null for the user's own image.
     */
    String currentAvatarSelection();

    void avatarSelectionChanged(String originalAvatarName, String newAvatarName);
}
