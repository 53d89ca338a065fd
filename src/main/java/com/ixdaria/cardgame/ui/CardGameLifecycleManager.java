package com.ixdaria.cardgame.ui;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.callbacks.ManualFinishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAIEngine;
import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.ui.notifications.GameNotificationProcessor;
import com.ixdaria.cardgame.ui.scenecontrollers.TableController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.json.JsonArchiver;
import com.ixdaria.json.JsonUnarchiver;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts, pauses, saves and continues games, and moves between the menu and the table. Each game
 * is registered as "Game", with its local player as "LocalPlayer". A single-player game is saved
 * whenever it waits for a player's action, so that it can be continued after a restart.
 */
public abstract class CardGameLifecycleManager<CardGameType extends CardGame<?, ?>> {

    private static final Logger logger = LoggerFactory.getLogger("CardGameLifecycleManager");

    private static final String SavedGameKey = "CardGameLifecycleManager:SavedGame";

    protected AppKeyValueStore appKeyValueStore;
    protected MainActivity mainActivity;
    protected NotificationCenter notificationCenter;
    protected GameNotificationProcessor gameNotificationProcessor;
    protected TableController tableController;

    protected CardGameType game;
    protected Player localPlayer;

    /**
     * True while a game is on the table rather than behind the menu.
     */
    private boolean gameplayActive;

    /**
     * Set while the scores shown at a hand's end hold the game; done when they are hidden.
     */
    private ManualFinishable handEndScoresHidden;

    public CardGameLifecycleManager() {
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, GameNotificationProcessor.class);
        DependencyInjector.requestInjection(this, TableController.class);

        notificationCenter.addObserver(this, "gameDidRequestAction", "PlayerDidReceiveActionRequestNotification");
        notificationCenter.addObserver(this, "gameDidEnd", "GameDidEndNotification");
    }

    protected abstract CardGameType getCardGame(List<Player> players);

    protected abstract Class getCardGameClass();

    protected abstract CardGameAIEngine getAIEngine();

    protected abstract CardGameUIHumanPlayer getUIHumanPlayer();

    public abstract JsonUnarchiver getJsonArchiver();

    public void onSinglePlayerButtonPressed() {
        if (game != null && !game.isMultiplayer()) {
            continueGameplay();
        } else if (canResumeGame()) {
            resumeGame();
        } else {
            startNewGame(getCardGame(createSinglePlayerPlayers()));
        }
    }

    /**
     * The local player in the South seat and an AI player in each other seat.
     */
    protected List<Player> createSinglePlayerPlayers() {
        List<Player> players = new ArrayList<>();

        for (PlayerPosition position : PlayerPosition.values()) {
            Player player = position == PlayerPosition.South ? getUIHumanPlayer() : new CardGameAsynchronousAIPlayer(getAIEngine());
            player.setPosition(position);
            players.add(player);
        }

        for (Player player : players) {
            if (player.isAi()) {
                player.setName(CardGameAIPlayer.generateAiName(player, players));
            }
        }

        return players;
    }

    /**
     * Puts the game on the table and starts it.
     */
    public void startNewGame(CardGameType newGame) {
        setGame(newGame);

        notificationCenter.postNotification("ResetGraphicsNotification", null);
        startGameplay();

        newGame.startGame();
    }

    public boolean canResumeGame() {
        return appKeyValueStore.getString(SavedGameKey) != null;
    }

    /**
     * Continues the saved single-player game: its table is laid out as it stood, then the player
     * whose turn it was is asked again.
     */
    @SuppressWarnings("unchecked")
    public void resumeGame() {
        Object savedGame = null;

        try {
            savedGame = getJsonArchiver().decode(appKeyValueStore.getString(SavedGameKey));
        } catch (RuntimeException e) {
            logger.warn("The saved game could not be read", e);
        }

        if (!getCardGameClass().isInstance(savedGame)) {
            appKeyValueStore.removeKey(SavedGameKey);
            backToMenu();
            return;
        }

        continueGame((CardGameType) savedGame);
    }

    /**
     * Lays out a game that is under way, as it stands, and asks the player whose turn it is again.
     */
    protected void continueGame(CardGameType continuedGame) {
        setGame(continuedGame);

        notificationCenter.postNotification("ResetGraphicsNotification", null);
        startGameplay();

        notificationCenter.postNotification("SavedGameDidContinueNotification", continuedGame, null);
        continuedGame.continueGame();
    }

    private void setGame(CardGameType newGame) {
        gameNotificationProcessor.reset();
        gameNotificationProcessor.setPaused(false);
        handEndScoresHidden = null;

        game = newGame;
        localPlayer = null;

        for (Player player : newGame.getPlayers()) {
            if (player instanceof CardGameUIHumanPlayer) {
                localPlayer = player;
            }
        }

        DependencyInjector.registerObject(localPlayer, "LocalPlayer");
        DependencyInjector.registerObject(newGame, "Game");
    }

    /**
     * Shows the table for play.
     */
    protected void startGameplay() {
        gameplayActive = true;

        mainActivity.hideMenu();
        mainActivity.setPlayingSinglePlayerGame(!game.isMultiplayer());
        showGameButtons(true);
        tableController.tiltToGameplayAngle();

        notificationCenter.postNotification("GameplayDidStart", null);
    }

    /**
     * Brings the paused game back from behind the menu.
     */
    protected void continueGameplay() {
        startGameplay();

        notificationCenter.postNotification("ShowGraphicsNotification", null);
        gameNotificationProcessor.setPaused(false);
    }

    /**
     * Saves the single-player game each time it waits for a player's action.
     */
    public void gameDidRequestAction(Notification notification) {
        if (notification.getObject() == game && !game.isMultiplayer()) {
            JsonArchiver archiver = new JsonArchiver();
            archiver.encodeRootObject(game);

            appKeyValueStore.setString(SavedGameKey, archiver.toString());
        }
    }

    public void gameDidEnd(Notification notification) {
        if (notification.getObject() == game && !game.isMultiplayer()) {
            appKeyValueStore.removeKey(SavedGameKey);
        }
    }

    public void tiltToMenuAngle() {
        tableController.tiltToMenuAngle();
    }

    public boolean shouldHandleBackButton() {
        return gameplayActive;
    }

    public boolean handleBackButton() {
        backToMenu();

        return true;
    }

    /**
     * Leaves the table for the menu. A game still under way pauses behind the menu: the menu's
     * single-player button brings it back.
     */
    public void backToMenu() {
        gameplayActive = false;

        gameNotificationProcessor.setPaused(true);
        notificationCenter.postNotification("HideGraphicsNotification", null);
        notificationCenter.postNotification("GameplayDidPause", null);

        hideGameButtons();
        mainActivity.hideScores();
        mainActivity.setPlayingSinglePlayerGame(false);
        mainActivity.showMenu();
        tiltToMenuAngle();
    }

    /**
     * Shows the scores. At a hand's end they hold the game until hideScores.
     */
    public void showScores(boolean handEnded) {
        if (handEnded) {
            handEndScoresHidden = new ManualFinishable();
        }

        mainActivity.showScores();
    }

    public void hideScores() {
        mainActivity.hideScores();

        ManualFinishable scoresHidden = handEndScoresHidden;
        handEndScoresHidden = null;

        if (scoresHidden != null) {
            scoresHidden.done();
        }
    }

    /**
     * Runs the runnable once the scores shown at a hand's end are hidden, at once if none show.
     */
    public void afterScoresHidden(Runnable runnable) {
        if (handEndScoresHidden == null) {
            runnable.run();
        } else {
            handEndScoresHidden.afterFinished(runnable);
        }
    }

    public void hideGameButtons() {
        mainActivity.hideHomeButton(true);
    }

    public void showGameButtons(boolean animated) {
        mainActivity.showHomeButton(animated);
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setGameNotificationProcessor(GameNotificationProcessor gameNotificationProcessor) {
        this.gameNotificationProcessor = gameNotificationProcessor;
    }

    public void setTableController(TableController tableController) {
        this.tableController = tableController;
    }
}
