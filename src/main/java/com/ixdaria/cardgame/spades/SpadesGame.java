/*
 * Runs a four-player Spades game as a series of hands until one team reaches the winning score.
 * The game picks a dealer, builds each `SpadesHand` with the seats rotated so the player left of
 * the dealer sits first, and relays every action to that hand. When a hand ends, it chains a new
 * cumulative `SpadesScore` from the previous one and appends it to the history. It then either
 * declares the game over or passes the deal clockwise and starts the next hand. Teams are fixed by
 * seat: seats 0 and 2 play against seats 1 and 3, and every notification goes through the shared
 * notification center.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.AiLevel;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.coding.Coder;
import com.galroren.util.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesGame extends CardGame<SpadesHand, SpadesGameOptions> {

    private static final Logger logger = LoggerFactory.getLogger("SpadesGame");

    /**
     * Running totals after the latest finished hand; null until the first hand ends, which is why
     * each score getter returns 0 in that case.
     */
    private SpadesScore currentScore;
    /**
     * One cumulative score per finished hand, in order; its size counts completed hands for the
     * debug end-of-game checks.
     */
    private List<SpadesScore> scoreHistory;

    public SpadesGame() {
        super();
    }

    /**
     * Fixes the dealer, then tunes AI opponents: an AI whose partner is also an AI uses the
     * configured level, while an AI partnered with a human always plays Hard and is told it has a
     * human partner. Each AI player's engine must be a `SpadesAIEngine`, or the cast fails.
     */
    public SpadesGame(List<Player> players, SpadesGameOptions options) {
        super(players, options);

        scoreHistory = new ArrayList<>();
        selectInitialDealer();

        for (Player p : this.players) {
            if (p instanceof CardGameAIPlayer) {
                CardGameAIPlayer cgp = (CardGameAIPlayer)p;
                SpadesAIEngine engine = (SpadesAIEngine)cgp.getAiEngine();
                if (partnerForPlayer(p).isAi()) {
                    engine.setAiLevel(options.getAiLevel());

                } else {
                    engine.setAiLevel(AiLevel.Hard);
                    engine.setHumanPartner(true);
                }
            }
        }
    }

    /**
     * The keys must match those written by `encodeWithCoder`, so renaming one side alone breaks
     * restoring saved games.
     */
    public void initializeWithCoder(Coder coder) {
        super.initializeWithCoder(coder);

        this.scoreHistory = coder.decodeObject("scoreHistory");
        this.currentScore = coder.decodeObject("currentScore");
    }

    public void encodeWithCoder(Coder coder) {
        super.encodeWithCoder(coder);

        coder.encodeObject("scoreHistory", this.scoreHistory);
        coder.encodeObject("currentScore", this.currentScore);
    }

    @Override
    public void startGame() {
        super.startGame();

        // A restored game already has a hand in progress, so only a fresh game deals here.
        if (this.currentHand == null) {
            this.startNewHand();
        }
    }

    /**
     * Outside debug runs, the dealer is a uniformly random player. Under the DEBUG system
     * property, a fixed position wins first, then seeded selection.
     */
    protected void selectInitialDealer() {
        if (System.getProperty("DEBUG") != null) {
            if (CardGameDebugConstants.InitialDealerPosition != null) {
                logger.debug("ASDebugging: InitialDealerPosition is set");
                this.dealer = this.playerWithPosition(CardGameDebugConstants.InitialDealerPosition);

            } else {
                if (CardGameDebugConstants.SeededDealerSelection) {
                    // A configured seed of 0 means "draw a random seed". The chosen seed is
                    // logged, so the same dealer can be reproduced by configuring it.
                    int seed = CardGameDebugConstants.SeededDealerSelectionSeed == 0 ? RandomUtil.randomInt() : CardGameDebugConstants.SeededDealerSelectionSeed;
                    Random r = new Random(seed);

                    this.dealer = RandomUtil.randomSelection(this.players, r);
                    logger.debug("ASDebugging: seeded dealer selection: on, seed={}", seed);

                } else {
                    logger.debug("ASDebugging: seeded dealer selection: off");

                    this.dealer = RandomUtil.randomSelection(this.players);
                }
            }

        } else {
            this.dealer = RandomUtil.randomSelection(this.players);
        }
    }

    @Override
    public void playAction(Action action) {
        logger.debug("{} Selected Action: {}", this.currentHand.getCurrentPlayer(), action);

        this.currentHand.playAction(action);

        if (this.currentHand.handOver()) {
            // Each score is built from the finished hand plus the previous cumulative score, so
            // totals accumulate across hands.
            SpadesScore score = new SpadesScore(this.currentHand, this.currentScore);
            this.currentScore = score;
            this.scoreHistory.add(score);

            logger.info("Score");
            // Seats 0 and 2 form one team and seats 1 and 3 the other; the log prints each team's
            // running total.
            logger.info("{}/{}: {}", this.players.get(0).getName(), this.players.get(2).getName(), this.currentScore.totalPointsForTeam(this.players.get(0)));
            logger.info("{}/{}: {}", this.players.get(1).getName(), this.players.get(3).getName(), this.currentScore.totalPointsForTeam(this.players.get(1)));

            Map<String, Object> userInfo = new HashMap<>();
            userInfo.put(CardGameNotifications.UserInfoHandKey, this.currentHand);
            this.notificationCenter.postNotification("HandDidEndNotification", this, userInfo);

            if (this.isGameOver()) {
                this.notificationCenter.postNotification("GameDidEndNotification", this, null);

                for (Player p : this.getWinningPlayers()) {
                    logger.debug("{} wins!!!", p.getName());
                }

            } else {
                int index = this.players.indexOf(this.dealer);
                // The deal passes one seat clockwise; for example, a dealer at seat 3 gives
                // (3+1)%4 = 0.
                this.dealer = this.players.get((index+1)%4);

                this.startNewHand();
            }

        } else {
            this.currentHand.continuePlay();
        }
    }

    @Override
    public void startNewHandWithShuffledDeck(List<Card> shuffledDeck) {
        if ((this.currentHand != null) && !this.currentHand.handOver()) {
            logger.error("starting new hand before current one finished. not good.");
        }

        final List<Player> rotatedPlayers = new ArrayList<>();
        int dealerIndex = this.players.indexOf(this.dealer);

        // Seats start left of the dealer, so the dealer always ends up last in the hand's list.
        // With the dealer at seat 1, the order is seats 2, 3, 0, 1.
        for (int i = 0; i < 4; i++) {
            int index = (dealerIndex + 1 + i) % 4;
            rotatedPlayers.add(this.players.get(index));
        }

        this.currentHand = new SpadesHand(rotatedPlayers, this, shuffledDeck);
        // The hand posts to its game's center, which need not be the registered one.
        this.currentHand.setNotificationCenter(this.notificationCenter);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(CardGameNotifications.UserInfoHandKey, this.currentHand);
        this.notificationCenter.postNotification("HandDidStartNotification", this, userInfo);

        this.notificationCenter.postNotification("DealDidStartNotification", this, userInfo);

        // Debug support
        this.notificationCenter.postNotification("DealDidEndNotification", this, userInfo);
        // This debug flag ends the game right after the deal, and bidding never starts.
        if (CardGameDebugConstants.EndGameAfterDeal) {
            this.notificationCenter.postNotification("GameDidEndNotification", this, userInfo);
        } else {
            this.currentHand.startHand();
        }
    }

    /**
     * A partner sits two seats away; for example, seat 3 maps to (3+2)%4 = 1.
     */
    public Player partnerForPlayer(Player player) {
        int index = this.players.indexOf(player);
        return this.players.get((index+2)%4);
    }

    public int scoreForPlayer(Player player) {
        if (this.currentScore == null) {
            return 0;
        }

        return this.currentScore.totalPointsForTeam(player);
    }

    public int scoreForOpponentsOfPlayer(Player player) {
        if (this.currentScore == null) {
            return 0;
        }

        return this.currentScore.totalPointsForOpponentsOfPlayer(player);
    }

    public int totalBagsForTeam(Player player) {
        if (this.currentScore == null) {
            return 0;
        }

        return this.currentScore.totalBagsForTeam(player);
    }

    /**
     * Debug flags can force the result: never over, over after one hand, or over after more than
     * 40 hands. Otherwise the game ends when either team reaches the winning score.
     */
    public boolean isGameOver() {
        if (System.getProperty("DEBUG") != null) {
            if (CardGameDebugConstants.EndGameNever) {
                return false;

            } else if (CardGameDebugConstants.EndGameAfterOneHand) {
                return this.scoreHistory.size() > 0;

            } else if (CardGameDebugConstants.EndGameAfterALongTime) {
                return this.scoreHistory.size() > 40;
            }
        }

        // With a winning score of 500, totals of 510 to 480 end the game, while 510 to 510 keep it
        // going.
        if (this.getScore1() >= this.options.getWinningScore().intValue() || this.getScore2() >= this.options.getWinningScore().intValue()) {
            // A tied score does not end the game
            return this.getScore1() != this.getScore2();
        }

        return false;
    }

    public boolean playerDidWin(Player p) {
        if (this.isGameOver() == false) {
            return false;
        }

        return this.getWinningPlayers().contains(p);
    }

    public List<Card> createDeck() {
        return SpadesUtils.spadesDeck();
    }

    public int getScore1() {
        if (this.currentScore == null) {
            return 0;
        }

        return this.currentScore.totalPointsForTeam(this.players.get(0));
    }

    public int getScore2() {
        if (this.currentScore == null) {
            return 0;
        }

        return this.currentScore.totalPointsForTeam(this.players.get(1));
    }

    /**
     * Returns an empty list while the game is still running. Because a tied score cannot end the
     * game, the else branch only runs when the 1/3 team leads.
     */
    public List<Player> getWinningPlayers() {
        List<Player> winning = new ArrayList<>();

        if (!this.isGameOver()) {
            return winning;
        }

        int score1 = this.getScore1();
        int score2 = this.getScore2();

        if (score1 > score2) {
            winning.add(this.players.get(0));
            winning.add(this.players.get(2));

        } else {
            winning.add(this.players.get(1));
            winning.add(this.players.get(3));
        }

        return winning;
    }

    /**
     * Resumes a restored game by letting the hand restore any state and then asking its current
     * player to act again.
     */
    public void continueGame() {
        super.continueGame();

        this.getCurrentHand().setupContinuedGame();
        this.getCurrentHand().continuePlay();
    }

    public SpadesScore getCurrentScore() {
        return currentScore;
    }

    /**
     * Read-only view; callers cannot alter the history through it.
     */
    public List<SpadesScore> getScoreHistory() {
        return Collections.unmodifiableList(scoreHistory);
    }
}
