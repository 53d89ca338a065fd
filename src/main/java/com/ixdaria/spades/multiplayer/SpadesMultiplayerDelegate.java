/*
 * Supplies the Spades-specific pieces the shared multiplayer delegate asks for: options built from
 * a server map, the local UI player, AI-engine players for networked seats, a game serializer and
 * a short progress string. localPlayer comes from dependency injection requested in the
 * constructor, and getGameStatus returns an empty string until it is set. The serializer names
 * this object as its unarchiver delegate, so unarchiving callbacks come back here.
 */
package com.ixdaria.spades.multiplayer;

import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesKeyedObjectFactory;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.json.JsonSerializer;
import com.ixdaria.multiplayer.BaseMultiplayerDelegate;
import com.ixdaria.spades.cardgame.ui.SpadesUIHumanPlayer;

import java.util.Map;
import java.util.Set;

public class SpadesMultiplayerDelegate extends BaseMultiplayerDelegate<SpadesGame, SpadesGameOptions> {
    Player localPlayer;

    /**
     * Class constructor
     */
    public SpadesMultiplayerDelegate() {
        // Until injection fills localPlayer, the field is null, which getGameStatus checks for.
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
    }

    /**
     * Gets the set of game options this client supports.
     *
     * @return Set of client-supported game options
     */
    public Set<String> getClientSupportedOptions() {
        Set<String> options = super.getClientSupportedOptions();

        // Spades options are added to the set the base class returns, so that set has to accept
        // additions.
        options.addAll(SpadesGameOptions.clientSupportedOptions());

        return options;
    }

    /**
     * Generates a game options object for the given options map (i.e. from the server)
     *
     * @param options Options map
     *
     * @return Game options object
     */
    public SpadesGameOptions createGameOptions(Map<String, Object> options) {
        return new SpadesGameOptions(options);
    }

    public Player createLocalPlayer() {
        return new SpadesUIHumanPlayer();
    }

    public Player createNetworkedPlayer(boolean ai) {
        // Each call builds its own engine, so players made here share no AI state.
        SpadesAIEngine networkedEngine = new SpadesAIEngine();
        Player player = new CardGameAsynchronousAIPlayer(networkedEngine);

        ((CardGameAsynchronousAIPlayer)player).setNetworked(true);
        ((CardGameAsynchronousAIPlayer)player).setAi(ai);

        return player;
    }

    public String getGameStatus(SpadesGame game) {
        if ((game == null) || (localPlayer == null)) {
            return "";
        }

        // The maximum starts at 0, so negative scores read as 0.
        int highestScore = 0;
        for (Player otherPlayer : game.getPlayers()) {
            highestScore = Math.max(highestScore, game.scoreForPlayer(otherPlayer));
        }

        int winningScore = game.getOptions().getWinningScore().intValue();

        // Shows the leading score capped at the target. Example: scores 320 and 540 with
        // winningScore 500 give "500/500".
        return String.format("%d/%d", Math.min(highestScore, winningScore), winningScore);
    }

    public JsonSerializer createGameSerializer() {
        JsonSerializer serializer = new JsonSerializer();
        serializer.setObjectFactory(new SpadesKeyedObjectFactory());
        serializer.setJsonUnarchiverDelegate(this);

        return serializer;
    }

    /**
     * injected local player
     *
     * @param localPlayer Local player.
     */
    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }
}
