/*
 * Loads and caches card back and card face textures from image assets. The face set and back come
 * from stored settings, and the face resolution comes from screen size. Faces are loaded through
 * loadCardTextures and read back with getCardFaceTexture. A preference change for either setting
 * reloads the affected textures into the same Texture objects.
 */
package com.ixdaria.cardgame.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.Card;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.mobilestorm.util.TextureLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Manages Texture objects for rendering cards, uses shared preferences value to determine which deck of card faces to use
public class CardTextureManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Texture cardBackTexture;

    /**
     * Cache of loaded faces; for a card absent here, getCardFaceTexture returns null.
     */
    private Map<Card, Texture> cardFaceTexturesByCard;

    private Context context;

    private TextureLoader textureLoader;

    private AppKeyValueStore appKeyValueStore;

    /**
     * loadCardBackTexture runs inside the constructor and uses the injected store and loader, so
     * the injection requests above must have filled them by then.
     */
    public CardTextureManager() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, TextureLoader.class);

        cardFaceTexturesByCard = new HashMap<>();

        loadCardBackTexture();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("ASCardFaceSetNameKey".equals(key)) {
            // Reloads exactly the cards already cached, using the new face set. The key set is
            // copied into a list because loadCardTextures takes a List.
            loadCardTextures(new ArrayList<>(cardFaceTexturesByCard.keySet()));
        } else if ("ASCardBackNameKey".equals(key)) {
            loadCardBackTexture();
        }
    }

    public Texture getCardFaceTexture(Card card) {
        return cardFaceTexturesByCard.get(card);
    }

    public Texture getCardBackTexture() {
        return cardBackTexture;
    }

    public String getCardFaceAssetPath(String faceSetName, int scale, Card card) {
        String parent = String.format("libCardGameUI/images/cards/fronts/%s%s/%s", faceSetName, scale == 1 ? "" : String.format(Locale.US, "x%d", scale), faceSetName);

        String suit = card.getSuit().letterString();
        String rank = card.getRank().stringValue();

        return String.format("%s-%s%s%s.png", parent, suit.toLowerCase(Locale.US), rank.toLowerCase(Locale.US), scale == 1 ? "" : String.format(Locale.US, "@%dx", scale));
    }

    public int getTextureScale(String faceSetName) {
        DisplayMetrics dm = AndroidUtils.getDisplayMetrics();

        // Picks from the smaller display side in pixels: under 400 gives 1, under 800 gives 2,
        // otherwise 4. A 1080 by 1920 screen therefore uses 4.
        int smallestSize = Math.min(dm.heightPixels, dm.widthPixels);

        if (smallestSize < 400) {
            return 1;
        } else if (smallestSize < 800) {
            return 2;
        } else {
            return 4;
        }
    }

    public void loadCardTextures(List<Card> cards) {
        String faceSetName = appKeyValueStore.getString("ASCardFaceSetNameKey");
        if (faceSetName == null) {
            // With no stored face set, the v3 set is used.
            faceSetName = "v3";
        }

        int scaleFactor = getTextureScale(faceSetName);
        String scaleSuffix = (scaleFactor == 1 ? "" : String.format(Locale.US, "x%d", scaleFactor));
        String filenameSuffix = (scaleFactor == 1 ? "" : String.format(Locale.US, "@%dx", scaleFactor));

        String parent = String.format("libCardGameUI/images/cards/fronts/%s%s/%s", faceSetName, scaleSuffix, faceSetName);

        for (Card card : cards) {
            String rank = card.getRankString();
            String suit = card.getSuit().letterString();

            String assetPath = String.format("%s-%s%s%s.png", parent, suit.toLowerCase(Locale.US), rank.toLowerCase(Locale.US), filenameSuffix);

            // A cached card keeps its Texture object and only gets new image data, so the map
            // entry and any reference to it stay the same object.
            if (!cardFaceTexturesByCard.containsKey(card)) {
                Texture texture = textureLoader.loadTextureFromImageAsset(assetPath, "cardFace-" + rank + suit, null);
                cardFaceTexturesByCard.put(card, texture);
            } else {
                Texture existingTexture = cardFaceTexturesByCard.get(card);
                textureLoader.updateTextureWithImageAsset(existingTexture, assetPath, null);
            }
        }
    }

    private void loadCardBackTexture() {
        String cardBackName = appKeyValueStore.getString("ASCardBackNameKey");
        if (cardBackName == null) {
            cardBackName = "1";
        }

        // The default back name 1 gives libCardGameUI/images/cards/backs/CardBack-1.png. The first
        // call creates the texture, and later calls refill it.
        String assetPath = String.format("libCardGameUI/images/cards/backs/CardBack-%s.png", cardBackName);

        if (cardBackTexture == null) {
            cardBackTexture = textureLoader.loadTextureFromImageAsset(assetPath, "cardBack", null);
        } else {
            textureLoader.updateTextureWithImageAsset(cardBackTexture, assetPath, null);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
}
