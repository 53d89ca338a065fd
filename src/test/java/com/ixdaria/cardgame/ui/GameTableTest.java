/*
 * Runs a whole Spades table under Robolectric. The scene and its controllers come from
 * DependencyInjector, and the renderer's surface and frame callbacks are called by hand. Game
 * moves are stepped directly rather than through notifications. The single test builds an activity
 * with a surface view and a scoreboard container, then works through one sequence: deal, a touch
 * play, two tricks, score boxes, the scoreboard, a redeal, broken spades and a texture reload. The
 * steps must run in that order because each one checks scene state left by the one before. The
 * fields are set by the helpers and by the test body, and read by both.
 */
package com.ixdaria.cardgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.ui.input.CardPlayType;
import com.ixdaria.cardgame.ui.notifications.GameNotificationProcessor;
import com.ixdaria.cardgame.ui.input.ShiftingCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SingleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SwipeDownCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SwipeUpCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.scenecontrollers.TrickController;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.mobilestorm.MobileStormSurfaceView;
import com.ixdaria.mobilestorm.rendering.Viewport;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Float2;
import com.ixdaria.mobilestorm.util.Float3;
import com.ixdaria.mobilestorm.util.ObjectSpaceMapper;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.spades.R;
import com.ixdaria.spades.cardgame.ui.SpadesCardPlayingHelper;
import com.ixdaria.spades.cardgame.ui.SpadesUIHumanPlayer;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.BreakSpadesSceneController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesDeckController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesHandController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesScoreDisplayController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game table as the app builds it, with the GL thread's work (surface, frames) done here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-xhdpi")
public class GameTableTest {

    /**
     * Cards the substituted card-playing helper was asked to play, in order. The touch checks need
     * it to stay empty until a playable card is tapped.
     */
    private final List<Card> handledPlays = new ArrayList<>();
    private Scene scene;
    /**
     * Set in the test once the surface view exists. runFrames draws through it, so it must be set
     * before the first runFrames call.
     */
    private ViewportRenderer renderer;
    /**
     * tap sends its touch events to this view and reads its display density to turn dp into
     * pixels.
     */
    private MobileStormSurfaceView surfaceView;
    private SpadesGame game;
    private SpadesUIHumanPlayer human;
    /**
     * Looked up by the global id "HandController" and cast. The deal, fan, card play and
     * tap-target lookups all go through it.
     */
    private SpadesHandController handController;

    /**
     * The table SpadesObjectFactory and CardGameUIObjectFactory made at the app's start, with card
     * plays recorded and played by a single tap. The game's notifications are not shown by the
     * app's handlers here: this test does their work step by step.
     */
    private void createTable() {
        scene = DependencyInjector.getObjectWithClass(Scene.class);
        handController = (SpadesHandController) DependencyInjector.getObjectWithGlobalId("HandController");
        DependencyInjector.getObjectWithClass(GameNotificationProcessor.class).setPaused(true);
        // The helper records the card and returns true without touching the game, so a tap leaves
        // the game unchanged. The test plays the tapped card itself afterwards.
        DependencyInjector.registerObject(new SpadesCardPlayingHelper() {
            @Override
            public boolean handlePlayOfCard(SpadesGame game, Card card, CardPlayType cardPlayType) {
                handledPlays.add(card);
                return true;
            }
        }, "CardPlayingHelper");
        // Arrays.asList is wrapped in a new ArrayList so the registered list can be changed in
        // place, as the options screen does under this same id.
        DependencyInjector.registerObject(new ArrayList<>(Arrays.asList(new ShiftingCardPlayingTouchEventHandler(),
                new SwipeUpCardPlayingTouchEventHandler(), new SwipeDownCardPlayingTouchEventHandler(),
                new SingleTapCardPlayingTouchEventHandler())), "CardPlayingTouchEventHandlers");
    }

    private void startGame() {
        // The human sits at South. The loop below adds AI players at West, North and East in that
        // order, so the player list runs South, West, North, East.
        human = new SpadesUIHumanPlayer();
        human.setName("You");
        human.setPosition(PlayerPosition.South);
        List<Player> players = new ArrayList<>(Arrays.asList(human));
        for (PlayerPosition position : new PlayerPosition[]{PlayerPosition.West, PlayerPosition.North, PlayerPosition.East}) {
            Player ai = new CardGameAsynchronousAIPlayer(new SpadesAIEngine());
            ai.setName(position.name());
            ai.setPosition(position);
            ai.setAi(true);
            players.add(ai);
        }
        SpadesGameOptions options = new SpadesGameOptions();
        // Blind nil is turned off, so during bidding the human's first available action is an
        // ordinary bid.
        options.setAllowBlindNil(false);
        game = new SpadesGame(players, options);
        // The local player and the game are registered before startGame is called.
        DependencyInjector.registerObject(human, "LocalPlayer");
        DependencyInjector.registerObject(game, "Game");
        game.startGame();
    }

    /** Frames for the given seconds, as the GL thread would draw them. */
    private void runFrames(float seconds) {
        // Each pass advances the clock by 100 ms, runs the main-looper tasks due by then, and
        // draws one frame. runFrames(1) therefore gives roughly ten frames.
        for (float t = 0; t < seconds; t += 0.1f) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // The looper is idled before drawing, so work posted to the main thread lands in the
            // frame that follows.
            ShadowLooper.idleMainLooper();
            renderer.onDrawFrame(null);
        }
    }

    /** The next player acts; a card played is shown as the PlayerDidTakeAction handler does. */
    private void act(boolean show) {
        Player player = game.getCurrentHand().getCurrentPlayer();
        Action action;
        // Only the human branch calls game.playAction itself. The AI branch uses whatever
        // makeAsynchronousPlay returns.
        if (player instanceof CardGameAsynchronousAIPlayer) {
            action = ((CardGameAsynchronousAIPlayer) player).makeAsynchronousPlay();
        } else {
            // The human takes the first available action, such as a bid. When none is offered, it
            // plays the first playable card; if that list is empty too, get(0) throws
            // IndexOutOfBoundsException.
            action = human.getAvailableActions().isEmpty() ? new PlayCardAction(human.getPlayableCards().get(0)) : human.getAvailableActions().get(0);
            game.playAction(action);
        }
        // Bids and other non-card actions are never animated. With show false, act advances the
        // game without touching the scene.
        if (show && action instanceof PlayCardAction) {
            scene.runInTransaction(() -> handController.playCard(game, (PlayCardAction) action, player));
        }
    }

    /**
     * Projects the card's object-space point (-0.4, 0.3) to dp and scales it by density to pixels.
     * At xhdpi (density 2), a dp point of (100, 200) becomes pixel (200, 400). A down event and an
     * up event 50 ms later at the same spot make one tap, and idling afterwards lets main-thread
     * work run before the assertions.
     */
    private void tap(GraphicsCard card) {
        ObjectSpaceMapper mapper = (ObjectSpaceMapper) DependencyInjector.getObjectWithGlobalId("ObjectSpaceMapper");
        Float2 pointDp = mapper.screenPointDp(new Float3(-0.4f, 0.3f, 0), card.getSceneNode().getModelViewMatrix());
        float density = surfaceView.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pointDp.getX() * density, pointDp.getY() * density, 0));
        surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pointDp.getX() * density, pointDp.getY() * density, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dealtHandIsDrawnFannedAndPlayedByTouch() {
        createTable();
        // One activity stands in under both ids, the gameplay one and the main one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DependencyInjector.registerObject(activity, "GameplayActivity");
        DependencyInjector.registerObject(activity, "MainActivity");
        FrameLayout root = new FrameLayout(activity);
        surfaceView = new MobileStormSurfaceView(activity, null);
        root.addView(surfaceView);
        FrameLayout scoreboardContainer = new FrameLayout(activity);
        // The scoreboard's text views are later found through activity.findViewById, so the
        // container must carry this id.
        scoreboardContainer.setId(R.id.scoreboardContainer);
        root.addView(scoreboardContainer);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        renderer = DependencyInjector.getObjectWithClass(ViewportRenderer.class);
        renderer.onSurfaceCreated(null, null);
        // 1600 by 900 pixels at density 2 is 800 by 450 dp, which matches the @Config qualifiers.
        renderer.onSurfaceChanged(null, 1600, 900);
        ((Viewport) DependencyInjector.getObjectWithGlobalId("MainViewport")).onInsetsChanged(0, 0, 0, 0);
        runFrames(0.3f);
        assertTrue(surfaceView.isRenderingActive());
        assertNotNull(scene.getSceneObjectByName("cardTable"));
        // Dialogs fit between the score boxes and the hand, centred on the screen (in dp).
        ObjectSpaceHelper objectSpaceHelper = DependencyInjector.getObjectWithClass(ObjectSpaceHelper.class);
        // A centred dialog has left plus right equal to the 800 dp width, for example 150 + 650.
        // The delta of 100 allows the centre to be off by up to 50 dp.
        assertEquals(800, objectSpaceHelper.getDialogBoundsLeft() + objectSpaceHelper.getDialogBoundsRight(), 100);
        assertTrue(objectSpaceHelper.getDialogBoundsWidth() > 0 && objectSpaceHelper.getDialogBoundsHeight() > 0);

        // Dealing moves 52 cards to four seats and fans the local hand.
        startGame();
        SpadesDeckController deckController = DependencyInjector.getObjectWithClass(SpadesDeckController.class);
        // An array holds the Finishables so the lambdas can assign them, since captured locals
        // must be effectively final.
        Finishable[] deal = new Finishable[2];
        scene.runInTransaction(() -> deal[0] = deckController.dealCards(game));
        // Five seconds of frames pass before the fan-out, so the fan-out starts only after the
        // deal's frames have been drawn.
        runFrames(5);
        scene.runInTransaction(() -> deal[1] = handController.fanOutLocalPlayerCards(game.getCurrentHand()));
        runFrames(1);
        assertTrue(deal[0].isFinished() && deal[1].isFinished());
        assertEquals(52, scene.getSceneObjectGroupByName("AllGraphicsCards").size());
        for (String seat : new String[]{"Left", "Top", "Right", "Bottom"}) {
            assertEquals(seat, 13, scene.getSceneNodeGroupByName("CardNodes:" + seat).size());
        }
        for (SceneNode node : scene.getSceneNodeGroupByName("PlayerCards")) {
            // Every card node of the fanned hand sits out at the fan radius on its y axis.
            assertEquals(handController.getCardFanRadius(), node.getyPos(), 0.001);
        }

        // A tap on a playable card of the hand plays it, a tap on another does not.
        while (human.getPlayableCards().isEmpty()) {
            // Every seat acts, the human included, until human.getPlayableCards() is non-empty.
            act(true);
        }
        handController.setCardPlayingAllowed(true);
        // When no card is unplayable, the first playable card is removed from the list
        // getPlayableCards returned and used for the tap that must not play.
        Card unplayable = human.getUnplayableCards().isEmpty() ? human.getPlayableCards().remove(0) : human.getUnplayableCards().get(0);
        tap(handController.graphicsCardForCard(unplayable));
        assertTrue(handledPlays.isEmpty());
        // The last playable card is taken, so it differs from the one removed above.
        Card playable = human.getPlayableCards().get(human.getPlayableCards().size() - 1);
        tap(handController.graphicsCardForCard(playable));
        assertEquals(Arrays.asList(playable), handledPlays);

        // Each trick goes to its winner and leaves the scene.
        TrickController<SpadesGame> trickController = DependencyInjector.getObjectWithClass(TrickController.class);
        // The recording helper did not play the card, so the test applies it to the game and
        // animates it here.
        game.playAction(new PlayCardAction(playable));
        scene.runInTransaction(() -> handController.playCard(game, new PlayCardAction(playable), human));
        // Two tricks are checked, and the first one contains the human's card.
        for (int tricks = 1; tricks <= 2; tricks++) {
            SpadesHand hand = game.getCurrentHand();
            while (hand.getCompletedTricks().size() < tricks) {
                act(true);
            }
            runFrames(1);
            // All four cards of the trick are on the table before it is handed to its winner.
            assertEquals(4, scene.getSceneObjectGroupByName("TrickPlayedCards").size());
            Player winner = hand.getCompletedTricks().get(tricks - 1).getWinner();
            scene.runInTransaction(() -> trickController.giveTricksToTrickWinner(winner, hand, false));
            runFrames(1);
            // Each handed-over trick leaves the scene: 48 cards remain after the first trick and
            // 44 after the second.
            assertEquals(52 - 4 * tricks, scene.getSceneObjectGroupByName("AllGraphicsCards").size());
            assertTrue(scene.getSceneObjectGroupByName("OldTrickPlayedCards").isEmpty());
        }

        // The seats' score boxes show names, tricks won and bids.
        SpadesScoreDisplayController scoreDisplayController = DependencyInjector.getObjectWithClass(SpadesScoreDisplayController.class);
        for (Player player : game.getPlayers()) {
            // Bids are shown first, so the bottom box has a bid to put after the tricks count.
            scoreDisplayController.showBidForPlayer(player);
        }
        scoreDisplayController.updateScoreForHand(game.getCurrentHand(), true);
        runFrames(0.2f);
        SceneNode bottomScore = scene.getSceneNodeByName("ScoreNodeBottom");
        // The score node's first scene object holds its Android view in a private field, read here
        // by reflection.
        View scoreView = (View) ReflectionHelpers.getField(bottomScore.getSceneObject(0), "backingView");
        // The name and score views joined with a space must read, for example, "You 2/4" when the
        // human has won 2 tricks and bid 4.
        assertEquals("You " + game.getCurrentHand().getTricksWonCountForPlayer(human) + "/" + game.getCurrentHand().bidActionForPlayer(human).getBidAmount(),
                ((TextView) scoreView.findViewById(R.id.name_text_view)).getText() + " " + ((TextView) scoreView.findViewById(R.id.score_text_view)).getText());

        // The scoreboard shows the game's scores and bags once a hand is over.
        while (game.getScoreHistory().isEmpty()) {
            // act(false) finishes the hand without animation until a score is recorded in the
            // history.
            act(false);
        }
        ((NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter")).postNotification("ActivityDidStartNotification", activity, null);
        // The looper is idled so work posted for the notification runs before the views are read.
        ShadowLooper.idleMainLooper();
        Player west = game.playerWithPosition(PlayerPosition.West);
        // The expected text pairs the human's team with the blue views and West's team with the
        // red ones, each as score/bags, for example "120/3 -45/1".
        assertEquals(game.scoreForPlayer(human) + "/" + game.totalBagsForTeam(human) + " " + game.scoreForPlayer(west) + "/" + game.totalBagsForTeam(west),
                text(activity, R.id.blue_score_text_view) + "/" + text(activity, R.id.blue_bags_text_view) + " " + text(activity, R.id.red_score_text_view) + "/" + text(activity, R.id.red_bags_text_view));

        // The next hand is dealt on a new hand base, without the cards of the last.
        scene.runInTransaction(() -> {
            // Cleanup and the new deal run in one transaction, cleanup first.
            handController.cleanupHandBase();
            deckController.dealCards(game);
        });
        // The count is back to exactly 52, so no cards of the finished hand stay beside the new
        // deal.
        assertEquals(52, scene.getSceneObjectGroupByName("AllGraphicsCards").size());

        // Spades broken shows the glass.
        DependencyInjector.getObjectWithClass(BreakSpadesSceneController.class).breakGlass();
        runFrames(1);
        // After about one second of frames, the glass opacity must be within 0.06 of 0.625.
        assertEquals(0.625f, ((TexturedQuad) scene.getSceneObjectByName("BrokenGlass")).getOpacity(), 0.06f);

        // The card back and face sets chosen in the options are loaded.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ASCardBackNameKey", "7").putString("ASCardFaceSetNameKey", "v1").commit();
        ShadowLooper.idleMainLooper();
        CardTextureManager cardTextureManager = DependencyInjector.getObjectWithClass(CardTextureManager.class);
        assertTrue(cardTextureManager.getCardBackTexture().toString().contains("backs/CardBack-7.png"));
        // playable is still a card of the game, so it has a face texture to check.
        assertTrue(cardTextureManager.getCardFaceTexture(playable).toString().contains("fronts/v1"));
    }

    /**
     * Reads the text of a TextView found by id in the activity's content.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
