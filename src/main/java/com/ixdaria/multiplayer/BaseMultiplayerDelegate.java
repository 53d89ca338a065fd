package com.ixdaria.multiplayer;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameOptions;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.json.JsonUnarchiverDelegate;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers itself as "MultiplayerDelegate". When a game from the server is read, the seats come
 * under the class names "LocalPlayer" (this client's seat), "NetworkedPlayer" and
 * "NetworkedAIPlayer"; they become the game's own local and networked players here.
 */
public abstract class BaseMultiplayerDelegate<G extends CardGame<?, ?>, O extends CardGameOptions> implements MultiplayerDelegate<G, O>, JsonUnarchiverDelegate {

    public BaseMultiplayerDelegate() {
        DependencyInjector.registerObject(this, "MultiplayerDelegate");
    }

    public Set<String> getClientSupportedOptions() {
        Set<String> options = new HashSet<>();
        options.add("rated");
        return options;
    }

    @Override
    public Object createObjectForClassName(String className) {
        switch (className) {
            case "LocalPlayer":
                return createLocalPlayer();
            case "NetworkedPlayer":
                return createNetworkedPlayer(false);
            case "NetworkedAIPlayer":
                return createNetworkedPlayer(true);
            default:
                return null;
        }
    }
}
