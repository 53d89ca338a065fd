package com.ixdaria.multiplayer.handler;

import com.ixdaria.accountclient.TokenService;
import com.ixdaria.dependencies.DependencyInjector;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "game result" {winners: [positions], scores, rated}: the server's word on the finished game; "MultiplayerGameResultNotification" is posted with the parameters, the table's game ended and the token count read again.
 */
public class GameResultMessageHandler extends MessageHandler {

    private TokenService tokenService;

    public GameResultMessageHandler() {
        DependencyInjector.requestInjection(this, "TokenService", "tokenService");
    }

    @Override
    public void handle(GameMessage message) {
        notificationCenter.postNotification("MultiplayerGameResultNotification", multiplayerState, message.getParameterJson().toMap());
        multiplayerController.endGame();
        tokenService.requestTokenData(null);
    }

    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }
}
