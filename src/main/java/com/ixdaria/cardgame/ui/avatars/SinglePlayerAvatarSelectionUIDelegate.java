/*
 * Supplies the single-player avatar chooser with its title, the current selection and a custom
 * image taken from cardGamePlayerImageService, and saves selections in the app key-value store. It
 * is Serializable, but its three dependencies are transient, so they are requested from the
 * injector in the constructor and again after deserialization through readObject.
 */
package com.ixdaria.cardgame.ui.avatars;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdaria.accountclient.AvatarSelectionUIDelegate;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ui.CardGamePlayerImageService;
import com.galroren.util.Function;
import com.galroren.util.Tuple;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SinglePlayerAvatarSelectionUIDelegate implements AvatarSelectionUIDelegate, Serializable {
    
    private transient Context context;
    
    private transient AppKeyValueStore appKeyValueStore;
    
    private transient CardGamePlayerImageService cardGamePlayerImageService;
    
    public SinglePlayerAvatarSelectionUIDelegate() {
        registerForDependencyInjection();
    }
    
    private void registerForDependencyInjection() {
        // Asks for "AndroidAppContext"; the context is used only for resources in
        // customImageWithCallback.
        DependencyInjector.requestInjection(SinglePlayerAvatarSelectionUIDelegate.this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(SinglePlayerAvatarSelectionUIDelegate.this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(SinglePlayerAvatarSelectionUIDelegate.this, "CardGamePlayerImageService", "cardGamePlayerImageService");
    }
    
    // Transient dependencies are injected again after deserialization
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject must run first to restore the serialized state before the dependencies
        // are requested.
        in.defaultReadObject();
        
        registerForDependencyInjection();
    }
    
    @Override
    public boolean hasCustomImage() {
        return true;
    }
    
    @Override
    public String uiTitle() {
        return "Your Player Image";
    }
    
    @Override
    public void customImageWithCallback(Function<Tuple<Boolean, Drawable>> callback) {
        // The callback runs synchronously with TRUE and a non-null image: the human default image
        // when there is one, otherwise the bundled default_profile.
        Drawable image = cardGamePlayerImageService.getHumanDefaultImage();
        
        if (image == null) {
            image = context.getResources().getDrawable(R.drawable.default_profile);
        }
        
        callback.run(new Tuple<Boolean, Drawable>(Boolean.TRUE, image));
    }
    
    @Override
    public String currentAvatarSelection() {
        return appKeyValueStore.getString("ASAvatarNameKey");
    }
    
    @Override
    public void avatarSelectionChanged(String originalAvatarName, String newAvatarName) {
        // Writes under ASAvatarNameKey, the same key currentAvatarSelection reads, and sets
        // ASProfileNeedsToBeSyncedKey so the change is marked for syncing.
        appKeyValueStore.setString("ASAvatarNameKey", newAvatarName);
        appKeyValueStore.setBoolean("ASProfileNeedsToBeSyncedKey", true);
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
    
    public void setCardGamePlayerImageService(CardGamePlayerImageService cardGamePlayerImageService) {
        this.cardGamePlayerImageService = cardGamePlayerImageService;
    }
}
