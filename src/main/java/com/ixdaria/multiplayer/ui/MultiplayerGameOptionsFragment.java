/*
 * Drives a multiplayer card-game table panel shown before and between games. It displays the
 * table's name, options, seats, token balance and start controls, and rebuilds them whenever the
 * table, its players or the token data change. Observers registered in the constructor route
 * notifications to handler methods by name, and most paths end in updateTableInfo. That method
 * reads MultiplayerState and pushes per-seat data to four child seat fragments keyed by position
 * relative to the local player. A main-thread Handler delays ready-button updates, a Timer drives
 * the start countdown, and a seat PopupMenu is rebuilt on each table update while it is open.
 */
package com.ixdaria.multiplayer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;

import com.ixdaria.accountclient.TokenService;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.cardgame.ui.view.GameButtonStyle;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerDelegate;
import com.ixdaria.multiplayer.MultiplayerDialogType;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fullscreen fragment whose layout comes from getLayoutId; its collaborators are filled in through
 * the injection requests and the setters at the end.
 */
public class MultiplayerGameOptionsFragment extends AstarFullscreenFragment {

    NotificationCenter notificationCenter;
    MultiplayerController<?> multiplayerController;
    MultiplayerState multiplayerState;
    TokenService tokenService;
    MultiplayerUiDelegate<?> multiplayerUIDelegate;
    MultiplayerDelegate<?,?> multiplayerDelegate;
    AppKeyValueStore keyValueStore;
    Player localPlayer;

    /**
     * Main-thread handler used only for the delayed ready-to-play update, so clearing all its
     * callbacks cancels just that pending update.
     */
    Handler handler;
    /**
     * Non-null exactly while a start countdown is running; startCountdown checks it to avoid
     * creating a second timer.
     */
    Timer countdownTimer;
    /**
     * Seconds left in the countdown; it keeps falling below zero until it reaches -5, where the
     * timer is cancelled.
     */
    int countdownValue;
    /**
     * False until the first ready-to-play update after onStart; it decides whether later updates
     * are applied at once or after a delay.
     */
    boolean hasUpdatedReadyToPlay;
    /**
     * Filled in onViewCreated with one seat fragment for each of the four relative positions;
     * updateTableInfo looks fragments up here.
     */
    Map<RelativePlayerPosition, MultiplayerGameOptionsPlayerFragment> playerFragmentsByRelativePosition;

    PopupMenu playerPopupMenu;
    /**
     * Absolute seat that the open popup menu acts on, derived from the tapped relative seat.
     */
    PlayerPosition playerPopupMenuPosition;
    /**
     * Player named in the popup's report item: the seated player, or the last player recorded for
     * that seat.
     */
    PlayerInfo playerPopupMenuReportAbusePlayerInfo;

    private static final String MultiplayerGameOptionsHasShownPrivateTableWarning = "MultiplayerGameOptionsHasShownPrivateTableWarning";


    public MultiplayerGameOptionsFragment() {
        super();

        // Each request names a dependency and the field it should fill; the observer registrations
        // below dereference notificationCenter, so they rely on these requests having assigned it
        // already.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "TokenService", "tokenService");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerDelegate", "multiplayerDelegate");
        DependencyInjector.requestInjection(this, "KeyValueStore", "keyValueStore");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");

        // Bound to the main looper so the delayed button updates touch views on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        // Each observer names the method to call, and each named method takes a Notification. Both
        // table-changed and players-changed notifications go to the same updateTableInfo handler.
        this.notificationCenter.addObserver(this, "gameDidStart", "GameDidStartNotification");
        this.notificationCenter.addObserver(this, "multiplayerDidExit", "ExitMultiplayerNotification");
        this.notificationCenter.addObserver(this, "updateTokens", "TokenDataDidUpdateNotification");
        this.notificationCenter.addObserver(this, "gameFailedToStart", "MultiplayerGameFailedToStartNotification");
        this.notificationCenter.addObserver(this, "updateTableInfo", "MultiplayerCurrentTableUpdatedNotification");
        this.notificationCenter.addObserver(this, "updateTableInfo", "MultiplayerGamePlayersUpdatedNotification");

        // Chat panel resume and pause fade this panel out and back in.
        this.notificationCenter.addObserver(this, "chatFragmentDidResume", "ChatFragmentDidResumeNotification");
        this.notificationCenter.addObserver(this, "chatFragmentDidPause", "ChatFragmentDidPauseNotification");

        this.playerFragmentsByRelativePosition = new HashMap<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.game_options_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The close button only asks the UI delegate to hide the panel; updateCloseButton decides
        // whether it is visible at all.
        view.findViewById(R.id.buttonClose).setOnClickListener(v -> this.hideFragment());

        // The view id array and the position array are parallel: entry i of one goes with entry i
        // of the other, and the loop below assumes both hold four entries.
        int[] playerViewIds = new int[] {R.id.rightPlayerView, R.id.leftPlayerView, R.id.topPlayerView, R.id.bottomPlayerView};
        RelativePlayerPosition[] positions = new RelativePlayerPosition[] {
                RelativePlayerPosition.Right,
                RelativePlayerPosition.Left,
                RelativePlayerPosition.Top,
                RelativePlayerPosition.Bottom
        };

        for (int i = 0; i < 4; i++) {
            // Each container holds a seat fragment; it is stored by relative position and given a
            // tap handler that opens the seat menu anchored on that fragment's menu button.
            MultiplayerGameOptionsPlayerFragment playerFragment = ((FragmentContainerView)getView().findViewById(playerViewIds[i])).getFragment();
            this.playerFragmentsByRelativePosition.put(positions[i], playerFragment);

            // Copy of the loop index, which the anonymous listener can capture because it is
            // final.
            final int index = i;
            playerFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePlayerButtonClick(playerFragment.getMenuButton(), positions[index]);
                }
            });
        }

        view.findViewById(R.id.buttonAddTokens).setOnClickListener(v -> this.multiplayerUIDelegate.showAddTokens());
        ((Button)view.findViewById(R.id.buttonLeave)).setOnClickListener(v -> this.multiplayerUIDelegate.leaveMultiplayerTableFromUI());
        ((ImageButton)view.findViewById(R.id.buttonPublicGame)).setOnClickListener(v -> {
            // Ignored during matchmaking; otherwise a confirmation dialog asks first, because the
            // change is one-way.
            if (this.multiplayerState.isMatchmaking())
                return;

            this.multiplayerUIDelegate.displayConfirmDialog("Public Game", "Would you like to make this a public game? It cannot be returned to private again.", "Cancel", null, "Make Public", new Runnable() {
                @Override
                public void run() {
                    multiplayerController.makePublicGame(true);
                }
            });
        });
        ((ImageButton)view.findViewById(R.id.buttonInviteFriends)).setOnClickListener(v -> this.multiplayerUIDelegate.showInviteFriends());

        ((Guideline)view.findViewById(R.id.dialogTopEdgeGuideline)).setGuidelineBegin(
                getResources().getDimensionPixelSize(R.dimen.banner_ad_tray_height) +
                getResources().getDimensionPixelSize(R.dimen.multiplayer_game_options_dialog_margin_y));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reset so the first ready-button update after the panel returns is applied at once rather
        // than after the 500 ms delay.
        this.hasUpdatedReadyToPlay = false;

        // Shows the token data already held, asks the token service for fresh data, then fills the
        // table views; the token-update notification later refreshes the count again.
        this.updateTokens();
        this.tokenService.requestTokenData(null);
        this.updateTableInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing also runs the dismiss listener, which clears the field so later table updates
        // do not rebuild a hidden menu.
        if (this.playerPopupMenu != null)
            this.playerPopupMenu.dismiss();
    }

    public void hideFragment() {
        this.multiplayerUIDelegate.hideMultiplayerGameOptions();
    }

    /**
     * Notification handler: refreshes the count, then checks whether the player must leave for
     * lack of tokens.
     */
    public void updateTokens(Notification notification) {
        this.updateTokens();
        this.showOutOfTokensIfNeeded();
    }

    /**
     * Does nothing once the view is gone, so a detached panel never forces the player out.
     */
    protected void showOutOfTokensIfNeeded() {
        if (this.getView() == null)
            return;

        int availableTokens = this.tokenService.getServerTokenData().getAvailableTokens();
        TableInfo currentTable = this.multiplayerState.getCurrentTable();
        CardGame game = this.multiplayerState.getGame();

        // Leaves only when seated at a table, no game is running (none yet or the last one is
        // over) and the available count is exactly zero.
        if (currentTable != null && (game == null || game.isGameOver()) && availableTokens == 0) {
            this.leaveTable();
            this.multiplayerUIDelegate.displayDialog(MultiplayerDialogType.OutOfTokens);
        }
    }

    /**
     * Returns early without a view, since every step below looks up views in it.
     */
    protected void updateTokens() {
        if (this.getView() == null)
            return;

        this.tokenService.getServerTokenData().getAvailableTokens();
        TextView tokenCountTextView = this.getView().findViewById(R.id.tokenCountTextView);
        tokenCountTextView.setText(this.tokenService.getServerTokenData().getUserReadableTokenText());
        tokenCountTextView.setVisibility(View.VISIBLE);

        ((View)this.getView().findViewById(R.id.buttonAddTokens)).setVisibility(this.tokenService.getServerTokenData().isUnlimitedTokens() ? View.INVISIBLE : View.VISIBLE);
    }

    public void gameDidStart(Notification notification) {
        this.hideFragment();
    }

    public void gameFailedToStart(Notification notification) {
        // Stops the countdown first, so a failed start does not leave it ticking, then redraws the
        // table state.
        this.stopCountdown();
        this.updateTableInfo();
    }

    public void multiplayerDidExit(Notification notification) {
        this.hideFragment();
    }

    protected void leaveTable() {
        this.multiplayerUIDelegate.leaveMultiplayerTableFromUI();
    }

    /**
     * Tells the controller first, then switches the button to its ready state; after the first
     * update since onStart this happens only after the delay.
     */
    protected void readyToPlay() {
        this.multiplayerController.readyToStart();
        this.updateIsReadyToPlayAfterDelay(true);
    }

    protected void waitForPlayers() {
        this.multiplayerController.waitForPlayers();
        this.updateIsReadyToPlayAfterDelay(false);
    }

    /**
     * Without a known seat for the local player there is no basis for mapping the tapped seat, so
     * the tap is ignored.
     */
    protected void handlePlayerButtonClick(Button button, RelativePlayerPosition relativePosition) {
        if (this.multiplayerState.getSelfPlayerPosition() == null)
            return;

        int playerPositionNumber = this.multiplayerState.getSelfPlayerPosition().ordinal();
        int offsetNumber = relativePosition.ordinal() - playerPositionNumber;
        // The absolute seat is (self - relative + 4) % 4 by ordinal; the offset lies between -3
        // and 3, so the index stays within 0 to 3. Example: self ordinal 1 and tapped ordinal 0
        // give an offset of -1, then (4 + 1) % 4 = 1.
        this.playerPopupMenuPosition = PlayerPosition.values()[(4-offsetNumber) % 4];

        // Only one seat menu is open at a time; any previous one is closed before a new one is
        // anchored on the tapped button.
        if (this.playerPopupMenu != null)
            this.playerPopupMenu.dismiss();

        this.playerPopupMenu = new PopupMenu(this.getActivity(), button);
        this.refreshPopupMenu();
        this.playerPopupMenu.show();
    }

    /**
     * Called on every table update as well as when the menu opens, so an open menu keeps matching
     * the current seat state.
     */
    protected void refreshPopupMenu() {
        if (this.playerPopupMenu == null) {
            return;
        }

        TableInfo table = this.multiplayerState.getCurrentTable();
        PlayerInfo playerInfo = table == null ? null : table.getPlayerForPosition(this.playerPopupMenuPosition);

        // If playerInfo is null, we can still try to report abuse against a player that recently left.
        this.playerPopupMenuReportAbusePlayerInfo = playerInfo;
        if (this.playerPopupMenuReportAbusePlayerInfo == null) {
            this.playerPopupMenuReportAbusePlayerInfo = this.multiplayerState.getLastPlayerForPosition(this.playerPopupMenuPosition);
        }

        // Items are rebuilt from scratch; ids 1 to 4 are the keys the click listener below
        // switches on.
        this.playerPopupMenu.getMenu().clear();

        // Sitting and inviting are offered only for an empty seat at a table that has no active
        // game.
        if (table != null && !table.isActiveGame() && playerInfo == null) {
            this.playerPopupMenu.getMenu().add(0, 1, 1, "Sit Here");
            this.playerPopupMenu.getMenu().add(0, 2, 2, "Invite Friend...");
        }

        if (this.playerPopupMenuReportAbusePlayerInfo != null) {
            this.playerPopupMenu.getMenu().add(0, 3, 3, "Report Abuse (" + this.playerPopupMenuReportAbusePlayerInfo.getName() + ")");
        }

        // Placeholder so the menu is never empty; its id 4 has no branch in the click listener and
        // does nothing.
        if (this.playerPopupMenu.getMenu().size() == 0) {
            this.playerPopupMenu.getMenu().add(0, 4, 4, "(No Actions)");
        }

        this.playerPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    multiplayerController.moveToTablePosition(playerPopupMenuPosition);
                } else if (item.getItemId() == 2) {
                    multiplayerUIDelegate.showInviteFriends();
                } else if (item.getItemId() == 3) {
                    // show the abuse dialog
                    MultiplayerAbuseReportDialog dialog = new MultiplayerAbuseReportDialog(getActivity(), playerPopupMenuReportAbusePlayerInfo, multiplayerState.isMatchmaking());
                    dialog.show();

                }

                // Returning true marks the click as handled for every item, including the
                // placeholder.
                return true;
            }
        });

        this.playerPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Clearing the field makes refreshPopupMenu a no-op until another seat is tapped.
                playerPopupMenu = null;
            }
        });
    }

    public void updateTableInfo(Notification notification) {
        this.updateTableInfo();
    }

    /**
     * The main redraw path: it derives the ready and autoplay state from the player list, sets the
     * buttons, the countdown and the table labels, pushes per-seat data to the seat fragments,
     * then refreshes tokens, the close button and the popup menu.
     */
    protected void updateTableInfo() {
        TableInfo currentTable = this.multiplayerState.getCurrentTable();
        if (this.getView() == null)
            return;

        int numPlayers = currentTable != null ? currentTable.getPlayers().size() : 0;

        // Starts true and is cleared by any player not ready to autoplay; an empty list leaves it
        // true, which the four-player check below guards against.
        boolean allReadyToAutoplay = true;
        boolean hasOtherPlayerAtTable = false;
        boolean isReadyToPlay = false;
        PlayerInfo selfPlayerInfo = null;
        if (currentTable != null) {
            for (PlayerInfo playerInfo : currentTable.getPlayers()) {
                if (!playerInfo.isReadyToAutoplay()) {
                    allReadyToAutoplay = false;
                }

                // The entry marked as self supplies the local ready state; any other entry means
                // someone else is seated.
                if (!playerInfo.isSelf())
                    hasOtherPlayerAtTable = true;
                else {
                    selfPlayerInfo = playerInfo;
                    isReadyToPlay = playerInfo.isReadyToPlay();
                }
            }
        }

        boolean showPublicGameOption = false;
        if (currentTable != null) {
            // Offered only at a non-matchmaking table that is still private; GONE removes the
            // button from the layout.
            showPublicGameOption = !currentTable.isMatchmaking() && !currentTable.isPublicGame();
        }

        ((ImageButton)this.getView().findViewById(R.id.buttonPublicGame)).setVisibility(showPublicGameOption ? View.VISIBLE : View.GONE);

        PlayerPosition selfPosition;

        // If the player has left the game to spectate, it can be null here
        if (selfPlayerInfo != null)
            selfPosition = selfPlayerInfo.getPosition();
        else {
            CardGame game = multiplayerState.getGame();
            if (game == null)
                return;

            // The player can be null if he chose to spectate after the game was already in progress.
            if (localPlayer == null)
                return;

            selfPosition = localPlayer.getPosition();
        }

        // Autoplay needs every listed player ready and at least four players at the table.
        boolean readyToAutoplay = allReadyToAutoplay && (numPlayers >= 4);

        Button startGameButton = this.getView().findViewById(R.id.buttonStartGame);
        TextView countdownTextView = this.getView().findViewById(R.id.textViewCountdown);
        ImageButton inviteFriendsButton = this.getView().findViewById(R.id.buttonInviteFriends);

        // Runs before the button visibility below is set, so the button's text, style and handler
        // match the local ready state.
        this.updateIsReadyToPlayAfterDelay(isReadyToPlay);

        // If there is no active card game (we are in the multiplayer lobby, ready to play), determine what buttons we should show.
        if (currentTable != null && !currentTable.isActiveGame()) {
            if (readyToAutoplay) {
                startGameButton.setVisibility(View.INVISIBLE);
                countdownTextView.setVisibility(View.VISIBLE);
                inviteFriendsButton.setVisibility(View.INVISIBLE);

                this.startCountdown();
            } else if (hasOtherPlayerAtTable) {
                startGameButton.setVisibility(View.VISIBLE);
                countdownTextView.setVisibility(View.INVISIBLE);
                inviteFriendsButton.setVisibility(View.VISIBLE);

                this.stopCountdown();
            } else {
                startGameButton.setVisibility(View.INVISIBLE);
                countdownTextView.setVisibility(View.INVISIBLE);
                inviteFriendsButton.setVisibility(View.VISIBLE);

                this.stopCountdown();
            }
        } else {
            startGameButton.setVisibility(View.INVISIBLE);
            countdownTextView.setVisibility(View.INVISIBLE);
            inviteFriendsButton.setVisibility(View.INVISIBLE);

            this.stopCountdown();
        }

        // Rated only when the options map holds a non-zero number under "rated"; a missing key
        // counts as casual.
        boolean isRated = currentTable != null && currentTable.getOptions().get("rated") != null && ((Number)currentTable.getOptions().get("rated")).intValue() != 0;
        if (currentTable != null) {
            TextView tableNameTextView = this.getView().findViewById(R.id.textViewTableName);
            if (currentTable.isMatchmaking()) {
                if (isRated)
                    tableNameTextView.setText("Rated Game");
                else
                    tableNameTextView.setText("Casual Game");
            } else {
                String roomName = this.multiplayerState.getCurrentRoom() != null ? this.multiplayerState.getCurrentRoom().getName() : "";
                // In this branch showPublicGameOption means the table is still private. Example:
                // room "Lobby" and display id 12 give "Lobby #12 (Private)". With no current room
                // the name part is empty.
                if (showPublicGameOption) {
                    tableNameTextView.setText(String.format("%s #%d (Private)", roomName, currentTable.getDisplayId()));
                } else {
                    tableNameTextView.setText(String.format("%s #%d", roomName, currentTable.getDisplayId()));
                }
            }

            TextView tableOptionsTextView = this.getView().findViewById(R.id.textViewTableOptions);
            Map<String, Object> gameOptionsMap = currentTable.getOptions();
            // The delegate builds a game-specific options object from the raw map; its toString
            // text, shortened, becomes the summary line.
            Object tableOptions = this.multiplayerDelegate.createGameOptions(gameOptionsMap);
            String tableOptionsSummary = this.summarizeGameOptions(tableOptions.toString());
            tableOptionsTextView.setText(tableOptionsSummary);
        }

        // Each absolute seat is turned into a position relative to self to pick the fragment. The
        // lookup expects positionRelativeToPosition to return one of the four keys stored in
        // onViewCreated; otherwise get returns null.
        for (PlayerPosition position : PlayerPosition.values()) {
            PlayerInfo playerInfo = currentTable != null ? currentTable.getPlayerForPosition(position) : null;
            RelativePlayerPosition relativePosition = RelativePlayerPosition.positionRelativeToPosition(position, selfPosition);
            MultiplayerGameOptionsPlayerFragment playerFragment = this.playerFragmentsByRelativePosition.get(relativePosition);

            playerFragment.setPlayerPosition(position);
            playerFragment.setRelativePlayerPosition(relativePosition);
            playerFragment.setTableInfo(currentTable);
            playerFragment.setPlayerInfo(playerInfo);
            playerFragment.setCardGame(this.multiplayerState.getGame());
            playerFragment.refresh();
        }

        this.updateTokens();
        this.updateCloseButton();
        this.refreshPopupMenu();
    }

    /**
     * The replacements run in order on the whole text. Example: "10 Points" becomes "10 Pts".
     */
    private String summarizeGameOptions(String str) {
        // Shortens some long option names in the summary text.
        return str.replace("Points", "Pts")
                .replace("Jack of Diamonds", "J\u2666")
                .replace("Q-Spade", "Q\u2660");
    }

    protected void updateCloseButton() {
        if (this.getView() != null) {
            // Closing is offered only while a game exists; in the lobby before any game the panel
            // can be left only through the leave button.
            this.getView().findViewById(R.id.buttonClose).setVisibility(this.multiplayerState.getGame() == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Cancels any pending update first, so the last request wins. The first update after onStart
     * applies at once; later ones wait 500 ms, so a button tap followed by a table update within
     * that window only applies the last state.
     */
    protected void updateIsReadyToPlayAfterDelay(boolean isReadyToPlay) {
        this.invalidateReadyToPlayDelayTimer();

        if (this.hasUpdatedReadyToPlay) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIsReadyToPlay(isReadyToPlay);
                }
            }, 500);
        } else {
            this.updateIsReadyToPlay(isReadyToPlay);
        }
    }

    protected void invalidateReadyToPlayDelayTimer() {
        // Passing null removes every callback and message on this handler, which here is only the
        // delayed ready update.
        this.handler.removeCallbacksAndMessages(null);
    }

    protected void updateIsReadyToPlay(boolean isReadyToPlay) {
        this.invalidateReadyToPlayDelayTimer();

        // From now on, updates go through the 500 ms delay until onStart resets this flag.
        this.hasUpdatedReadyToPlay = true;

        if (this.getView() != null) {
            GameButton gameButton = this.getView().findViewById(R.id.buttonStartGame);
            // Already ready: the button offers to go back to waiting. Otherwise it offers to ready
            // up. Each state sets its own text, click handler and style.
            if (isReadyToPlay) {
                gameButton.setText("Wait for Players");
                gameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { waitForPlayers();}
                });
                gameButton.setStyle(GameButtonStyle.Black);
            } else {
                gameButton.setText("Ready to Play \u2713");
                gameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { readyToPlay();}
                });
                gameButton.setStyle(GameButtonStyle.Blue);
            }
        }
    }

    /**
     * Only starts when no timer exists, so repeated table updates do not restart it. The label
     * shows 10 right away because continueCountdown runs once here and lowers the value to 9. The
     * timer then ticks every second after a one-second delay.
     */
    protected void startCountdown() {
        if (this.countdownTimer == null) {
            this.countdownValue = 10;
            this.continueCountdown();

            this.countdownTimer = new Timer();
            this.countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run off the main thread, so each tick is posted to the UI
                    // thread. Ticks are skipped while the fragment has no activity.
                    Activity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                continueCountdown();
                            }
                        });
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Trace from 10: "Starting in 10 Seconds" down to "Starting in 1 Second", then "Starting
     * Game…" at zero. From -1 to -4 the label is left as it is, and at -5 the timer is cancelled
     * and the label cleared. The countdown itself only changes the label.
     */
    protected void continueCountdown() {
        if (this.countdownValue == 0) {
            this.setCountdownLabel("Starting Game\u2026");
        } else if (this.countdownValue > 0) {
            this.setCountdownLabel(String.format("Starting in %d Second%s", this.countdownValue, this.countdownValue == 1 ? "" : "s"));
        }

        // Keep counting a few ticks past zero before stopping the countdown and clearing the label
        if (this.countdownValue <= -5) {
            this.invalidateAutoplayCountdownTimer();
            this.setCountdownLabel("");
            return;
        }

        --this.countdownValue;
    }

    protected void setCountdownLabel(String label) {
        if (this.getView() != null) {
            TextView countdownLabel = this.getView().findViewById(R.id.textViewCountdown);
            countdownLabel.setText(label);
        }
    }

    /**
     * Leaves the label text as it is; callers that stop the countdown in updateTableInfo also hide
     * the label view.
     */
    protected void stopCountdown() {
        this.invalidateAutoplayCountdownTimer();
    }

    protected void invalidateAutoplayCountdownTimer() {
        // Nulling the field lets startCountdown create a fresh timer, which starts again from 10.
        // Calling this with no timer does nothing.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    public void chatFragmentDidResume(Notification notification) {
        // During matchmaking the panel stays fully visible while chat is shown.
        if (this.multiplayerState.isMatchmaking())
            return;

        // Fade out the view
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    getView().animate().alpha(0.0f);
            }
        }, 0);
    }

    /**
     * Has no matchmaking check, so it restores full opacity whatever state the resume left.
     */
    public void chatFragmentDidPause(Notification notification) {
        // Fade in the view
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    getView().animate().alpha(1.0f);
            }
        }, 0);
    }

    // Injected dependencies
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setMultiplayerDelegate(MultiplayerDelegate multiplayerDelegate) {
        this.multiplayerDelegate = multiplayerDelegate;
    }

    public void setKeyValueStore(AppKeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

}
