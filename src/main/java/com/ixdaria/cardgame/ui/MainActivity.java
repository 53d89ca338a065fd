/*
 * Runs the main screen of the card game. It hosts the rendering surface, a loading view, overlay
 * fragments for the menu, chat, scores and multiplayer options, and the gameplay buttons.
 * Collaborators are requested from DependencyInjector in the constructor, and the activity
 * registers itself there so other components can find it. Menu, button, fragment and single-player
 * state is written in onSaveInstanceState and rebuilt in onCreate. The FirstFrameRendered
 * notification then hides the loading view and resumes a game. applyInsets pushes window insets
 * into padding, InsetsObserver objects, the scoreboard constraints and the banner tray guidelines.
 */
package com.ixdaria.cardgame.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdaria.achievements.ui.AchievementActivity;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.Edge;
import com.ixdaria.android.InsetsObserver;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.ads.BannerAdDelegate;
import com.ixdaria.android.ads.FullscreenAdDelegate;
import com.ixdaria.android.ads.controllers.BannerAdController;
import com.ixdaria.android.ads.controllers.FullscreenAdController;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.android.view.GameplayViewContainer;
import com.ixdaria.cardgame.ui.ads.AdHelper;
import com.ixdaria.cardgame.ui.options.OptionsActivity;
import com.ixdaria.cardgame.ui.statistics.StatisticsActivity;
import com.ixdaria.cardgame.ui.util.Appirater;
import com.ixdaria.cardgame.ui.view.CompanyInfoActivity;
import com.ixdaria.cardgame.ui.view.HelpActivity;
import com.ixdaria.cardgame.ui.view.LoadingView;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.MobileStormSurfaceView;
import com.ixdaria.multiplayer.ChatController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.ui.ChatActivity;
import com.ixdaria.multiplayer.ui.ChatFragment;
import com.ixdaria.multiplayer.ui.MultiplayerActivityResultHandler;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerGameOptionsFragment;
import com.ixdaria.notification.Notification;
import com.ironsource.mediationsdk.IronSource;
import com.galroren.util.Tuple;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the menu listener, the banner and fullscreen ad delegate, the chat host and the gameplay
 * view container at once. Other components reach it through the injector ids it registers, not by
 * holding the class directly.
 */
public class MainActivity extends AstarActivity implements GameplayViewContainer, MenuFragment.MenuFragmentInteractionListener,
        BannerAdDelegate, FullscreenAdDelegate, ChatActivity {

    /**
     * Each key is written in onSaveInstanceState and read back in onCreate, so both sides must use
     * the same constant.
     */
    private static final String VisibleFragmentsKey = "VisibleFragmentsKey";
    private static final String MenuVisibleKey = "MenuVisible";
    private static final String LoadingScreenDisplayedKey = "LoadingScreenDisplayed";
    private static final String HomeButtonVisibleKey = "HomeButtonVisibleKey";
    private static final String ScoreButtonVisibleKey = "ScoreButtonVisibleKey";
    private static final String ChatButtonVisibleKey = "ChatButtonVisibleKey";
    private static final String MultiplayerGameOptionsButtonVisibleKey = "MultiplayerGameOptionsButtonVisibleKey";
    private static final String PlayingSinglePlayerGameKey = "PlayingSinglePlayerGameKey";

    /**
     * Maps a fragment tag to its running fade-out. showFragment cancels the entry, so a fragment
     * shown again mid-fade is not removed when the fade ends.
     */
    public Map<String, ViewPropertyAnimator> fragmentHideAnimations;
    /**
     * Tags of the fragments that should be visible, changed before any fragment transaction runs.
     * It is the source of truth for isChatVisible and isScoresVisible, and is saved in the
     * instance state bundle.
     */
    public HashSet<String> visibleFragments;
    private MobileStormSurfaceView surfaceView;
    // The viewport gets its projection only once told the insets, even when they are all zero.
    private boolean insetsObserversNotified;
    private LoadingView loadingView;
    private ImageButton homeButton;
    private ImageButton scoreButton;
    private ImageButton chatButton;
    private ImageButton multiplayerGameOptionsButton;
    private ConstraintLayout rootContainer;
    private FrameLayout scoreboardContainer;

    private static final Logger logger = LoggerFactory.getLogger("MainActivity");

    private AppConfig appConfig;
    private CardGameLifecycleManager<?> cardGameLifecycleManager;
    private MultiplayerConnectionController multiplayerConnectionController;
    private AppKeyValueStore appKeyValueStore;
    private Analytics analytics;
    private MultiplayerActivityResultHandler multiplayerActivityResultHandler;
    private ChatController chatController;
    private MultiplayerState multiplayerState;
    protected MenuFragment menuFragment;

    private AdHelper adHelper;
    private BannerAdController bannerAdController;
    private FullscreenAdController fullscreenAdController;

    private boolean menuVisible = false;

    private boolean loadingScreenDisplayed = false;

    /**
     * These flags record the last show or hide request for each button, not the view's current
     * alpha. They are saved and then replayed with animation off in onCreate.
     */
    private boolean homeButtonVisible = false;
    private boolean scoreButtonVisible = false;
    private boolean chatButtonVisible = false;
    private boolean multiplayerGameOptionsButtonVisible = false;

    /**
     * Set from outside through setPlayingSinglePlayerGame. It decides whether a restore keeps the
     * game on screen and whether firstFrameRendered calls resumeGame.
     */
    private boolean playingSinglePlayerGame;

    /**
     * Set in onDestroy. Once it is true, showFragment still records the tag but runs no fragment
     * transaction.
     */
    private boolean mainActivityDestroyed = false;

    // True between onResume and onPause
    private boolean mainActivityShowing;

    /**
     * Registers this instance under seven ids, one for each role it plays, and queues injections
     * by id and field name (two by class). It does all of this before onCreate, because onCreate
     * and refreshScoreboardContainer read the injected objects.
     */
    public MainActivity() {

        logger.trace("MainActivity.constructor");

        DependencyInjector.registerObject(this, "MainActivity");
        DependencyInjector.registerObject(this, "BannerAdActivity");
        DependencyInjector.registerObject(this, "BannerAdDelegate");
        DependencyInjector.registerObject(this, "FullscreenAdActivity");
        DependencyInjector.registerObject(this, "FullscreenAdDelegate");
        DependencyInjector.registerObject(this, "GameplayActivity");
        DependencyInjector.registerObject(this, "GameplayViewContainer");

        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "CardGameLifecycleManager", "cardGameLifecycleManager");
        DependencyInjector.requestInjection(this, "MultiplayerConnectionController", "multiplayerConnectionController");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");

        DependencyInjector.requestInjection(this, "BannerAdController", "bannerAdController");

        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        DependencyInjector.requestInjection(this, "MenuFragment", "menuFragment");
        DependencyInjector.requestInjection(this, "MultiplayerActivityResultHandler", "multiplayerActivityResultHandler");
        DependencyInjector.requestInjection(this, "ChatController", "chatController");

        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");

        DependencyInjector.requestInjection(this, AdHelper.class);
        DependencyInjector.requestInjection(this, FullscreenAdController.class);

        // This uses notificationCenter, so it must come after the NotificationCenter injection
        // request above. Observed by method name, so AstarActivity.onDestroy's removeObserver(this)
        // drops it with the activity.
        notificationCenter.addObserver(this, "adsWereRemoved", "AdsWereDeactivated");

        // Created per instance. onCreate may replace visibleFragments with the set saved in the
        // bundle.
        fragmentHideAnimations = new HashMap<>();
        visibleFragments = new HashSet<>();
    }

    /**
     * Delivered through the notification center. It must run on the main thread, or it throws
     * before touching any view.
     */
    public void firstFrameRendered(final Notification notification) {

        logger.trace("First frame rendered.");

        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            throw new RuntimeException("Attempt to do UI stuff on non-UI thread.");
        }

        // loadingView is non-null only until it is first hidden. So loadingScreenDisplayed becomes
        // true only on the first rendered frame, and a later restore skips the loading view.
        if (loadingView != null) {
            hideLoadingView();
            loadingScreenDisplayed = true;
        }

        if (menuVisible) {
            Appirater.appLaunched(this);
            cardGameLifecycleManager.tiltToMenuAngle();
        }

        // A resumable multiplayer game takes precedence. The single-player game is resumed only
        // when no multiplayer game can be resumed.
        if (cardGameLifecycleManager.canResumeMultiplayerGame()) {
            cardGameLifecycleManager.resumeMultiplayerGame();
        } else if (playingSinglePlayerGame) {
            cardGameLifecycleManager.resumeGame();
        }
    }

    /**
     * Clearing the reference makes repeated calls no-ops. It also stops firstFrameRendered from
     * hiding the view a second time.
     */
    protected void hideLoadingView() {
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
    }

    /** Shows the menu. */
    public void showMenu() {

        // The flag is set before showFragment, so saved state says the menu is open even when the
        // activity is destroyed and no transaction runs.
        menuVisible = true;

        showFragment("MenuFragment", menuFragment, R.id.menuFragmentContainer);

        analytics.trackEvent("Pageview", new HashMap<String, Object>() {{

            put("Page", "MainMenu");
        }});

        // The controller is null once adsWereRemoved has run, or if it was never injected.
        if (fullscreenAdController != null) {
            fullscreenAdController.cancelFullscreenAd();
        }
    }

    public void hideMenu() {

        menuVisible = false;

        hideFragment("MenuFragment");
    }

    /**
     * Creates a fresh fragment on each call. showFragment removes any other fragment under the
     * same tag, so at most one is attached.
     */
    public void showMultiplayerGameOptions(final boolean animated) {
        showFragment("MultiplayerGameOptionsFragment", new MultiplayerGameOptionsFragment(), R.id.multiplayerGameOptionsFragmentContainer);
    }

    public void hideMultiplayerGameOptions() {
        hideFragment("MultiplayerGameOptionsFragment");
    }

    /**
     * Decides from visibleFragments, not from the FragmentManager. A chat that is still fading out
     * therefore counts as hidden, and a tap shows it again.
     */
    public void toggleChat() {

        if (isChatVisible()) {
            hideChat();
        } else {
            showChat();
        }
    }

    public boolean isChatVisible() {

        return visibleFragments.contains("ChatFragment");
    }

    /**
     * animateIn is set up before the fragment is attached. The button image is updated last
     * because it reads visibleFragments, which showFragment has just changed.
     */
    public void showChat() {

        ChatFragment fragment = new ChatFragment();

        fragment.animateIn();

        showFragment("ChatFragment", fragment, R.id.chatFragmentContainer);

        updateChatButtonImage();
    }

    /**
     * Chooses from three states: chat open gives the close icon, activated. Chat closed and
     * enabled gives the open icon. Chat closed and disabled gives the disabled icon.
     */
    protected void updateChatButtonImage() {

        if (visibleFragments.contains("ChatFragment")) {

            chatButton.setImageResource(R.drawable.gameplay_button_chat_close);
            chatButton.setActivated(true);

        } else {

            if (chatController.isChatEnabled()) {
                chatButton.setImageResource(R.drawable.gameplay_button_chat_open);
            } else {
                chatButton.setImageResource(R.drawable.gameplay_button_chat_disabled);
            }

            chatButton.setActivated(false);
        }
    }

    @Override
    public void hideChat() {

        // The fragment is found by tag so it can run its own exit animation. The fade and removal
        // are left to hideFragment. It may be null, for example when onCreate hides a chat that
        // was never shown.
        ChatFragment chatFragment = (ChatFragment)getSupportFragmentManager().findFragmentByTag("ChatFragment");

        if (chatFragment != null) {
            chatFragment.animateOut();
        }

        hideFragment("ChatFragment");

        // Updated after hideFragment has removed the tag, so the button shows the closed state.
        updateChatButtonImage();
    }

    /**
     * showScores calls this on every show, so a subclass must override it before the score button
     * can open anything.
     */
    public CardGameScoreFragment createScoreFragment() {

        throw new RuntimeException("Override in apps that have a score fragment");
    }

    public boolean isScoresVisible() {

        return visibleFragments.contains("ScoreFragment");
    }

    public void showScores() {

        showFragment("ScoreFragment", createScoreFragment(), R.id.scoreFragmentContainer);
    }

    public void hideScores() {

        hideFragment("ScoreFragment");
    }

    protected void showFragment(final String name, final Fragment fragment, final int containerId) {

        // Recording the tag first makes any pending fade-out's removeFragment see the fragment as
        // visible and keep it.
        visibleFragments.add(name);

        // Cancelling fires onAnimationCancel, which calls removeFragment. That removal is skipped
        // because the tag was just added back. Example: hideMenu followed by showMenu mid-fade
        // leaves the menu attached.
        if (this.fragmentHideAnimations.get(name) != null) {
            this.fragmentHideAnimations.get(name).cancel();
            this.fragmentHideAnimations.remove(name);
        }

        // hideFragment disables the view, so it is re-enabled here. A fragment that has not been
        // attached yet has no view.
        final View view = fragment.getView();

        if (view != null) {
            view.setEnabled(true);
        }

        // After onDestroy, transactions against this activity's FragmentManager are skipped. Only
        // the visibleFragments change remains.
        if (!mainActivityDestroyed) {

            final FragmentManager fm = getSupportFragmentManager();

            final Fragment existingFragment = fm.findFragmentByTag(name);

            // A different fragment under the same tag, such as a previous ChatFragment, is removed
            // first, so the tag maps to a single fragment.
            if (existingFragment != null && existingFragment != fragment) {

                final FragmentTransaction removeTransaction = fm.beginTransaction();

                removeTransaction.remove(existingFragment);
                removeTransaction.commitAllowingStateLoss();
            }

            // A null activity means the fragment is not attached. It is added with a fade, and any
            // other fragment is brought back to full alpha instead.
            if (fragment.getActivity() == null) {

                final FragmentTransaction addTransaction = fm.beginTransaction();

                addTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                addTransaction.add(containerId, fragment, name);
                addTransaction.commitAllowingStateLoss();

                // Running the pending transactions now makes the fragment findable by tag right
                // away, for example by hideChat.
                fm.executePendingTransactions();

            } else {

                // Fades an attached fragment back in. The null listener drops the removal listener
                // that hideFragment may have set on this view's animator.
                if (view != null) {
                    view.animate().alpha(1f).setListener(null);
                }
            }
        }
    }

    protected void hideFragment(final String name) {

        // The tag is removed even when the method returns early below, so visibleFragments always
        // reflects the request.
        visibleFragments.remove(name);

        final FragmentManager fm = getSupportFragmentManager();

        final Fragment fragment = fm.findFragmentByTag(name);

        if (fragment != null) {

            final View view = fragment.getView();

            // A fragment found under the tag but attached to another activity instance is left
            // alone.
            if (this != fragment.getActivity()) {
                return;
            }

            if (view != null) {

                // Disabled at once, so the fragment ignores input while it fades.
                view.setEnabled(false);

                ViewPropertyAnimator animator = view.animate().alpha(0f).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        removeFragment();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        removeFragment();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    // Runs whether the fade ends or is cancelled. It removes the fragment only if
                    // it still belongs to this activity and the tag has not been shown again in
                    // the meantime.
                    public void removeFragment() {

                        fragmentHideAnimations.remove(name);

                        if (MainActivity.this == fragment.getActivity() && !visibleFragments.contains(name)) {

                            final FragmentTransaction removeTransaction = fm.beginTransaction();

                            removeTransaction.remove(fragment);
                            removeTransaction.commitAllowingStateLoss();

                            fm.executePendingTransactions();
                        }
                    }
                });

                // Stored so that showFragment can cancel this fade if the same tag is shown again.
                fragmentHideAnimations.put(name, animator);

            } else {

                // With no view there is nothing to fade, so the fragment is removed at once.
                final FragmentTransaction removeTransaction = fm.beginTransaction();

                removeTransaction.remove(fragment);
                removeTransaction.commitAllowingStateLoss();

                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Each show or hide method updates its flag before touching the view, so onSaveInstanceState
     * records the request even while an animation runs.
     */
    public void hideHomeButton(final boolean animated) {

        homeButtonVisible = false;

        hideButton(homeButton, animated);
    }

    public void showHomeButton(final boolean animated) {

        homeButtonVisible = true;

        showButton(homeButton, animated);
    }

    public void hideScoreButton(final boolean animated) {

        scoreButtonVisible = false;

        hideButton(scoreButton, animated);
    }

    public void showScoreButton(final boolean animated) {

        scoreButtonVisible = true;

        showButton(scoreButton, animated);
    }

    /**
     * The chat button takes width from the top edge, so hiding or showing it re-runs the
     * scoreboard placement.
     */
    public void hideChatButton(final boolean animated) {

        chatButtonVisible = false;

        hideButton(chatButton, animated);

        refreshScoreboardContainer();
    }

    public void showChatButton(final boolean animated) {

        chatButtonVisible = true;

        updateChatButtonImage();

        showButton(chatButton, animated);

        refreshScoreboardContainer();
    }

    /**
     * Places the scoreboard in the top right corner, or below the banner tray when the corner is
     * too narrow. It rewires the END and TOP constraints of the scoreboard container to match.
     */
    private void refreshScoreboardContainer() {

        // The scoreboard may use up to half the safe area width.
        float maxScoreboardWidth = LayoutUtils.getSafeArea().width() / 2f;

        final int buttonWidth = AndroidUtils.dimenResourceInPixels(R.dimen.gameplay_navigation_button_size);
        final int buttonMargin = AndroidUtils.dimenResourceInPixels(R.dimen.gameplay_navigation_element_margin);
        // The minimum needed space includes a margin on each side. Example: a minimum of 300 with
        // margin 8 needs 316.
        final int minScoreboardWidthWithMargin = AndroidUtils.dimenResourceInPixels(R.dimen.min_scoreboard_width) + (2 * buttonMargin);

        // With ads active, only the space beside the banner ad tray is available
        if (adHelper.isAdvertisingActive()) {
            // With ads, the banner tray takes the middle, so each side gets half of what is left.
            // Example: safe width 1000 and tray 600 give 200.
            maxScoreboardWidth = (LayoutUtils.getSafeArea().width() - AndroidUtils.dimenResourceInPixels(R.dimen.banner_ad_tray_width)) / 2f;
        }

        // These are the default anchors: the scoreboard top against the root top, and its end
        // against the root end.
        final Tuple<Integer, Integer> topParent = new Tuple<>(R.id.rootContainer, ConstraintSet.TOP);
        final Tuple<Integer, Integer> leftParent = new Tuple<>(R.id.rootContainer, ConstraintSet.END);

        Tuple<Integer, Integer> resolvedTopParent = topParent;
        Tuple<Integer, Integer> resolvedLeftParent = leftParent;

        // Example without ads: width 1000 gives 500. Minus a 48 button and 8 margin leaves 444,
        // which is at least 316, so the scoreboard sits beside the chat button. With the 600 tray,
        // 200 − 56 = 144, so it drops below the tray.
        if (chatButtonVisible) {

            final float spaceLeftWithChatButton = maxScoreboardWidth - (buttonWidth + buttonMargin);

            // If the scoreboard fits, its end is anchored to the start of the chat button
            // container. If not, its top moves below the banner tray and its end returns to the
            // root.
            if (spaceLeftWithChatButton >= minScoreboardWidthWithMargin) {

                resolvedTopParent = topParent;
                resolvedLeftParent = new Tuple<>(R.id.chatButtonContainer, ConstraintSet.START);

            } else {

                resolvedTopParent = new Tuple<>(R.id.bannerAdTrayContainer, ConstraintSet.BOTTOM);
                resolvedLeftParent = leftParent;
            }
        } else {

            // There's more space because chat button isn't being shown
            final float spaceLeft = maxScoreboardWidth;

            // Without the chat button, the whole half-width is available. The fallback below the
            // tray is the same as in the chat case.
            if (spaceLeft >= minScoreboardWidthWithMargin) {

                resolvedTopParent = topParent;
                resolvedLeftParent = leftParent;

            } else {

                resolvedTopParent = new Tuple<>(R.id.bannerAdTrayContainer, ConstraintSet.BOTTOM);
                resolvedLeftParent = leftParent;
            }
        }

        // The right inset is added only when anchoring to the root. The chat button container
        // already gets the right inset as padding in applyInsets.
        swapConstraint(rootContainer,
                R.id.scoreboardContainer,
                ConstraintSet.END,
                resolvedLeftParent.getItem1(),
                resolvedLeftParent.getItem2(),
                buttonMargin + (resolvedLeftParent.getItem1() == R.id.rootContainer ? LayoutUtils.getInsets().right : 0));

        swapConstraint(rootContainer,
                R.id.scoreboardContainer,
                ConstraintSet.TOP,
                resolvedTopParent.getItem1(),
                resolvedTopParent.getItem2(),
                buttonMargin);
    }

    /**
     * Clones the layout's current constraints, clears and reconnects one side of one view, sets
     * that side's margin and applies the result. Each call rewrites the layout's constraints once.
     */
    public void swapConstraint(ConstraintLayout layout,
                               int sourceView,
                               int sourceSide,
                               int targetView,
                               int targetSide,
                               int margin) {

        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(layout);
        constraints.clear(sourceView, sourceSide);
        constraints.connect(sourceView, sourceSide, targetView, targetSide);
        constraints.setMargin(sourceView, sourceSide, margin);
        constraints.applyTo(layout);
    }

    public void hideMultiplayerGameOptionsButton(final boolean animated) {

        multiplayerGameOptionsButtonVisible = false;

        hideButton(multiplayerGameOptionsButton, animated);
    }

    public void showMultiplayerGameOptionsButton(final boolean animated) {

        multiplayerGameOptionsButtonVisible = true;

        showButton(multiplayerGameOptionsButton, animated);
    }

    /**
     * The button is disabled and made unclickable at once, so taps during the fade do nothing.
     * GONE is set only in the end action, after alpha reaches zero.
     */
    protected void hideButton(final ImageButton button, final boolean animated) {

        button.setEnabled(false);
        button.setClickable(false);

        if (animated) {
            button.animate()
                    .alpha(0f)
                    .withEndAction(() -> { button.setVisibility(View.GONE); })
                    .start();
        } else {
            // A zero-duration animation is used instead of setting alpha directly. It goes through
            // the same animator, and GONE is still applied in the end action.
            button.animate()
                    .alpha(0f)
                    .setDuration(0)
                    .withEndAction(() -> { button.setVisibility(View.GONE); })
                    .start();
        }
    }

    /**
     * VISIBLE is set before the fade-in. A GONE view would not be drawn while its alpha rises.
     */
    protected void showButton(final ImageButton button, final boolean animated) {

        button.setEnabled(true);
        button.setClickable(true);
        button.setVisibility(View.VISIBLE);

        if (animated) {
            button.animate().alpha(1f).start();
        } else {
            button.animate().alpha(1f).setDuration(0).start();
        }
    }

    @Override
    public void onSinglePlayerButtonPressed() {

        cardGameLifecycleManager.onSinglePlayerButtonPressed();
    }

    /**
     * Multiplayer opens only when the app group name is one of the three listed. Any other app
     * gets an informational dialog and returns without connecting. The OK button only closes the
     * dialog.
     */
    @Override
    public void onMultiplayerButtonPressed() {

        if (!new HashSet<String>() {{
            add("euchre");
            add("hearts");
            add("spades");
        }}.contains(AndroidUtils.getAppGroupName())) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Multiplayer Coming Soon!");
            builder.setMessage("We're testing the multiplayer system now and will make it available as soon as we're sure it's running smoothly.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            return;
        }

        multiplayerConnectionController.connectToMultiplayer(MultiplayerConnectionController.MultiplayerConnectionMode.MultiplayerMenu);
    }

    @Override
    public void onOptionsButtonPressed() {
        startActivity(new Intent(this, OptionsActivity.class));
    }

    @Override
    public void onAchievementsButtonPressed() {
        startActivity(new Intent(this, AchievementActivity.class));
    }

    @Override
    public void onStatisticsButtonPressed() {
        startActivity(new Intent(this, StatisticsActivity.class));
    }

    @Override
    public void onHelpButtonPressed() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    @Override
    public void onCompanyInfoButtonPressed() {
        startActivity(new Intent(this, CompanyInfoActivity.class));
    }

    /**
     * Follows the back-key path in onKeyDown but ignores whether the lifecycle manager handled the
     * press.
     */
    public void onHomeButtonPressed() {

        if (cardGameLifecycleManager.shouldHandleBackButton()) {
            cardGameLifecycleManager.handleBackButton();
        }
    }

    public void onScoreButtonPressed() {

        cardGameLifecycleManager.showScores(false);
    }

    /** Called when the activity is first created. */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // AdManagementUtil.initializeAdSdks runs right after super.onCreate, before the layout is
        // inflated.
        super.onCreate(savedInstanceState);

        AdManagementUtil.initializeAdSdks();

        logger.trace("MainActivity.onCreate: savedInstanceState={}", savedInstanceState);

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.main_layout);

        surfaceView = findViewById(R.id.mobileStormSurfaceView);
        loadingView = findViewById(R.id.loadingScreen);

        rootContainer = findViewById(R.id.rootContainer);
        scoreboardContainer = findViewById(R.id.scoreboardContainer);
        homeButton = findViewById(R.id.buttonHome);
        homeButton.setOnClickListener(v -> onHomeButtonPressed());

        scoreButton = findViewById(R.id.buttonScore);
        scoreButton.setOnClickListener(v -> onScoreButtonPressed());
        chatButton = findViewById(R.id.buttonChat);
        chatButton.setOnClickListener(v -> toggleChat());
        // Registered so ad code can find the tray container, which exists only after
        // setContentView.
        DependencyInjector.registerObject((ViewGroup)findViewById(R.id.bannerAdTrayContainer), "BannerAdTrayContainer");

        multiplayerGameOptionsButton = findViewById(R.id.buttonMultiplayerGameOptions);
        multiplayerGameOptionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showMultiplayerGameOptions(false);
            }
        });

        // Registered on each creation and removed in AstarActivity.onDestroy. The first-frame
        // callback hides the loading view and resumes any game.
        notificationCenter.addObserver(this, "firstFrameRendered", "FirstFrameRendered");

        // A non-null bundle means the activity is being recreated. The flags are restored here,
        // before the buttons are set to match them below.
        if (savedInstanceState != null) {

            menuVisible = savedInstanceState.getBoolean(MenuVisibleKey);
            loadingScreenDisplayed = savedInstanceState.getBoolean(LoadingScreenDisplayedKey);

            homeButtonVisible = savedInstanceState.getBoolean(HomeButtonVisibleKey);
            scoreButtonVisible = savedInstanceState.getBoolean(ScoreButtonVisibleKey);
            chatButtonVisible = savedInstanceState.getBoolean(ChatButtonVisibleKey);
            multiplayerGameOptionsButtonVisible = savedInstanceState.getBoolean(MultiplayerGameOptionsButtonVisibleKey);
            playingSinglePlayerGame = savedInstanceState.getBoolean(PlayingSinglePlayerGameKey);

            if (savedInstanceState.containsKey(VisibleFragmentsKey)) {
                // The set is read back as the Serializable that onSaveInstanceState stored, then
                // copied into a new HashSet. The unchecked cast is why the method suppresses
                // warnings.
                visibleFragments = new HashSet<>((Set<String>)savedInstanceState.getSerializable(VisibleFragmentsKey));
            }

            // The game stays on screen only when the single-player flag was saved and the
            // lifecycle manager can still resume it. Otherwise the menu returns and every button
            // flag is cleared, so the code below hides the buttons.
            if (playingSinglePlayerGame && cardGameLifecycleManager.canResumeGame()) {

                hideMenu();

            } else {

                showMenu();

                homeButtonVisible = false;
                scoreButtonVisible = false;
                chatButtonVisible = false;
                multiplayerGameOptionsButtonVisible = false;
                playingSinglePlayerGame = false;
            }

            // If the first frame had already been drawn before recreation, the loading view is
            // hidden now. The FirstFrameRendered notification would otherwise be the thing that
            // hides it.
            if (loadingScreenDisplayed) {
                hideLoadingView();
            }
        }

        // The flags are applied with animation off on both fresh and restored starts. On a fresh
        // start they are all false, so every button starts hidden.
        if (homeButtonVisible) {
            showHomeButton(false);
        } else {
            hideHomeButton(false);
        }

        if (scoreButtonVisible) {
            showScoreButton(false);
        } else {
            hideScoreButton(false);
        }

        if (chatButtonVisible) {
            showChatButton(false);
        } else {
            hideChatButton(false);
            // Hiding the chat here removes any chat fragment the FragmentManager restored while
            // the chat button is off. The same applies to the options fragment below.
            hideChat();
        }

        if (multiplayerGameOptionsButtonVisible) {
            showMultiplayerGameOptionsButton(false);
        } else {
            hideMultiplayerGameOptionsButton(false);
            hideMultiplayerGameOptions();
        }

        // On a fresh launch the menu is shown only after the buttons have been set up.
        if (savedInstanceState == null) {
            showMenu();
        }

        // A stored table or game means the player was in multiplayer when the activity went away.
        // Rejoining only starts the connection flow.
        if (multiplayerState.getCurrentTable() != null || multiplayerState.getGame() != null) {

            // The user was waiting for a multiplayer table or was in an active multiplayer
            // game when we were previously shut down. Restoring them to the table doesn't
            // require user input, just initiating the connection flow back to the multiplayer
            // server.

            cardGameLifecycleManager.joinMultiplayerTable();

        }

        // Runs after the chat button state is final, because placement depends on
        // chatButtonVisible and on adHelper already being injected.
        refreshScoreboardContainer();

        FragmentManager fm = getSupportFragmentManager();

        // A modal progress fragment restored from a previous instance is stale; remove it.
        Fragment multiplayerProgressFragment = fm.findFragmentByTag("MultiplayerModalProgress");

        if (multiplayerProgressFragment != null) {

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.remove(multiplayerProgressFragment);
            transaction.commitAllowingStateLoss();
        }

        // A launch intent with a data URI takes the same path as one that arrives later through
        // onNewIntent.
        onReceivedIntent(getIntent());
    }

    @Override
    protected boolean usesBackgroundGradient() {
        return false;
    }

    /**
     * Observers are notified the first time and then when the insets differ from the stored ones.
     * Padding is applied on every call.
     */
    @Override
    protected void applyInsets(Rect insets) {

        // The insets are stored in LayoutUtils before observers are notified, so an observer that
        // reads LayoutUtils.getInsets sees the new values.
        if (!insetsObserversNotified || !insets.equals(LayoutUtils.getInsets())) {

            insetsObserversNotified = true;
            LayoutUtils.setInsets(insets);

            String observersGlobalId = "InsetsObservers";

            // Every InsetsObserver registered under this global id gets the four edges in left,
            // top, right, bottom order.
            List<InsetsObserver> observers = (List<InsetsObserver>)DependencyInjector.getObjectWithGlobalId(observersGlobalId);

            for (InsetsObserver observer : observers) {
                observer.onInsetsChanged(insets.left, insets.top, insets.right, insets.bottom);
            }
        }

        LayoutUtils.applyPaddingIfChanged(findViewById(R.id.menuFragmentContainer), insets);

        LayoutUtils.applyPaddingIfChanged(findViewById(R.id.gameplayContentContainer), insets);

        // Edge containers take padding only on the edges they touch. For example, the chat button
        // container gets right and top padding, which refreshScoreboardContainer relies on.
        LayoutUtils.applyPaddingIfChanged(findViewById(R.id.topLeftContentContainer), insets, new Edge[] { Edge.Left, Edge.Top });
        LayoutUtils.applyPaddingIfChanged(findViewById(R.id.bannerAdTrayContainer), insets, new Edge[] { Edge.Top });
        LayoutUtils.applyPaddingIfChanged(findViewById(R.id.chatButtonContainer), insets, new Edge[] { Edge.Right, Edge.Top });

        final ProgressBar progressBar = findViewById(R.id.loadingProgressBar);

        if (progressBar != null) {

            LayoutUtils.applyPaddingIfChanged(progressBar, insets);
        }

        // Re-run because the safe area and the right inset used for placement may have changed.
        refreshScoreboardContainer();

        // Posted so it runs after layout, when the container has a measured width and height. The
        // tray guidelines are centred on the safe area. Example: a safe area from x 40 to 1000 has
        // centerX 520, and a tray 600 wide puts the guidelines at 220 and 820.
        getGameplayContentContainer().post(() -> {

            final Guideline leftGuideline = findViewById(R.id.bannerAdTrayLeftEdgeGuideline);
            final Guideline rightGuideline = findViewById(R.id.bannerAdTrayRightEdgeGuideline);

            final View view = getGameplayContentContainer();

            final Rect safeArea = LayoutUtils.createInsetRect(view.getWidth(), view.getHeight());
            final int centerX = safeArea.centerX();

            final int trayHalfWidth = AndroidUtils.dimenResourceInPixels(R.dimen.banner_ad_tray_width) / 2;

            leftGuideline.setGuidelineBegin(centerX - trayHalfWidth);
            rightGuideline.setGuidelineBegin(centerX + trayHalfWidth);
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        onReceivedIntent(intent);
    }

    /**
     * Only intents that carry a data URI post AppDidOpenURLNotification. The URI is attached under
     * the user-info key.
     */
    protected void onReceivedIntent(Intent intent) {

        Uri uri = intent.getData();

        if (uri != null) {

            Map<String, Object> userInfo = new HashMap<String, Object>();
            userInfo.put("AppDidOpenURLUserInfoKey", uri);

            notificationCenter.postNotification("AppDidOpenURLNotification", this, userInfo);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Set after super.onDestroy. From then on, showFragment skips fragment transactions.
        mainActivityDestroyed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();

        mainActivityShowing = false;

        // Pausing the surface with the activity stops rendering while it is off screen.
        surfaceView.onPause();

        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        mainActivityShowing = true;

        surfaceView.onResume();

        IronSource.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Post a notification when the stored app version differs from the running one.
        final String lastVersionKey = "LastAppVersion";

        String lastVersion = appKeyValueStore.getString(lastVersionKey);

        // A missing stored version posts nothing and stores nothing. A differing one is
        // overwritten first, so the notification fires once for each version change.
        if (lastVersion != null && !lastVersion.equals(AndroidUtils.getAppVersion().toString())) {

            appKeyValueStore.setString(lastVersionKey, AndroidUtils.getAppVersion().toString());
            notificationCenter.postNotification("FirstLaunchOfNewAppVersion", null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        logger.trace("MainActivity.onSaveInstanceState");

        outState.putBoolean(MenuVisibleKey, menuVisible);
        outState.putBoolean(LoadingScreenDisplayedKey, loadingScreenDisplayed);

        outState.putBoolean(HomeButtonVisibleKey, homeButtonVisible);
        outState.putBoolean(ScoreButtonVisibleKey, scoreButtonVisible);
        outState.putBoolean(ChatButtonVisibleKey, chatButtonVisible);

        outState.putBoolean(MultiplayerGameOptionsButtonVisibleKey, multiplayerGameOptionsButtonVisible);

        outState.putBoolean(PlayingSinglePlayerGameKey, playingSinglePlayerGame);

        // Stored as a Serializable HashSet, which onCreate casts back and copies.
        outState.putSerializable(VisibleFragmentsKey, visibleFragments);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is offered to the lifecycle manager, and only when it says it wants
        // it. Its return value decides whether the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && cardGameLifecycleManager.shouldHandleBackButton()) {

            return cardGameLifecycleManager.handleBackButton();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // Forwards the result as a notification carrying the request code, the permissions and the
        // grant results.
        notificationCenter.postNotification("ActivityGotPermissionsRequestResult", this, new HashMap<String, Object>() {{

            put("requestCode", requestCode);
            put("permissions", permissions);
            put("grantResults", grantResults);
        }});
    }

    @Override
    public void bannerAdWillBecomeActive() {

    }

    @Override
    public void bannerAdFinished() {

    }

    @Override
    public void bannerAdDidDisplay() {

    }

    @Override
    public void fullscreenAdWillShow() {

        logger.trace("fullscreenAdWillShow");
    }

    @Override
    public void fullscreenAdWasDismissed() {

        continueGameAfterFullscreenAd();
    }

    private void continueGameAfterFullscreenAd() {
    }

    /**
     * Tears the banner down in order: hide, cancel, shutdown, then drop the reference. Registering
     * null under both ids means later lookups get nothing. The null check in showMenu then skips
     * the fullscreen cancel.
     */
    public void adsWereRemoved(final Notification notification) {

        if (bannerAdController != null) {
            bannerAdController.hideBannerAd(true, null);
            bannerAdController.cancelBannerAds();
            bannerAdController.shutdown();
            bannerAdController = null;
        }

        if (fullscreenAdController != null) {
            fullscreenAdController.cancelFullscreenAd();
            fullscreenAdController = null;
        }

        DependencyInjector.registerObject(null, "BannerAdController");
        DependencyInjector.registerObject(null, "FullscreenAdController");
    }

    public boolean isMainActivityShowing() {

        return mainActivityShowing;
    }

    /**
     * Looks the container up on every call, so the result is null until setContentView has run in
     * onCreate.
     */
    @Override
    public FrameLayout getGameplayContentContainer() {

        return findViewById(R.id.gameplayContentContainer);
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setCardGameLifecycleManager(CardGameLifecycleManager<?> cardGameLifecycleManager) {
        this.cardGameLifecycleManager = cardGameLifecycleManager;
    }

    public void setMultiplayerConnectionController(MultiplayerConnectionController multiplayerConnectionController) {
        this.multiplayerConnectionController = multiplayerConnectionController;
    }

    public void setAdHelper(AdHelper adHelper) {
        this.adHelper = adHelper;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setMultiplayerActivityResultHandler(MultiplayerActivityResultHandler multiplayerActivityResultHandler) {
        this.multiplayerActivityResultHandler = multiplayerActivityResultHandler;
    }

    public void setChatController(ChatController chatController) {
        this.chatController = chatController;
    }

    public void setMenuFragment(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    /**
     * Calling these setters after adsWereRemoved puts back controllers that it set to null.
     */
    public void setBannerAdController(BannerAdController bannerAdController) {
        this.bannerAdController = bannerAdController;
    }

    public void setFullscreenAdController(FullscreenAdController fullscreenAdController) {
        this.fullscreenAdController = fullscreenAdController;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    /**
     * This flag is saved with the instance state. onCreate reads it on restore, and
     * firstFrameRendered reads it to decide whether to resume a single-player game.
     */
    public void setPlayingSinglePlayerGame(boolean playingSinglePlayerGame) {
        this.playingSinglePlayerGame = playingSinglePlayerGame;
    }

    public boolean isMainActivityDestroyed() {
        return mainActivityDestroyed;
    }

    /**
     * Reads surfaceView, which is assigned in onCreate, so this must not be called before onCreate
     * has run.
     */
    public boolean isReadyForGameplay() {
        return surfaceView.isRenderingActive();
    }
}
