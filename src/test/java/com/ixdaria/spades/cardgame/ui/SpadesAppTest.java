/*
 * Drives the whole app through Robolectric as a person would: startApp builds SpadesMainActivity
 * and hands its surface size to the renderer, and frames stands in for the GL thread by advancing
 * the clock, running the main looper and drawing one frame at a time. Shared objects such as the
 * game, local player, scene and multiplayer state are read from the DependencyInjector through
 * get. playUntil plays hands by clicking buttons and double-tapping cards until a condition holds,
 * and nextScreen and back move between the main screen and the screens it starts. The injector
 * outlives each app, so forgetEarlierApps must run before every start, including a second start
 * inside one test.
 */
package com.ixdaria.spades.cardgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixdaria.achievements.AchievementIds;
import com.ixdaria.achievements.AchievementManager;
import com.ixdaria.achievements.ui.AchievementActivity;
import com.ixdaria.android.AndroidObjectFactory;
import com.ixdaria.android.TestAstarApplication;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.statistics.StatisticsStore;
import com.ixdaria.cardgame.ui.scenecontrollers.HandController;
import com.ixdaria.cardgame.ui.view.CompanyInfoActivity;
import com.ixdaria.cardgame.ui.view.HelpActivity;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.util.Float2;
import com.ixdaria.mobilestorm.util.Float3;
import com.ixdaria.mobilestorm.util.ObjectSpaceMapper;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.ixdaria.multiplayer.StandInServerTest;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerGDPRConsentDialog;
import com.ixdaria.multiplayer.ui.MultiplayerMainMenuFragment;
import com.ixdaria.multiplayer.ui.MultiplayerMenuActivity;
import com.ixdaria.multiplayer.ui.login.MultiplayerLoginDialog;
import com.ixdaria.spades.cardgame.ui.options.SpadesOptionsActivity;
import com.ixdaria.spades.statistics.SpadesStatisticsActivity;
import com.ixdaria.spades.R;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app as its users start it: AstarApplication, then SpadesMainActivity, whose GL surface is
 * drawn here frame by frame as its GL thread would; its servers are the stand-in, on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SpadesAppTest extends StandInServerTest {

    /**
     * Drives the main activity's lifecycle; pause, resume and destroy are called on it as other
     * screens come and go.
     */
    private ActivityController<SpadesMainActivity> controller;
    private SpadesMainActivity activity;
    /**
     * The injector's renderer, called directly in place of the GL thread that a real device would
     * use.
     */
    private ViewportRenderer renderer;

    /**
     * The injector and AdManagementUtil keep their state in statics, which outlive each test's app:
     * an earlier test's game is dropped, and the statistics trackers of earlier tests' apps, which
     * would take this test's "Game" too, are collected.
     */
    @Before
    public void forgetEarlierApps() throws Exception {
        // Registering null under an id drops what an earlier app left there, so get returns the
        // new app's objects only.
        DependencyInjector.registerObject(null, "Game");
        DependencyInjector.registerObject(null, "LocalPlayer");
        // Collection comes after dropping those references, so the earlier apps' trackers are no
        // longer reachable through them.
        System.gc();
        TestAstarApplication.forgetAdSdkStart();
    }

    private void startApp() {
        // setup() runs create through resume; the layout is done, so the surface has its size
        // below.
        controller = Robolectric.buildActivity(SpadesMainActivity.class).setup();
        activity = controller.get();
        renderer = DependencyInjector.getObjectWithClass(ViewportRenderer.class);
        View surface = activity.findViewById(R.id.mobileStormSurfaceView);
        renderer.onSurfaceCreated(null, null);
        // The renderer's viewport is sized from the laid-out surface view, as the GL thread would
        // report it.
        renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
    }

    /** Frames for the given seconds, 10 a second, with the main looper run between them. */
    private void frames(float seconds) {
        // Each pass advances 100 ms, so one second of frames is about ten passes.
        for (float t = 0; t < seconds; t += 0.1f) {
            // The clock moves first so that delayed tasks falling due in this step run in the idle
            // that follows.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            renderer.onDrawFrame(null);
        }
        // A last idle runs whatever the final frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean menuShown() {
        View button = activity.findViewById(R.id.buttonSinglePlayer);
        // isShown needs the button and every ancestor to be visible, so a menu hidden behind the
        // game does not count.
        return button != null && button.isShown();
    }

    private <T> T get(String id) {
        @SuppressWarnings("unchecked")
        T object = (T) DependencyInjector.getObjectWithGlobalId(id);
        return object;
    }

    /** The shown view under root whose text is the given one. */
    private static View viewWithText(View root, String text) {
        // Depth-first; contentEquals compares the CharSequence text, and hidden views are skipped
        // so a stale button in a gone layout is never clicked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Two taps on the card, as a person plays it (double tap is the option's default). */
    private void doubleTap(Card card) {
        HandController<?> handController = get("HandController");
        ObjectSpaceMapper mapper = get("ObjectSpaceMapper");
        // A point on the card's face in its model space is mapped to screen dp through the card's
        // current matrix, then scaled by density below to get pixels for the touch events.
        Float2 pointDp = mapper.screenPointDp(new Float3(-0.4f, 0.3f, 0), handController.graphicsCardForCard(card).getSceneNode().getModelViewMatrix());
        float density = activity.getResources().getDisplayMetrics().density;
        View surface = activity.findViewById(R.id.mobileStormSurfaceView);
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each a down and an up 50 ms later, at the same point.
        for (long time : new long[] {now, now + 100}) {
            surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pointDp.getX() * density, pointDp.getY() * density, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, pointDp.getX() * density, pointDp.getY() * density, 0));
        }
        // One frame lets the surface act on the taps.
        frames(0.1f);
    }

    /**
     * Ends another player's blind nil message as its slide's end would: the slide, a view
     * animation, needs a drawn window to run.
     */
    private BlindNilMessageFragment endBlindNilMessage() {
        // Null when no blind nil message is up, which callers use to tell whether one appeared.
        BlindNilMessageFragment message = (BlindNilMessageFragment) activity.getSupportFragmentManager().findFragmentByTag("BlindNilMessage");
        if (message != null) {
            message.terminate();
        }
        return message;
    }

    /**
     * Plays as a person would until the condition holds: See Cards when blind nil is offered, a bid
     * of 3, the first playable card by touch, Continue on the scores; another player's blind nil
     * message is ended.
     */
    private void playUntil(BooleanSupplier condition) {
        HandController<?> handController = get("HandController");
        // A wall-clock limit of four minutes for a whole game.
        long end = System.currentTimeMillis() + 240_000;
        // 0.3 s of frames run before the first check and after each action.
        for (frames(0.3f); !condition.getAsBoolean(); frames(0.3f)) {
            assertTrue("the game went on too long", System.currentTimeMillis() < end);
            endBlindNilMessage();
            View seeCardsButton = viewWithText(activity.getGameplayContentContainer(), "See Cards");
            View bidButton = viewWithText(activity.getGameplayContentContainer(), "3");
            View continueButton = viewWithText(activity.findViewById(R.id.scoreFragmentContainer), "Continue");
            SpadesGame game = get("Game");
            SpadesUIHumanPlayer human = get("LocalPlayer");
            // One action per pass, in priority order: See Cards, a bid of 3, Continue, and only
            // then a card, when card play is allowed and it is the local player's turn.
            if (seeCardsButton != null) {
                seeCardsButton.performClick();
            } else if (bidButton != null) {
                bidButton.performClick();
            } else if (continueButton != null) {
                continueButton.performClick();
            } else if (handController.isCardPlayingAllowed() && game != null && game.getCurrentHand().getCurrentPlayer() == human) {
                // The first playable card is always a legal play, so hands end without choosing.
                doubleTap(human.getPlayableCards().get(0));
            }
        }
    }

    @Test
    public void aSinglePlayerGameIsPlayedFromTheMenuToItsEnd() {
        startApp();
        frames(1);
        // A shorter, faster game without blind nil offers; commit writes at once, so the game
        // started next reads these values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("ASWinningScoreKey", 250).putBoolean("ASAllowBlindNil", false).putInt("ASGameSpeedKey", 200).commit();

        activity.findViewById(R.id.buttonSinglePlayer).performClick();
        frames(1);
        assertFalse(menuShown());
        SpadesGame game = get("Game");
        assertEquals(4, game.getPlayers().size());
        ViewGroup bannerTray = get("BannerAdTrayContainer");
        // The banner tray's first child is visible while the game runs and gone after it, as
        // checked at the end.
        assertEquals(View.VISIBLE, bannerTray.getChildAt(0).getVisibility());

        playUntil(this::menuShown);

        // The game ended at the winning score: its hands and tricks went to the statistics and
        // achievements, and the banner went with the table.
        assertTrue(game.isGameOver());
        assertTrue(Math.max(game.getScore1(), game.getScore2()) >= 250);
        StatisticsStore statistics = get("StatisticsStore");
        // A finished game counts as exactly one win or one loss.
        assertEquals(1, statistics.getStatValue("GamesWon", false) + statistics.getStatValue("GamesLost", false));
        // Each score history entry is one hand of 13 tricks, each counted as won or lost.
        assertEquals(13 * game.getScoreHistory().size(), statistics.getStatValue("TricksWon", false) + statistics.getStatValue("TricksLost", false));
        assertTrue(((AchievementManager) get("AchievementManager")).getAchievement(AchievementIds.WarmingUp).isCompleted());
        assertEquals(View.GONE, bannerTray.getChildAt(0).getVisibility());
        // The finished game is no longer registered.
        assertNull(get("Game"));
    }

    @Test
    public void aGameLeftForTheMenuContinuesWhereItStoodAfterTheAppStartsAgain() throws Exception {
        startApp();
        frames(1);
        activity.findViewById(R.id.buttonSinglePlayer).performClick();
        SpadesGame game = get("Game");
        SpadesUIHumanPlayer human = get("LocalPlayer");
        // Stops after at least two tricks, on the local player's turn, so a saved game is
        // mid-hand.
        playUntil(() -> game.getCurrentHand().getCompletedTricks().size() >= 2 && human == game.getCurrentHand().getCurrentPlayer());
        frames(2);
        String cards = game.getCurrentHand().handForPlayer(human).getCards().toString();
        int tricks = game.getCurrentHand().getCompletedTricks().size();

        activity.findViewById(R.id.buttonHome).performClick();
        frames(1);
        assertTrue(menuShown());
        // The activity is destroyed fully, as when the app is closed.
        controller.pause().stop().destroy();

        // A new start of the app: its objects made anew, the saved game read from storage.
        forgetEarlierApps();
        // Recreates the app's objects, as a new process would, so the game can only come back from
        // storage.
        AndroidObjectFactory.createObjects();
        startApp();
        frames(1);
        activity.findViewById(R.id.buttonSinglePlayer).performClick();
        frames(2);
        SpadesGame continuedGame = get("Game");
        // A new game object with the same hand and trick count shows the game was read back, not
        // reused.
        assertNotSame(game, continuedGame);
        assertEquals(cards, continuedGame.getCurrentHand().handForPlayer(get("LocalPlayer")).getCards().toString());
        assertEquals(tricks, continuedGame.getCurrentHand().getCompletedTricks().size());
        Scene scene = get("Scene");
        // One scene object per card still in the player's hand: 13 less the tricks already played.
        assertEquals(13 - tricks, scene.getSceneObjectGroupByName("PlayerCards").size());
        playUntil(() -> continuedGame.getCurrentHand().getCompletedTricks().size() > tricks);
    }

    @Test
    public void blindNilIsBidFromItsDialogAndAnotherPlayersBlindNilIsAnnounced() {
        startApp();
        frames(1);
        // The first AI player asked to bid while blind nil is offered bids it.
        boolean[] aiBidBlindNil = new boolean[1];
        ((NotificationCenter) get("NotificationCenter")).addObserver(new NotificationObserver() {
            // Notifications without an AI player are ignored; the flag lets only the first AI that
            // is offered blind nil bid it.
            public void notificationPosted(Notification notification) {
                Object player = notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
                if (!aiBidBlindNil[0] && player instanceof CardGameAsynchronousAIPlayer
                        && ((CardGameAsynchronousAIPlayer) player).getAvailableActions().contains(new BlindNilBidAction())) {
                    aiBidBlindNil[0] = true;
                    ((CardGameAsynchronousAIPlayer) player).playAction(new BlindNilBidAction());
                }
            }
        }, "PlayerDidReceiveActionRequestNotification");
        activity.findViewById(R.id.buttonSinglePlayer).performClick();
        SpadesGame game = get("Game");
        SpadesUIHumanPlayer human = get("LocalPlayer");

        // Its message slides in from its side.
        BlindNilMessageFragment message = null;
        long end = System.currentTimeMillis() + 240_000;
        // Runs until all four players have bid, clicking Bid Blind Nil for the local player
        // whenever it is offered.
        while (game.getCurrentHand().getBidActions().size() < 4) {
            assertTrue(System.currentTimeMillis() < end);
            frames(0.3f);
            View bidBlindNil = viewWithText(activity.getGameplayContentContainer(), "Bid Blind Nil");
            if (bidBlindNil != null) {
                bidBlindNil.performClick();
            }
            // The first message found is kept and ended, so its presence can be asserted after
            // bidding.
            if (message == null) {
                message = endBlindNilMessage();
            }
        }
        // Five seconds of frames let the message and the cards settle before checking.
        frames(5);
        assertNotNull(message);
        assertTrue(game.getCurrentHand().didBidBlindNil(human));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BlindNilMessage"));
        Scene scene = get("Scene");
        // Every card node of the player's hand must end with a yaw angle of zero.
        for (SceneNode card : scene.getSceneNodeGroupByName("PlayerCards")) {
            assertEquals(0, card.getYawAngle(), 0.01);
        }
    }

    /** The screen the app started last, up and running over the main screen. */
    private ActivityController<? extends Activity> nextScreen(Class<? extends Activity> expected) {
        // The intent the main activity started last must name the expected screen; the main
        // activity is then paused, as it would be on a device.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        controller.pause();
        // The screen is built from that very intent, so its extras reach it.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Back on the screen: it finishes and the main screen is in front again. */
    private void back(ActivityController<? extends Activity> screen) {
        // Back must finish the screen; it is then torn down and the main activity resumed.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        controller.resume();
        frames(0.1f);
    }

    /** Frames and the main looper, while the stand-in server answers, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of wall time, since server replies arrive on other threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frames(0.1f);
            Thread.sleep(10);
        }
    }

    /**
     * The Multiplayer button, consent where asked, and "Sign in with Google" from the login dialog,
     * whose sign-in screen is answered with the device's account picked or cancelled.
     */
    private void signInWithGoogle(boolean pickAccount) throws InterruptedException {
        activity.findViewById(R.id.buttonMultiplayer).performClick();
        // Either dialog may come first, depending on whether consent has already been given in
        // this run.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiplayerGDPRConsentDialog || ShadowDialog.getLatestDialog() instanceof MultiplayerLoginDialog);
        if (ShadowDialog.getLatestDialog() instanceof MultiplayerGDPRConsentDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiplayerLoginDialog);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGoogle).performClick();
        answerGoogleSignIn(activity, pickAccount);
    }

    /** Signs in to multiplayer as a new account of the stand-in's. */
    private void signInToMultiplayer() throws InterruptedException {
        signInWithGoogle(true);
        MultiplayerState multiplayerState = get("MultiplayerState");
        // Pools arriving from the server mark the sign-in as complete.
        waitFor(() -> multiplayerState.getPools().size() > 0);
        frames(1);
    }

    @Test
    public void eachMenuButtonOpensItsScreenAndBackReturns() throws Exception {
        startApp();
        frames(1);
        // A LinkedHashMap keeps the buttons in the order they are clicked.
        Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(R.id.buttonOptions, SpadesOptionsActivity.class);
        screens.put(R.id.buttonAchievements, AchievementActivity.class);
        screens.put(R.id.buttonStats, SpadesStatisticsActivity.class);
        screens.put(R.id.buttonHelp, HelpActivity.class);
        screens.put(R.id.buttonAstarBanner, CompanyInfoActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> screen : screens.entrySet()) {
            activity.findViewById(screen.getKey()).performClick();
            back(nextScreen(screen.getValue()));
        }

        // Multiplayer: consent where asked, the login dialog with sign-in, the multiplayer menu; back
        // leaves it.
        signInToMultiplayer();
        // A new account sets up its player image first; back from there comes the multiplayer
        // main menu, and back from that the app's menu.
        nextScreen(MultiplayerMenuActivity.class).get().onBackPressed();
        // After leaving the player image screen, the multiplayer menu is started again, showing
        // its main menu.
        ActivityController<? extends Activity> multiplayerMenu = nextScreen(MultiplayerMenuActivity.class);
        assertTrue(((MultiplayerMenuActivity) multiplayerMenu.get()).getFragment() instanceof MultiplayerMainMenuFragment);
        back(multiplayerMenu);
        assertTrue(menuShown());
        // Backing out of the multiplayer menu also ends the room server connection.
        assertFalse(((MultiplayerConnectionController) get("MultiplayerConnectionController")).isConnectedToRoomServer());
    }

    @Test
    public void aCancelledGoogleSignInEndsTheLoginAndALaterOneSucceeds() throws Exception {
        startApp();
        frames(1);
        signInWithGoogle(false);
        // The cancelled sign-in ends in an alert, and no progress fragment is left behind.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Sorry, you couldn't be signed in with Google. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MultiplayerModalProgress"));
        // Dismissing the alert with its positive button leaves the app ready to sign in again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        signInToMultiplayer();
        // The retry reaches the multiplayer menu, started from the main activity.
        assertEquals(MultiplayerMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMultiplayerGameStartedFromTheMenuIsPlayedToItsEndOnTheTable() throws Exception {
        startApp();
        frames(1);
        signInToMultiplayer();
        nextScreen(MultiplayerMenuActivity.class).get().onBackPressed();
        ActivityController<? extends Activity> multiplayerMenu = nextScreen(MultiplayerMenuActivity.class);
        // Quick Game seats the player at a table; the wait below ends when the multiplayer game
        // exists.
        viewWithText(multiplayerMenu.get().getWindow().getDecorView(), "Play Now: Quick Game").performClick();
        MultiplayerState multiplayerState = get("MultiplayerState");
        waitFor(() -> multiplayerState.getGame() != null);
        // The menu is closed and the main activity resumed so the game is played on its table.
        multiplayerMenu.pause().stop().destroy();
        controller.resume();

        SpadesGame game = (SpadesGame) multiplayerState.getGame();
        // The game is over and the table's start button is back, the state in which Leave needs no
        // confirmation.
        playUntil(() -> game.isGameOver() && activity.findViewById(R.id.buttonStartGame) != null);
        assertTrue(game.isMultiplayer());

        // After the game, Leave leaves the table without asking, and nothing tells of a lost link.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.buttonLeave).performClick();
        frames(1);
        assertNull(multiplayerState.getCurrentTable());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theLoadingViewGivesWayToTheMenuAfterTheFirstFrames() {
        startApp();
        // The loading view is there before any frame is drawn and gone after a second of frames.
        assertNotNull(activity.findViewById(R.id.loadingScreen));
        frames(1);
        assertNull(activity.findViewById(R.id.loadingScreen));
        assertTrue(menuShown());
    }
}
