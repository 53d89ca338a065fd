/*
 * Computer-controlled player that delegates the choice of move to an AI engine and plays the
 * chosen action at once. It also provides helpers for picking an AI name that no other player is
 * using.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Coder;
import com.galroren.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardGameAIPlayer extends Player {

    protected CardGameAIEngine aiEngine;

    /**
     * The engine receives a back reference to this player; an engine passed to a second player is
     * pointed at that player instead.
     */
    public CardGameAIPlayer(CardGameAIEngine<?> aiEngine) {
        this();

        this.aiEngine = aiEngine;
        aiEngine.setPlayer(this);
    }

    public CardGameAIPlayer() {
        setAi(true);
    }

    public static String generateAiName(Player currentPlayer, List<Player> players) {

        // A mutable copy is needed because the list from Arrays.asList cannot shrink, and names
        // are removed as they are tried.
        List<String> knownAiNames = new ArrayList<>(aiNames());

        String aiName = null;
        // Each pass removes one random candidate, so the loop ends after at most six tries. A
        // candidate is rejected if any other player already has that name.
        while (aiName == null && knownAiNames.size() > 0) {
            int randomIndex = RandomUtil.randomInt(knownAiNames.size());
            String potentialAiName = knownAiNames.get(randomIndex);
            knownAiNames.remove(randomIndex);

            boolean nameInUse = false;
            // multiplayerAiNameWithBase returns its argument unchanged, so both comparisons below
            // test the same string.
            String potentialMultiplayerAiName = CardGameAIPlayer.multiplayerAiNameWithBase(potentialAiName);

            for (Player player : players) {
                if (!player.equals(currentPlayer) && player.getName() != null
                    && (player.getName().equals(potentialAiName) || player.getName().equals(potentialMultiplayerAiName))) {

                    nameInUse = true;
                    break;
                }
            }

            if (!nameInUse) {
                aiName = potentialAiName;
            }
        }

        // Reached only when every listed name is taken by another player, for example when six
        // other players use all six names; the seat position's enum name is used instead.
        if (aiName == null) {
            aiName = currentPlayer.getPosition().name();
        }

        return aiName;
    }

    public void initializeWithCoder(Coder coder) {
        super.initializeWithCoder(coder);

        // The engine is restored from the coder; its back reference to this player is not set
        // here.
        aiEngine = coder.decodeObject("aiEngine");
    }

    public void encodeWithCoder(Coder coder) {
        super.encodeWithCoder(coder);

        coder.encodeObject("aiEngine", aiEngine);
    }

    public void makePlayInGame(CardGame<?, ?> game, List<Action> possibleActions) {
        // The engine's choice is played on the game at once, within this call.
        game.playAction(aiEngine.chooseBestActionInGame(game, possibleActions));
    }

    public CardGameAIEngine<?> getAiEngine() {
        return aiEngine;
    }

    public static List<String> aiNames() {
        return Arrays.asList("Watson", "Shark", "Queenpin", "Scott", "Maria", "Deuce");
    }

    public static String multiplayerAiNameWithBase(String baseName) {
        return baseName;
    }
}
