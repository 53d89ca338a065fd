package com.ixdaria.cardgame.ui;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.callbacks.ManualFinishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAIEngine;
import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.ui.notifications.GameNotificationProcessor;
import com.ixdaria.cardgame.ui.scenecontrollers.PlayerMessageController;
import com.ixdaria.cardgame.ui.scenecontrollers.TableController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.json.JsonArchiver;
import com.ixdaria.json.JsonUnarchiver;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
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
    protected PlayerMessageController<CardGameType> playerMessageController;
    protected MultiplayerState multiplayerState;
    protected Scene scene;
    protected MultiplayerUiDelegate<?> multiplayerUiDelegate;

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
        DependencyInjector.requestInjection(this, PlayerMessageController.class);
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, Scene.class);
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUiDelegate");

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
     * The local player in the South seat and a named AI player in each other seat.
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
                // Alone at the table, the local player has no name to show.
                ((CardGameUIHumanPlayer) player).setShowNameOnTable(newGame.isMultiplayer());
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

    /**
     * After a game's end: a single-player game leaves for the menu, a multiplayer table stays for
     * its next game.
     */
    public void gameOver() {
        if (game.isMultiplayer()) {
            mainActivity.showMultiplayerGameOptions(true);
        } else {
            backToMenu();
            clearGame();
        }
    }

    /**
     * Takes the game off the table; nothing of it is shown any more.
     */
    protected void clearGame() {
        gameNotificationProcessor.reset();
        handEndScoresHidden = null;
        game = null;
        localPlayer = null;

        DependencyInjector.registerObject(null, "Game");
        DependencyInjector.registerObject(null, "LocalPlayer");
        notificationCenter.postNotification("ResetGraphicsNotification", null);
    }

    public boolean canResumeMultiplayerGame() {
        return multiplayerState.getGame() != null;
    }

    /**
     * Lays the multiplayer game out again, as after the activity or its surface was made anew.
     */
    @SuppressWarnings("unchecked")
    public void resumeMultiplayerGame() {
        continueGame((CardGameType) multiplayerState.getGame());
    }

    /**
     * At a multiplayer table: the table's options show until its game starts.
     */
    public void joinMultiplayerTable() {
        if (game != null && !game.isMultiplayer()) {
            // The single-player game stays saved; the menu's button continues it later.
            clearGame();
        }

        gameplayActive = true;

        mainActivity.hideMenu();
        mainActivity.setPlayingSinglePlayerGame(false);
        mainActivity.showHomeButton(true);
        mainActivity.showChatButton(true);
        mainActivity.showMultiplayerGameOptionsButton(true);
        tableController.tiltToGameplayAngle();

        if (multiplayerState.getGame() == null) {
            mainActivity.showMultiplayerGameOptions(true);
        }
    }

    /**
     * The table is left: its game goes, and the menu shows unless the caller goes on elsewhere.
     */
    public void leaveMultiplayerTable(boolean showMenu) {
        if (game != null && game.isMultiplayer()) {
            clearGame();
        }

        mainActivity.hideMultiplayerGameOptions();
        mainActivity.hideChat();

        if (showMenu) {
            backToMenu();
        } else {
            gameplayActive = false;
            hideGameButtons();
        }
    }

    /**
     * A player left the multiplayer game; the server plays the seat from now on.
     */
    public void playerDisconnected(final Player player) {
        if (game != null && game.getPlayers().contains(player)) {
            scene.runInTransaction(() -> playerMessageController.displayAlert(player.getName() + " left", player, 3.0f, 1.0f));
        }
    }

    public void tiltToMenuAngle() {
        tableController.tiltToMenuAngle();
    }

    public boolean shouldHandleBackButton() {
        return gameplayActive;
    }

    /**
     * Back on the table goes to the menu; at a multiplayer table it asks to leave the table.
     */
    public boolean handleBackButton() {
        if (multiplayerState.getCurrentTable() != null || (game != null && game.isMultiplayer())) {
            multiplayerUiDelegate.leaveMultiplayerTableFromUI();
        } else {
            backToMenu();
        }

        return true;
    }

    /**
     * Leaves the table for the menu. A game still under way pauses behind the menu: the menu's
     * single-player button brings it back.
     */
    public void backToMenu() {
        gameplayActive = false;

        gameNotificationProcessor.setPaused(true);
        if (game != null) {
            notificationCenter.postNotification("HideGraphicsNotification", null);
        }
        notificationCenter.postNotification("GameplayDidPause", null);

        hideGameButtons();
        hideScores();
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
        mainActivity.hideChatButton(true);
        mainActivity.hideMultiplayerGameOptionsButton(true);
    }

    public void showGameButtons(boolean animated) {
        mainActivity.showHomeButton(animated);

        if (game.isMultiplayer()) {
            mainActivity.showChatButton(animated);
            mainActivity.showMultiplayerGameOptionsButton(animated);
        }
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

    public void setPlayerMessageController(PlayerMessageController<CardGameType> playerMessageController) {
        this.playerMessageController = playerMessageController;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setMultiplayerUiDelegate(MultiplayerUiDelegate<?> multiplayerUiDelegate) {
        this.multiplayerUiDelegate = multiplayerUiDelegate;
    }
}
