/*
 * Runs one four-player spades game in which every seat is an AI player, then prints whether the
 * first two players won. DEBUG and the notification center are set up before anything else is
 * created. Each player gets its own SpadesAIEngine. Results are read only after startGame returns.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.AiLevel;
import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.SequentialNotifyingNotificationCenter;
import com.galroren.exception.LoggingExceptionHandler;

import java.util.Arrays;
import java.util.List;

public class ConsoleSpades {


    public static void main(String[] args) {

        // Any non-null value turns on the debug branches in CardGameUtils, which then depend on
        // CardGameDebugConstants.
        System.setProperty("DEBUG", "1");

        // Registered before any engine, player or game is created. The center has no exception
        // handler of its own, and an observer's exception would otherwise reach the poster as an NPE.
        SequentialNotifyingNotificationCenter notificationCenter = new SequentialNotifyingNotificationCenter();
        notificationCenter.setExceptionHandler(new LoggingExceptionHandler());
        DependencyInjector.registerObject(notificationCenter, "NotificationCenter");

        SpadesAIEngine aiEngine1 = new SpadesAIEngine();
        Player player1 = new CardGameAIPlayer(aiEngine1);
        player1.setName("Player 1");

        SpadesAIEngine aiEngine2 = new SpadesAIEngine();
        Player player2 = new CardGameAIPlayer(aiEngine2);
        player2.setName("Player 2");

        SpadesAIEngine aiEngine3 = new SpadesAIEngine();
        Player player3 = new CardGameAIPlayer(aiEngine3);
        player3.setName("Player 3");

        SpadesAIEngine aiEngine4 = new SpadesAIEngine();
        Player player4 = new CardGameAIPlayer(aiEngine4);
        player4.setName("Player 4");

        SpadesGameOptions options = new SpadesGameOptions();
        options.setAiLevel(AiLevel.Hard);
        
        List<Player> players = Arrays.asList(player1, player2, player3, player4);
        // Arrays.asList gives a fixed-size list, so adding or removing players from it throws.
        SpadesGame game = new SpadesGame(players, options);

        game.startGame();
        
        // Only players 1 and 2 are checked, and the second line labels them Team 1 and Team 2.
        boolean player1DidWin = game.playerDidWin(player1);
        boolean player2DidWin = game.playerDidWin(player2);

        System.out.println("Wins: [" + (player1DidWin ? 1 : 0) + ", " + (player2DidWin ? 1 : 0) + "]");
        System.out.println("Wins: Team 1 -  " + (player1DidWin ? 1 : 0) + ", Team 2 - " + (player2DidWin ? 1 : 0));
    }
}
