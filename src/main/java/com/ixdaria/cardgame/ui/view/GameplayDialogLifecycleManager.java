package com.ixdaria.cardgame.ui.view;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.util.Factory;

/**
 * Creates a gameplay dialog from its factory when first shown and shows it on the main thread for
 * the current game. A graphics reset closes and drops it, so the next show makes a new one in the
 * current activity.
 */
public class GameplayDialogLifecycleManager<CardGameType extends CardGame<?, ?>> implements GameplayDialogDelegate<CardGameType> {

    protected NotificationCenter notificationCenter;
    protected CardGameType game;
    protected GameplayDialog<CardGameType> dialog;

    private final Factory<? extends GameplayDialog<CardGameType>> dialogFactory;

    public GameplayDialogLifecycleManager(Factory<? extends GameplayDialog<CardGameType>> dialogFactory) {
        this.dialogFactory = dialogFactory;

        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "Game", "game");

        notificationCenter.addObserver(this, "resetGraphics", "ResetGraphicsNotification");
    }

    public synchronized void resetGraphics(Notification notification) {
        final GameplayDialog<CardGameType> oldDialog = dialog;
        dialog = null;

        if (oldDialog != null) {
            AndroidUtils.runOnMainLooper(oldDialog::close);
        }
    }

    public synchronized void showDialog() {
        AndroidUtils.runOnMainLooper(this::showDialogOnMainThread);
    }

    protected synchronized void showDialogOnMainThread() {
        if (dialog == null) {
            createDialog();
        }

        dialog.setGame(game);
        dialog.show();
    }

    protected synchronized void createDialog() {
        dialog = dialogFactory.create();
        dialog.setDelegate(this);
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setGame(CardGameType game) {
        this.game = game;
    }
}
