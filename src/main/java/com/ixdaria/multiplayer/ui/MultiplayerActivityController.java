/*
 * Manages "Boot" buttons drawn over the game table for the other players, and tracks whether the
 * local player currently owes an action. The constructor gets its collaborators by injection,
 * subscribes to graphics and turn notifications, and then registers itself under two names for
 * other code to look up. Buttons live in buttonsMap keyed by table seat. showBootButtonForPlayer
 * creates one per seat and fades it in. hideBootButtonForPlayer and resetGraphics fade buttons out
 * and detach them from the gameplay container once the animation ends or is cancelled. Pressing a
 * button looks up the PlayerInfo for that seat and asks MultiplayerController to boot that client.
 */
package com.ixdaria.multiplayer.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.view.GameplayViewContainer;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.cardgame.ui.view.GameButtonSize;
import com.ixdaria.cardgame.ui.view.GameButtonStyle;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.MultiplayerActivityMonitorDelegate;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiplayerActivityController implements MultiplayerActivityMonitorDelegate {

    private static final Logger logger = LoggerFactory.getLogger("MultiplayerActivityController");

    private NotificationCenter notificationCenter;
    private GameplayViewContainer gameplayViewContainer;
    private Activity currentActivity;
    private Context context;

    private MultiplayerState multiplayerState;
    private MultiplayerController<?> multiplayerController;
    private Player localPlayer;

    /**
     * True from the local player's action request until that player acts or graphics are reset;
     * exposed through isAwaitingHumanPlayer.
     */
    private boolean awaitingHumanPlayer;

    /**
     * At most one button per seat, keyed by absolute PlayerPosition rather than by position
     * relative to the local player.
     */
    private Map<PlayerPosition, GameButton> buttonsMap;

    public MultiplayerActivityController() {
        // The observer registration below dereferences notificationCenter, so it relies on these
        // injection requests having filled the fields first.
        DependencyInjector.requestInjection(this, "NotificationCenter", "NotificationCenter");
        DependencyInjector.requestInjection(this, "GameplayViewContainer", "gameplayViewContainer");
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");

        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");

        buttonsMap = new HashMap<>();

        // Handlers are named by string and match the public methods below that take a
        // Notification, so renaming one of those methods silently drops its subscription.
        notificationCenter.addObserver(this, "hideGraphics", "HideGraphicsNotification");
        notificationCenter.addObserver(this, "showGraphics", "ShowGraphicsNotification");
        notificationCenter.addObserver(this, "resetGraphics", "ResetGraphicsNotification");

        notificationCenter.addObserver(this, "playerDidReceiveActionRequest", "PlayerDidReceiveActionRequestNotification");
        notificationCenter.addObserver(this, "playerDidTakeAction", "PlayerDidTakeActionNotification");

        DependencyInjector.registerObject(this, "MultiplayerActivityController");
        DependencyInjector.registerObject(this, "MultiplayerActivityMonitorDelegate");
    }

    /**
     * Fades only: the buttons stay in the map and attached, so showGraphics can bring the same
     * ones back.
     */
    public void hideGraphics(Notification notification) {
        for (GameButton button : buttonsMap.values()) {
            button.animate().alpha(0f);
        }
    }

    public void showGraphics(Notification notification) {
        for (GameButton button : buttonsMap.values()) {
            button.animate().alpha(1f);
        }
    }

    public void resetGraphics(Notification notification) {
        for (final GameButton button : buttonsMap.values()) {
            // Each button fades out and then removes itself from the container on end or cancel.
            // The map is cleared straight away, so a later show call builds fresh buttons even
            // while the old ones are still fading.
            button.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup container = gameplayViewContainer.getGameplayContentContainer();

                    container.removeView(button);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel is treated as end so that a button whose fade is interrupted, for
                    // example by a new animate() call, is still detached.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing
                }
            });
        }

        buttonsMap.clear();

        awaitingHumanPlayer = false;
    }

    public void playerDidReceiveActionRequest(Notification notification) {
        // The notification's object is the game, and the player asked to act is carried in its
        // user info.
        CardGame cardGame = (CardGame)notification.getObject();

        Player player = (Player)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);

        // Identity comparison: only the injected localPlayer instance itself marks the human as
        // awaited.
        if (player == localPlayer) {
            awaitingHumanPlayer = true;
        }

        // Debug-only path: with the DEBUG system property set and the force flag on, every
        // non-local player gets a boot button. Creation is posted to the main looper because it
        // adds views.
        if (System.getProperty("DEBUG") != null) {
            if (CardGameDebugConstants.ForceAlwaysShowBootButtons) {
                for (Player otherPlayer : (List<Player>) cardGame.getPlayers()) {
                    if (otherPlayer != localPlayer) {
                        AndroidUtils.runOnMainLooper(() -> showBootButtonForPlayer(otherPlayer));
                    }
                }
            }
        }
    }

    public void playerDidTakeAction(Notification notification) {
        Player player = (Player)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);

        if (player == localPlayer) {
            awaitingHumanPlayer = false;
        }
    }

    @Override
    public void showBootButtonForPlayer(Player player) {
        // Without a gameplay container there is nowhere to attach a button, so the call does
        // nothing.
        ViewGroup container = gameplayViewContainer.getGameplayContentContainer();

        if (container == null) {
            return;
        }

        if (localPlayer == null) {
            logger.error("Cannot show boot button: missing bottom player");
            return;
        }

        PlayerPosition playerPosition = player.getPosition();

        // Converts the target's seat into a side of the screen, with the local player always at
        // Bottom.
        RelativePlayerPosition relativePosition = RelativePlayerPosition.positionRelativeToPosition(playerPosition, localPlayer.getPosition());

        // Player Position is relative to the Bottom Player Location, a relative "Bottom" position
        // is the current player's position so no boot button needed.
        if (relativePosition.equals(RelativePlayerPosition.Bottom)) {
            return;
        }

        final Rect buttonRect = getButtonRectForRelativePosition(relativePosition);

        // An existing button is reused and only faded back in, so its layout is not recomputed if
        // the container has been resized since it was created.
        GameButton button = buttonsMap.get(playerPosition);
        if (button == null) {
            button = new GameButton(container.getContext());
            button.setStyle(GameButtonStyle.Black);
            button.setSize(getGameButtonSize());

            buttonsMap.put(playerPosition, button);

            button.setText("Boot");

            // Starts transparent so the alpha animation at the end of this method fades it in.
            button.setAlpha(0f);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonRect.width(), buttonRect.height());
            params.leftMargin = buttonRect.left;
            params.topMargin = buttonRect.top;

            button.setLayoutParams(params);

            // The button is hidden before booting so it cannot be pressed twice. The PlayerInfo is
            // looked up at click time; if none is found, nothing is sent but the button stays
            // hidden.
            button.setOnClickListener(v -> {
                hideBootButtonForPlayer(player);

                // The boot request needs the client id, found through the PlayerInfo at this position.
                PlayerInfo bootPlayerInfo = getPlayerInfoForPosition(playerPosition);

                if (bootPlayerInfo != null) {
                    multiplayerController.bootPlayer(bootPlayerInfo.getClientUuid());
                }
            });

            container.addView(button);
        }

        button.animate().alpha(1f);
    }

    protected GameButtonSize getGameButtonSize() {
        // The resource string must exactly match a GameButtonSize constant name, or valueOf throws
        // IllegalArgumentException.
        return GameButtonSize.valueOf(context.getResources().getString(R.string.game_button_size));
    }

    @Override
    public void hideBootButtonForPlayer(Player player) {
        // Removing from the map first means a show call during the fade-out creates a new button
        // instead of reviving this one.
        final GameButton button = buttonsMap.remove(player.getPosition());

        if (button != null) {
            // The click listener is cleared so a fading button cannot trigger another boot
            // request.
            button.setOnClickListener(null);

            button.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup container = gameplayViewContainer.getGameplayContentContainer();

                    container.removeView(button);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing
                }
            });
        }
    }

    /**
     * Places the button beside the seat. For a 1000x600 container, tableEdgeOffset = round(600 *
     * 0.44) = 264, so with a 120 px wide button Left gets x = 500 - 120 - 264 = 116 and Right gets
     * x = 764. Left sits tableOffset above centre and Right sits tableOffset below it. Top is
     * centred horizontally at a fixed 120 dp or 60 dp from the top, depending on whether a 728x90
     * banner fits. Any other relative position keeps x and y at 0.
     */
    protected Rect getButtonRectForRelativePosition(RelativePlayerPosition relativePosition) {
        // 'Size of the button
        final float buttonWidth = AndroidUtils.dimenResourceInPixels(R.dimen.boot_button_width);
        final float buttonHeight = AndroidUtils.dimenResourceInPixels(R.dimen.game_button_height);

        final float totalWidth = gameplayViewContainer.getGameplayContentContainer().getWidth();
        final float totalHeight = gameplayViewContainer.getGameplayContentContainer().getHeight();

        // 'Offset from Table or Table Edge'
        final float tableEdgeOffset = Math.round(Math.min(totalWidth, totalHeight) * 0.44f);
        final float tableOffset = AndroidUtils.convertDpToPixel(40);

        float buttonX = 0f, buttonY = 0f;

        if (relativePosition.equals(RelativePlayerPosition.Left)) {
            buttonX =  (totalWidth / 2f) - buttonWidth - tableEdgeOffset;
            buttonY = (totalHeight / 2f) - (buttonHeight / 2f) - tableOffset;
        } else if (relativePosition.equals(RelativePlayerPosition.Right)) {
            buttonX =  (totalWidth / 2f) + tableEdgeOffset;
            buttonY = (totalHeight / 2f) - (buttonHeight / 2f) + tableOffset;
        } else if (relativePosition.equals(RelativePlayerPosition.Top)) {
            buttonX = (totalWidth / 2f) - (buttonWidth / 2f);

            if (AdManagementUtil.screenCanAccommodate728x90()) {
                buttonY = AndroidUtils.convertDpToPixel(120);
            } else {
                buttonY = AndroidUtils.convertDpToPixel(60);
            }
        }

        return new Rect(Math.round(buttonX), Math.round(buttonY), Math.round(buttonX + buttonWidth), Math.round(buttonY + buttonHeight));
    }

    /**
     * Linear search that returns the first PlayerInfo in that seat, or null if no PlayerInfo has
     * it.
     */
    protected PlayerInfo getPlayerInfoForPosition(PlayerPosition playerPosition) {
        for (PlayerInfo playerInfo : multiplayerState.getPlayerInfos()) {
            if (playerInfo.getPosition().equals(playerPosition)) {
                return playerInfo;
            }
        }

        return null;
    }

    /**
     * Dependency-injected methods
     */
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setGameplayViewContainer(GameplayViewContainer gameplayViewContainer) {
        this.gameplayViewContainer = gameplayViewContainer;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

    @Override
    public boolean isAwaitingHumanPlayer() {
        return awaitingHumanPlayer;
    }
}
