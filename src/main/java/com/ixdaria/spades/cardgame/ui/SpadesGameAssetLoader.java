/*
 * Preloads textures for a full deck once the OpenGL context exists. The constructor registers the
 * loader, receives the notification center and texture manager by injection, and subscribes
 * openGLInitialized to "OpenGLInitialized". The handler builds one Card for each rank and real
 * suit and passes the list to the texture manager.
 */
package com.ixdaria.spades.cardgame.ui;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Rank;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.ui.CardTextureManager;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;

public class SpadesGameAssetLoader {
    private NotificationCenter notificationCenter;
    private CardTextureManager cardTextureManager;

    public SpadesGameAssetLoader() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, CardTextureManager.class);

        // The notification center must be injected by here, because the subscription happens at
        // once.
        notificationCenter.addObserver(this, "openGLInitialized", "OpenGLInitialized");
    }

    public void openGLInitialized(Notification notification) {
        ArrayList<Card> cards = new ArrayList<>();

        // Cards are ordered by rank, with suits varying within each rank.
        for (Rank rank : Rank.values()) {
            for (Suit suit : Suit.realSuits()) {
                cards.add(new Card(suit, rank));
            }
        }

        cardTextureManager.loadCardTextures(cards);
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setCardTextureManager(CardTextureManager cardTextureManager) {
        this.cardTextureManager = cardTextureManager;
    }
}
