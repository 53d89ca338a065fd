/*
 * Declares the calls the multiplayer code makes into the app's screens. The handlers in this
 * package reach it through MessageHandler's injected multiplayerUiDelegate field. T is the game
 * type passed to startNewGame. It has no behaviour of its own, so the implementation decides how
 * each alert, dialog or navigation step is shown.
 */
package com.ixdaria.multiplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.cardgame.Player;
import com.ixdaria.multiplayer.state.PlayerInfo;

import java.util.List;
import java.util.Map;

/**
 * What the multiplayer layer asks of the app's screens: games, alerts and dialogs, navigation,
 * notifications. Registered as "MultiplayerUIDelegate".
 */
public interface MultiplayerUiDelegate<T> {
    void startNewGame(T game);

    void joinMultiplayerTable();

    void leaveMultiplayerTable();

    void leaveMultiplayerTableAndRejoinPool(Map<String, Object> poolInfo);

    void leaveMultiplayerTableFromUI();

    /**
     * Called by PlayerSwitchedToAiMessageHandler after that seat's player has been marked AI and
     * its boot button has been hidden.
     */
    void playerDisconnected(Player player);

    /**
     * From PlayersUpdatedMessageHandler this list holds only the newcomers, and that handler never
     * passes an empty list.
     */
    void playersJoinedGame(List<PlayerInfo> playerInfos);

    void updateSenderUserImageForChatMessage(ChatMessage chatMessage, CompletionHandler completionHandler);

    void receivedChatMessage(ChatMessage chatMessage);

    void displayDialog(MultiplayerDialogType dialogType);

    void displayModalProgress(String message);

    void hideModalProgress();

    /**
     * The four displayAlert overloads add, in turn, a completion Runnable and an afterTransition
     * flag to the title and message.
     */
    void displayAlert(String title, String message);

    void displayAlert(String title, String message, boolean afterTransition);

    void displayAlert(String title, String message, Runnable completionHandler);

    void displayAlert(String title, String message, Runnable completionHandler, boolean afterTransition);

    /**
     * The cancel and confirm choices each carry a title and a Runnable. The longer overload adds
     * the afterTransition flag.
     */
    void displayConfirmDialog(String title, String message, String cancelTitle, Runnable cancelCompletionHandler, String confirmTitle, Runnable confirmCompletionHandler);

    void displayConfirmDialog(String title, String message, String cancelTitle, Runnable cancelCompletionHandler, String confirmTitle, Runnable confirmCompletionHandler, boolean afterTransition);

    Activity getMainActivity();

    void enterMultiplayer();

    void exitMultiplayer();

    void terminateMultiplayerConnections();

    void navigateMultiplayerToMainMenu();

    void showAddTokens();

    void showInviteFriends();

    void hideMultiplayerGameOptions();

    void handlePushNotificationUserInfo(Map<String, Object> userInfo);

    void handleExternalPushNotificationUserInfo(Map<String, Object> userInfo);

    void showAppInAppStore();

    boolean isAppInBackground();

    Drawable getRandomAvatarImage();

    void showCommunityPolicy();
}
