/*
 * Supplies the avatar picker with the player's custom image and stores the avatar the player
 * selects. The class is Serializable while every collaborator field is transient, so both the
 * constructor and readObject request injection to refill them. customImageWithCallback prefers the
 * server's image when the device is logged in. It falls back to the locally stored human image and
 * then to a bundled drawable, and every path passes true in the result. Selecting an avatar saves
 * its name in the key-value store, pushes it to the account service and records an analytics
 * event.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.accountclient.AvatarSelectionUIDelegate;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerLoginController;
import com.galroren.util.Function;
import com.galroren.util.Tuple;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiplayerAvatarSelectionUIDelegate implements AvatarSelectionUIDelegate, Serializable {

    private static final Logger logger = LoggerFactory.getLogger("MultiplayerAvatarSelectionUIDelegate");

    /**
     * Transient fields are not written during serialization; readObject repopulates them by
     * injection.
     */
    private transient Context context;
    private transient AccountService accountService;
    private transient AppKeyValueStore appKeyValueStore;
    private transient CardGamePlayerImageService cardGamePlayerImageService;
    private transient MultiplayerLoginController multiplayerLoginController;
    private transient UserImageService userImageService;

    public MultiplayerAvatarSelectionUIDelegate() {
        super();
        registerForDependencyInjection();
    }

    private void registerForDependencyInjection() {
        DependencyInjector.requestInjection(this, "AndroidAppContext",  "context");
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "UserImageService",  "userImageService");
        DependencyInjector.requestInjection(this, "MultiplayerLoginController",  "multiplayerLoginController");
        DependencyInjector.requestInjection(this, "CardGamePlayerImageService",  "cardGamePlayerImageService");
        DependencyInjector.requestInjection(this, "KeyValueStore",  "appKeyValueStore");
    }

    /**
     * All instance fields are transient, so defaultReadObject restores no collaborators, and
     * injection must be requested again before any method runs.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        registerForDependencyInjection();
    }

    @Override
    public void customImageWithCallback(final Function<Tuple<Boolean, Drawable>> callback) {
        // If this device is logged into the multiplayer service try to get the avatar from there.
        // It can differ from the locally stored/default images/avatars.
        if (multiplayerLoginController.isLoggedIn()) {
            // The account service's current user id picks whose image is fetched; either outcome
            // ends in exactly one call to callback.
            userImageService.requestDefaultImageDataForUser(accountService.getCurrentUserId(), false, new NetworkUtils.BytesCompletionHandler() {
                @Override
                public void onSuccess(byte[] data) {
                    // Image bytes that BitmapFactory cannot decode fall back to the local image/avatar.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        localCustomImageWithCallback(callback);
                        return;
                    }
                    Drawable userDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    // Wraps the decoded bitmap with the app's resources so it is scaled for the
                    // screen density.
                    callback.run(new Tuple<>(true, userDrawable));
                }

                @Override
                public void onFailure(String s, Throwable throwable) {
                    // Fall back to the local/hard-coded image/avatar
                    localCustomImageWithCallback(callback);
                }
            });
        } else {
            localCustomImageWithCallback(callback);
        }
    }

    /**
     * Never contacts the server: it tries the image service's human default first and uses the
     * bundled default_profile drawable only when that is null.
     */
    public void localCustomImageWithCallback(final Function<Tuple<Boolean, Drawable>> callback) {
        // Local Human image
        Drawable customImageDrawable = cardGamePlayerImageService.getHumanDefaultImage();
        // Local drawable hard-coded in resources
        if (customImageDrawable == null) {
            customImageDrawable = context.getResources().getDrawable(R.drawable.default_profile);
        }

        callback.run(new Tuple<>(true, customImageDrawable));
    }

    @Override
    public String currentAvatarSelection() {
        // Reads the same key that avatarSelectionChanged writes, so it reflects the last selection
        // made on this device.
        return appKeyValueStore.getString("ASAvatarNameKey");
    }

    @Override
    public String uiTitle() {
        return "Your Player Image";
    }

    @Override
    public void avatarSelectionChanged(String previousAvatarName, String newAvatarName) {
        // The local store is written before the server update, and the update gets a null
        // completion handler. The new choice therefore persists locally whatever the server result
        // is.
        appKeyValueStore.setString("ASAvatarNameKey", newAvatarName);

        accountService.tryUpdateAvatar(newAvatarName, null);

        // Track update
        AppsFlyerAnalytics.trackEvent("af_update", new HashMap<String, Object>() {{
            put("af_content_type", "human_avatar");
        }});
    }

    @Override
    public boolean hasCustomImage() {
        // Always true, so the picker always offers a custom image slot.
        return true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setUserImageService(UserImageService userImageService) {
        this.userImageService = userImageService;
    }

    public void setCardGamePlayerImageService(CardGamePlayerImageService cardGamePlayerImageService) {
        this.cardGamePlayerImageService = cardGamePlayerImageService;
    }

    public void setMultiplayerLoginController(MultiplayerLoginController multiplayerLoginController) {
        this.multiplayerLoginController = multiplayerLoginController;
    }
}
