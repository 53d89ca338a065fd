package com.ixdaria.multiplayer;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameOptions;
import com.ixdaria.cardgame.Player;
import com.ixdaria.json.JsonSerializer;

import java.util.Map;
import java.util.Set;

/**
 * The game-specific half of multiplayer: options, players and the serializer that reads games sent
 * by the server. Registered as "MultiplayerDelegate".
 */
public interface MultiplayerDelegate<G extends CardGame<?, ?>, O extends CardGameOptions> {
    Set<String> getClientSupportedOptions();

    O createGameOptions(Map<String, Object> options);

    Player createLocalPlayer();

    Player createNetworkedPlayer(boolean ai);

    String getGameStatus(G game);

    JsonSerializer createGameSerializer();
}
