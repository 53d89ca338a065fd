/*
 * Draws and animates a score panel for each seat on the card table, and passes whole-game score
 * calls on to a scoreboard controller when one is injected. The constructor registers the object,
 * asks for its collaborators and subscribes to table, player, graphics and avatar notifications.
 * initializeSceneGraph builds one score panel and one turn-highlight quad per relative position,
 * named with the position's name. The show, hide and turn methods find those nodes by name and
 * submit opacity animations, gathering them into FinishableSets, so the name lookups need
 * initializeSceneGraph to have run first. Score data comes from a hand or from the multiplayer
 * table and passes through updateScoreForPlayer, which sets the name, color and profile image and
 * then hands off to the subclass's updateScore.
 */
package com.ixdaria.cardgame.ui.scenecontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.cardgame.ui.CardGameUIHumanPlayer;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.sceneobjects.OnTableScore;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Float2;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.multiplayer.ui.CardGamePlayerImageService;
import com.ixdaria.multiplayer.ui.UserImageService;
import com.ixdaria.notification.Notification;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply updateScore, which draws the game-specific score on each seat's panel; this
 * class owns layout, visibility, turn highlighting and player identity.
 */
public abstract class ScoreDisplayController<CardGameType extends CardGame<?, ?>> extends CardGameSceneController<CardGameType> {

    protected static final Logger logger = LoggerFactory.getLogger("ScoreDisplayController");

    protected Context context;

    // Dependencies
    protected UserImageService userImageService;
    protected CardGamePlayerImageService cardGamePlayerImageService;
    private ScoreboardController<CardGameType> scoreboardController;
    protected MultiplayerState multiplayerState;

    /**
     * Holds the PlayerInfo whose profile image was last requested for each seat. It lets an image
     * callback that arrives late be dropped, and lets an unchanged user keep their image without a
     * reload.
     */
    protected Map<RelativePlayerPosition, PlayerInfo> playerInfoByLocation;
    /**
     * One OnTableScore per position, created lazily by dequeueOnTableScoreForPosition and then
     * reused, so the object placed in the scene graph is the same one later updates change.
     */
    protected Map<RelativePlayerPosition, OnTableScore> onTableScoresByPosition;

    public ScoreDisplayController() {
        DependencyInjector.registerObject(this, "ScoreDisplayController");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "CardGamePlayerImageService", "cardGamePlayerImageService");
        DependencyInjector.requestInjection(this, "ScoreboardController", "scoreboardController");

        playerInfoByLocation = new HashMap<>();
        onTableScoresByPosition = new HashMap<>();

        // These registrations use notificationCenter, so they come after the injection requests
        // above.
        notificationCenter.addObserver(this::currentTableDidUpdate, "MultiplayerCurrentTableUpdatedNotification");
        notificationCenter.addObserver(this::gamePlayersDidUpdate, "MultiplayerGamePlayersUpdatedNotification");
        notificationCenter.addObserver(this::resetGraphics, "ResetGraphicsNotification");
        notificationCenter.addObserver(this::hideGraphics, "HideGraphicsNotification");
        notificationCenter.addObserver(this::showGraphics, "ShowGraphicsNotification");

        // Emptying the cache makes the next profile update treat every seat as a new user, so each
        // avatar is loaded again.
        notificationCenter.addObserver((n)-> clearPlayerInfoCaches(), "UserAvatarDidUpdate");
    }

    public void updateTricksWonCountsForHand(CardGameHand hand) {
        updateScoreForHand(hand, true);
    }

    public Finishable updateCurrentTurn(Player player, boolean fast) {
        // A fast update uses no delay; otherwise each highlight animation gets 0.15.
        return updateCurrentTurn(player, fast ? 0f : 0.15f);
    }


    /**
     * For each player in the game, this animates that seat's highlight quad toward 0.9 opacity for
     * the given player and toward 0 for everyone else. Every animation goes into one
     * FinishableSet, which callers can wait on.
     */
    public Finishable updateCurrentTurn(Player player, float delay) {

        final FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("ScoreDisplayController.updateCurrentTurn");

        for (Player p : game.getPlayers()) {
            TexturedQuad highlight = (TexturedQuad)scene.getSceneObjectByName(String.format("ScoreHighlightQuad%s", p.getPositionRelativeToPlayer(localPlayer)));
            EndPropertyAnimationDesc animationDesc = new EndPropertyAnimationDesc(highlight, "opacity", (player == p ? 0.9f : 0f), delay, 0.0f);
            finishableSet.add(scene.submitAnimation(animationDesc));
        }

        return finishableSet;
    }

    /**
     * Hand scores are redrawn from the game's current hand first; the scoreboard is reset only
     * when a ScoreboardController was injected.
     */
    public void resetScores(CardGameType game) {
        resetHandScores(game);

        if (scoreboardController != null) {
            scoreboardController.resetScoreboard();
        }
    }

    public void resetHandScores(CardGameType game) {
        // If the game has no current hand, updateScoreForHand does nothing.
        updateScoreForHand(game.getCurrentHand(), true);
    }

    public void updateGameScoreForGame(CardGameType game) {

        if (scoreboardController != null) {
            scoreboardController.updateScoreboard(game);
        }
    }

    public void hideGameScores() {
        if (scoreboardController != null) {
            scoreboardController.hideScoreboard();
        }
    }

    public void showGameScores() {
        if (scoreboardController != null) {
            scoreboardController.showScoreboard();
        }
    }

    @Override
    public void initializeSceneGraph() {

        initializeSceneGraphForOnTableScores();
        logger.debug("Initializing score scene graph");
    }

    public void initializeSceneGraphForOnTableScores() {

        // The score tree hangs under the node named "tableNode", so it moves with the table.
        SceneNode baseNode = scene.getSceneNodeByName("tableNode").createChild();
        baseNode.setzPos(0.001f);            // Just above the table itself.
        baseNode.addName("ScoreBaseNode");

        // The highlight texture depends on the score style; one shared texture
        // is used by the highlight quads of all positions below.
        Texture texture;
        // Style version 0 always uses the plain current-player highlight. Other versions pick the
        // small or normal turn highlight from the small_score_text_area flag. Every seat below
        // shares the one texture.
        if (AndroidUtils.intResource(R.integer.on_table_score_style_version) == 0) {
            texture = textureLoader.loadTextureFromImageResource(R.drawable.current_player_highlight, "currentPlayerHighlight", null);
        }
        else if (AndroidUtils.boolResource(R.bool.small_score_text_area)) {
            texture = textureLoader.loadTextureFromImageResource(R.drawable.turn_highlight_small, "currentPlayerHighlight", null);
        } else {
            texture = textureLoader.loadTextureFromImageResource(R.drawable.turn_highlight, "currentPlayerHighlight", null);
        }

        // For each position this builds boxNode, which is placed on the table, then baseScoreNode,
        // which is scaled and named, and under it childNode for the highlight quad and scoreNode
        // for the score panel.
        for (RelativePlayerPosition position : RelativePlayerPosition.values()) {

            SceneNode boxNode = baseNode.createChild();

            final float scale = scaleForOnTableScoreAtPosition(position);

            OnTableScore score = dequeueOnTableScoreForPosition(position);
            // Panels start fully transparent and appear only when showHandScores fades them in.
            score.setOpacity(0.0f);

            SceneNode baseScoreNode = boxNode.createChild();
            // The y axis is scaled by scale divided by the fixed constant; for example, scale 2.6
            // gives about 1.18 on y and 2.6 on x and z.
            baseScoreNode.scale(scale, scale/2.1942856f, scale);
            baseScoreNode.addName(String.format("BaseScoreNode%s", position.name()));

            SceneNode childNode = baseScoreNode.createChild();
            SceneNode scoreNode = baseScoreNode.createChild();
            scoreNode.addSceneObject(score);

            // scoreNode is closer to the camera than childNode so that its contents
            // are drawn on top of it.
            childNode.setzPos(0.0f);
            scoreNode.setzPos(0.0001f);
            scoreNode.addName(String.format("ScoreNode%s", position.name()));

            // The highlight quad starts transparent; updateCurrentTurn and resetGraphics find it
            // later through this name.
            TexturedQuad quad = new TexturedQuad();
            quad.setFrontTexture(texture);
            quad.setOpacity(0.0f);
            quad.addName(String.format("ScoreHighlightQuad%s", position.name()));
            childNode.addSceneObject(quad);

            Float2 scorePosition = positionForOnTableScoreAtPosition(position);
            boxNode.setxPos(scorePosition.getX());
            boxNode.setyPos(scorePosition.getY());
        }
    }

    /**
     * Gives fixed table offsets for the four seats; a position that matches none of the branches
     * gets (0, 0).
     */
    public Float2 positionForOnTableScoreAtPosition(RelativePlayerPosition position) {
        float xOffset = 0;
        float yOffset = 0;

        if (position == RelativePlayerPosition.Top) {
            xOffset = -1.70f;
            yOffset = 1.65f;
        }
        else if (position == RelativePlayerPosition.Bottom) {
            xOffset = 2.00f;
            yOffset = -1.20f;
        }
        else if (position == RelativePlayerPosition.Left) {
            xOffset = -3.05f;
            yOffset = -0.4f;
        }
        else if (position == RelativePlayerPosition.Right) {
            xOffset = 3.3500001f;
            yOffset = 0.4f;
        }

        return new Float2(xOffset, yOffset);
    }

    /**
     * Style version 0 scales every seat by 2. Otherwise Top gets 2.7, Bottom gets 2.25 and every
     * other position gets 2.6.
     */
    public float scaleForOnTableScoreAtPosition(RelativePlayerPosition position) {
        if (AndroidUtils.intResource(R.integer.on_table_score_style_version) == 0) {
            return 2f;
        }

        if (position == RelativePlayerPosition.Top) {
            return 2.7f;
        } else if (position == RelativePlayerPosition.Bottom) {
            return 2.25f;
        } else {
            return 2.6f;
        }
    }

    // Notification: hide the scores and clear the turn highlights
    public void resetGraphics(Notification notification) {
        // Hand scores are hidden only when no multiplayer table is current, so seated players stay
        // visible. The game scoreboard is always hidden.
        if (multiplayerState.getCurrentTable() == null) {
            hideHandScores();
        }
        hideGameScores();

        // Opacity is set directly with no animation, so every turn highlight vanishes at once.
        for (RelativePlayerPosition position : RelativePlayerPosition.values()) {
            TexturedQuad highlight = (TexturedQuad)scene.getSceneObjectByName(String.format("ScoreHighlightQuad%s", position.name()));
            highlight.setOpacity(0.0f);
        }
    }

    // Notification: hide the scores
    public void hideGraphics(Notification notification) {
        if (multiplayerState.getCurrentTable() == null) {
            hideHandScores();
        }
        hideGameScores();
    }

    // Notification: show the scores
    public void showGraphics(Notification notification) {
        // The panels are refreshed from the current hand, if any, before they fade back in.
        if (this.game.getCurrentHand() != null) {
            updateScoreForHand(this.game.getCurrentHand(), true);
        }

        showHandScores();
        showGameScores();
    }

    private void clearPlayerInfoCaches() {
        playerInfoByLocation.clear();
    }

    public Finishable hideHandScores() {
        return hideHandScoresForLocations(RelativePlayerPosition.values());
    }

    private Finishable hideHandScoresForLocations(RelativePlayerPosition[] locations) {
        final FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("ScoreDisplayController.hideHandScoresForLocations");

        for (RelativePlayerPosition position : locations) {
            SceneNode node = scene.getSceneNodeByName(String.format("ScoreNode%s", position.name()));
            // The last scene object on the score node is the OnTableScore that
            // initializeSceneGraph attached; it is cast to a TexturedQuad so its opacity can be
            // animated.
            TexturedQuad quad = (TexturedQuad) node.getSceneObject(node.getSceneObjects().size() - 1);

            // The highlight is switched off at once, while the panel itself fades out.
            scene.getSceneObjectByName(String.format("ScoreHighlightQuad%s", position.name())).setVisible(false);

            EndPropertyAnimationDesc animationDesc = new EndPropertyAnimationDesc(quad, "opacity", 0.0f, 0.50f, 0.0f);
            finishableSet.add(scene.submitAnimation(animationDesc));
        }

        return finishableSet;
    }

    public Finishable hideLocalPlayerScore() {
        // Only the Bottom slot is faded out.
        return hideHandScoresForLocations(new RelativePlayerPosition[]{RelativePlayerPosition.Bottom});
    }

    public Finishable showHandScores() {
        final FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("ScoreDisplayController.showHandScores");

        finishableSet.add(showHandScoresForLocations(RelativePlayerPosition.values()));

        return finishableSet;
    }

    public Finishable showHandScoresExceptForLocalPlayer() {
        final FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("ScoreDisplayController.showHandScoresExceptForLocalPlayer");

        // Left, Right and Top fade in while Bottom fades out; both groups share one FinishableSet.
        finishableSet.add(showHandScoresForLocations(new RelativePlayerPosition[]{RelativePlayerPosition.Left, RelativePlayerPosition.Right, RelativePlayerPosition.Top}));
        finishableSet.add(hideHandScoresForLocations(new RelativePlayerPosition[]{RelativePlayerPosition.Bottom}));

        return finishableSet;
    }

    private Finishable showHandScoresForLocations(RelativePlayerPosition[] locations) {

        final FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("ScoreDisplayController.showHandScoresForLocations");

        for (RelativePlayerPosition position : locations) {
            SceneNode node = scene.getSceneNodeByName(String.format("ScoreNode%s", position.name()));
            TexturedQuad quad = (TexturedQuad) node.getSceneObject(node.getSceneObjects().size() - 1);

            // Making the highlight visible does not light it up; its opacity is still set by
            // updateCurrentTurn.
            scene.getSceneObjectByName(String.format("ScoreHighlightQuad%s", position.name())).setVisible(true);

            EndPropertyAnimationDesc animationDesc = new EndPropertyAnimationDesc(quad, "opacity", 1.0f, 0.50f, 0.50f);
            finishableSet.add(scene.submitAnimation(animationDesc));
        }

        return finishableSet;
    }

    // Update score notification.
    public void currentTableDidUpdate(Notification n) {
        updateAllScores();
    }

    // Update score notification.
    public void gamePlayersDidUpdate(Notification n) {
        updateAllScores();
    }

    /**
     * Runs inside one scene transaction, and the finally block commits it even if an update
     * throws. With a live hand the scores come from the hand. Otherwise, when seated at a table,
     * each absolute seat is mapped relative to the user's own seat and drawn from PlayerInfo
     * alone: filled seats are shown and empty ones hidden. With no table or no self player, every
     * panel is hidden. The Finishables returned here are not kept.
     */
    protected void updateAllScores() {
        scene.startTransaction();
        try {
            CardGameHand hand = multiplayerState.getGame() != null ? multiplayerState.getGame().getCurrentHand() : null;

            if (hand != null) {
                updateScoreForHand(hand, true);
            } else {
                TableInfo currentTable = multiplayerState.getCurrentTable();

                PlayerInfo selfPlayer = currentTable != null ? currentTable.getSelfPlayer() : null;
                if (currentTable != null && selfPlayer != null) {
                    for (PlayerPosition p : PlayerPosition.values()) {
                        PlayerInfo player = currentTable.getPlayerForPosition(p);
                        RelativePlayerPosition position = RelativePlayerPosition.positionRelativeToPosition(p, selfPlayer.getPosition());
                        // No Player or hand exists in this branch, so name, color and image come
                        // only from PlayerInfo, and updateScore receives nulls.
                        updateScoreForPlayer(null, player, position, null);

                        if (player != null) {
                            showHandScoresForLocations(new RelativePlayerPosition[]{position});
                        } else {
                            hideHandScoresForLocations(new RelativePlayerPosition[]{position});
                        }
                    }
                } else {
                    hideHandScores();
                }
            }
        } finally {
            scene.commitTransaction();
        }
    }

    public void initializePlayers(CardGameType game) {
        updateScoreForHand(game.getCurrentHand(), false);
    }

    public void updateScoreForHand(CardGameHand hand, boolean fastUpdate) {

        if (hand != null) {
            for (Player p : (List<Player>) hand.getPlayers()) {

                // PlayerInfo is looked up by the player's absolute seat, and only for multiplayer
                // games that have a current table; otherwise it is null.
                PlayerInfo playerInfo = hand.getGame().isMultiplayer() && multiplayerState.getCurrentTable() != null ? multiplayerState.getCurrentTable().getPlayerForPosition(p.getPosition()) : null;
                updateScoreForPlayer(p, playerInfo, p.getPositionRelativeToPlayer(localPlayer), hand);
            }
        }
    }

    /**
     * player and hand may be null here, for example when updateAllScores draws a table before any
     * hand exists.
     */
    public abstract void updateScore(Player player, CardGameHand<?, ?> hand, OnTableScore score);

    /**
     * A Player takes priority over PlayerInfo for the name and color. North and South seats get
     * Blue and the others get Red, and a seat with neither a Player nor a PlayerInfo gets a blank
     * name on Blue.
     */
    public void updateScoreForPlayer(Player player, PlayerInfo playerInfo, RelativePlayerPosition position, CardGameHand hand) {

        OnTableScore score = dequeueOnTableScoreForPosition(position);
        OnTableScore.ScoreBackgroundColor backgroundColor;

        if(player != null) {
            // If this player doesn't show their name, blank out the name in their score view
            if (!(player instanceof CardGameUIHumanPlayer) || ((CardGameUIHumanPlayer)player).isShowNameOnTable()) {
                score.setPlayerName(player.getName());
            }
            else {
                score.setPlayerName("");
            }
            backgroundColor = (player.getPosition() == PlayerPosition.North || player.getPosition() == PlayerPosition.South) ? OnTableScore.ScoreBackgroundColor.Blue : OnTableScore.ScoreBackgroundColor.Red;
        }
        else if (playerInfo == null) {
            score.setPlayerName("");
            backgroundColor = OnTableScore.ScoreBackgroundColor.Blue;
        }
        else {
            score.setPlayerName(playerInfo.getName());
            backgroundColor = (playerInfo.getPosition() == PlayerPosition.North || playerInfo.getPosition() == PlayerPosition.South) ? OnTableScore.ScoreBackgroundColor.Blue : OnTableScore.ScoreBackgroundColor.Red;
        }
      
        score.setColor(backgroundColor);
        // The profile image is set before the subclass draws the game-specific score.
        updateProfileImage(player, playerInfo, position, score);
        updateScore(player, hand, score);
    }

    /**
     * The seat's cache entry is read and then removed, so it comes back only when a PlayerInfo is
     * stored below; AI and local-only seats therefore leave no entry.
     */
    private void updateProfileImage(Player player, PlayerInfo playerInfo, final RelativePlayerPosition playerPosition, final OnTableScore scoreView) {

        PlayerInfo lastPlayerInfoAtLocation = playerInfoByLocation.get(playerPosition);
        playerInfoByLocation.remove(playerPosition);

        if (player != null || playerInfo != null) {

            if (player != null && player.isAi()) {
                // Multiplayer AI seats share one generic drawable; single-player AI seats get an
                // image chosen by relative position.
                if (this.game.isMultiplayer()) {
                    scoreView.setProfileImageResource(R.drawable.ai);
                } else {
                    scoreView.setProfileImage(cardGamePlayerImageService.getImageForSinglePlayerAIWithPosition(playerPosition));
                }
            } else if (playerInfo != null) {
                playerInfoByLocation.put(playerPosition, playerInfo);

                // Show the default image while the user's image is loaded.
                if (playerInfo == null || lastPlayerInfoAtLocation == null || playerInfo.getUserId() != lastPlayerInfoAtLocation.getUserId()) {
                    scoreView.setProfileImageResource(R.drawable.default_profile);

                    // The id is captured so the callback can compare it with whoever holds the
                    // seat when the bitmap arrives.
                    final long loadImageUserId = playerInfo.getUserId();
                    userImageService.loadImage(loadImageUserId, true, new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            PlayerInfo playerInfoAtSameLocation = playerInfoByLocation.get(playerPosition);
                            // A bitmap for a user who has since left this seat, or whose entry was
                            // cleared, is dropped rather than shown on the wrong panel.
                            if (playerInfoAtSameLocation != null && playerInfoAtSameLocation.getUserId() == loadImageUserId) {
                                scoreView.setProfileImage(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }
            } else if (player instanceof CardGameUIHumanPlayer) {
                // A local human seat without PlayerInfo uses the image service's human-player
                // image.
                scoreView.setProfileImage(cardGamePlayerImageService.getImageForHumanPlayer());
            } else if (player == null || playerInfo != null || player.isAi()) {
                scoreView.setProfileImageResource(R.drawable.default_profile);
            }
        }
    }

    /**
     * Creates the panel for a position on first request and returns the same instance on every
     * later call, so repeated calls never create a second panel for the same position.
     */
    private OnTableScore dequeueOnTableScoreForPosition(RelativePlayerPosition position) {
        if (onTableScoresByPosition.get(position) == null) {
            onTableScoresByPosition.put(position, new OnTableScore(position));
        }

        return onTableScoresByPosition.get(position);
    }

    // Dependency injection
    public void setScoreboardController(ScoreboardController<CardGameType> scoreboardController) {
        this.scoreboardController = scoreboardController;
    }

    /**
     * The context supplies the Resources used to wrap loaded bitmaps in a BitmapDrawable.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setUserImageService(UserImageService userImageService) {
        this.userImageService = userImageService;
    }

    public void setCardGamePlayerImageService(CardGamePlayerImageService cardGamePlayerImageService) {
        this.cardGamePlayerImageService = cardGamePlayerImageService;
    }
}
