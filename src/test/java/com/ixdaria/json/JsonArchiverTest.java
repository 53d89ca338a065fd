/*
 * Round-trips a started Spades game, taken after one AI play, through JsonSerializer using a
 * SpadesKeyedObjectFactory. It checks that shared references come back as single objects: the hand
 * points to the copied game, the dealer is one of the copied players, and an AI engine points to
 * its own player. Serializing the copy must give identical text.
 */
package com.ixdaria.json;

import static org.junit.Assert.*;

import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesKeyedObjectFactory;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.notification.SequentialNotifyingNotificationCenter;
import com.galroren.exception.LoggingExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JsonArchiverTest {

    @Test
    public void aGameInHandComesBackWithItsSharedObjectsAndTheSameText() {
        SequentialNotifyingNotificationCenter center = new SequentialNotifyingNotificationCenter();
        center.setExceptionHandler(new LoggingExceptionHandler());
        // A notification center with a logging exception handler is registered before the game is
        // built.
        DependencyInjector.registerObject(center, "NotificationCenter");
        List<Player> players = new ArrayList<>();
        // One AI player is seated at each PlayerPosition value.
        for (PlayerPosition position : PlayerPosition.values()) {
            Player player = new CardGameAsynchronousAIPlayer(new SpadesAIEngine());
            player.setPosition(position);
            players.add(player);
        }
        SpadesGame game = new SpadesGame(players, new SpadesGameOptions());
        game.startGame();
        ((CardGameAsynchronousAIPlayer) game.getCurrentHand().getCurrentPlayer()).makeAsynchronousPlay();

        JsonSerializer serializer = new JsonSerializer();
        serializer.setObjectFactory(new SpadesKeyedObjectFactory());
        String json = serializer.serialize(game);
        SpadesGame copy = serializer.deserialize(json);

        assertSame(copy, copy.getCurrentHand().getGame());
        assertTrue(copy.getPlayers().contains(copy.getDealer()));
        // The AI engine of the copied player at index 1 must point back to that same copied
        // player, not to a separate copy of it.
        assertSame(copy.getPlayers().get(1), ((CardGameAsynchronousAIPlayer) copy.getPlayers().get(1)).getAiEngine().getPlayer());
        assertEquals(game.getCurrentHand().getCurrentPlayer().getPosition(), copy.getCurrentHand().getCurrentPlayer().getPosition());
        // Serializing the copy again must reproduce the first JSON character for character.
        assertEquals(json, serializer.serialize(copy));
    }
}
