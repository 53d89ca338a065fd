/*
 * Chooses a four-seat Spades player's next action by giving each legal action a score and taking
 * the highest. Pass, bid and blind-nil actions get fixed scores. A bid's size is filled in from
 * estimated trick counts (valueOfPlayerCards) and a nil-risk total (nilBidValueOfPlayerCards). A
 * card play is scored in three steps: currentStrategies gives every seat a take, avoid or nil role
 * from bids and tricks won, expectedOutcomeOfTrick recursively weighs which seat wins the trick
 * using card-holding probabilities, and valueForOutcome turns that into a team score. Holding
 * probabilities and opponent card values are cached in fields on the first card evaluated in a
 * turn and cleared when chooseBestActionInGame returns, so the evaluation methods rely on running
 * inside that call.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.AiLevel;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGameAIEngine;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.cardgame.CardGameUtils;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.PlayerHand;
import com.ixdaria.cardgame.Rank;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.Trick;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.spades.action.PassAction;
import com.ixdaria.coding.Coder;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.util.AtomicDouble;
import com.galroren.util.CollectionUtil;
import com.galroren.util.Predicate;
import com.galroren.util.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scores actions from the seat of the inherited player field; every seat calculation below assumes
 * exactly four players, with partners sitting two seats apart and sharing index parity.
 */
public class SpadesAIEngine extends CardGameAIEngine<SpadesGame> {

    private static final Logger logger = LoggerFactory.getLogger("SpadesAIEngine");

    /**
     * Set for the length of one chooseBestActionInGame call and set back to null at its end.
     */
    private SpadesGame currentGame;
    /**
     * Built lazily by the first card evaluation of a turn and read by every later candidate card
     * and every level of the trick simulation; unnormalizedExpectedOutcomeOfTrick dereferences it,
     * so it must be filled before that runs.
     */
    private SpadesAIPlayerCardProb probsForCurrentTurn;
    /**
     * Trick-taking value of each card that is neither played nor in our hand. It is computed from
     * the first candidate card's view, which leaves that card itself in the map, and then reused
     * unchanged for the other candidates of the same turn.
     */
    private Map<Card,Double> cardValsForCurrentTurn;

    /**
     * Easy and Medium add random noise to card scores and bid sizes; Hard adds none.
     */
    private AiLevel aiLevel;
    /**
     * Together with the injected strategy, this decides which bidding strategy getBiddingStrategy
     * returns.
     */
    private boolean humanPartner;

    //Injected
    SpadesBiddingStrategy spadesAIEngineHumanPartnerStrategy = null;

    /**
     * Starts at Hard and asks for the human-partner strategy to be injected into the field by
     * name; until that happens getBiddingStrategy falls back to Normal.
     */
    public SpadesAIEngine()
    {
        this.aiLevel = AiLevel.Hard;
        DependencyInjector.requestInjection(this, "SpadesAIEngineHumanPartnerStrategy", "spadesAIEngineHumanPartnerStrategy");
    }

    //Codeable
    @Override
    public void initializeWithCoder(Coder coder)
    {
        // Base state is restored first, then the level and the partner flag, read under the same
        // keys that encodeWithCoder writes.
        super.initializeWithCoder(coder);

        aiLevel = coder.decodeEnum("aiLevel", AiLevel.class);
        humanPartner = coder.decodeBoolean("isHumanPartner");
    }

    /**
     * Must write the same keys, "aiLevel" and "isHumanPartner", that initializeWithCoder reads
     * back, or a restored engine loses its level and partner setting.
     */
    @Override
    public void encodeWithCoder(Coder coder)
    {
        super.encodeWithCoder(coder);

        coder.encodeEnum("aiLevel", aiLevel);
        coder.encodeBoolean("isHumanPartner", humanPartner);
    }

    /**
     * Gives the label used in the per-seat strategy text built during card evaluation.
     */
    public String nameForStrategy(SpadesStrategy strategy)
    {
        return "SpadesStrategy" + strategy.toString();
    }

    /**
     * The injected strategy is used only when the partner is human and injection has set it;
     * otherwise Normal. This result scales both the blind-nil chance and the bid size.
     */
    public SpadesBiddingStrategy getBiddingStrategy()
    {
        SpadesBiddingStrategy theStrategy;
        if (isHumanPartner() && spadesAIEngineHumanPartnerStrategy != null) {
            theStrategy = spadesAIEngineHumanPartnerStrategy;
        } else {
            theStrategy = SpadesBiddingStrategy.Normal;
        }

        return theStrategy;
    }

    /**
     * Scores the actions and applies the chosen one to the game straight away.
     */
    public void makePlayInGame(SpadesGame game, List<Action> possibleActions)
    {
        final Action best = chooseBestActionInGame(game, possibleActions);

        game.playAction(best);
    }

    /**
     * possibleActions must be non-empty, since its first element is read without a check. Each
     * action is scored once. If every score carries an alternate value, the alternates are
     * compared; if even one lacks it, the primary values are compared for all actions. Actions
     * that tie exactly on the best value are pooled, then one is drawn at random, or the first is
     * taken when randomness is off.
     */
    @Override
    public Action chooseBestActionInGame(SpadesGame game, List<Action> possibleActions)
    {
        currentGame = game;
        
        SpadesHand currentHand = game.getCurrentHand();

        final PlayerHand hand = currentHand.handForPlayer(player);

        // Debug output sorts a copy of the cards, so the player's hand keeps its order.
        if (System.getProperty("DEBUG") != null) {
            logger.debug("Player {}", player);
            List<Card> sortedCards = new ArrayList<Card>(hand.getCards());
            Collections.sort(sortedCards);
            logger.debug("Hand: {}", sortedCards);

            for (int i = 0; i < possibleActions.size(); i++) {
                logger.debug("{}. {}", i + 1, possibleActions.get(i));
            }
        }

        long startTime = System.currentTimeMillis();

        List<SpadesAIPlayCardActionValue> values = new ArrayList<SpadesAIPlayCardActionValue>(possibleActions.size());
        // Starts true and is ANDed with each action's flag, so one action without an alternate
        // value sends every comparison to primary values. For example, with alternates 3.1 and 2.9
        // but no alternate on a third action, the primary values decide.
        boolean haveAllAltValues = true;

        // This debug shortcut returns before any scoring, so the per-turn caches are neither built
        // nor cleared.
        if (System.getProperty("DEBUG") != null && CardGameDebugConstants.SkipAIThinking) {
            return possibleActions.get(0);
        }

        // The first PlayCardAction scored here fills probsForCurrentTurn and
        // cardValsForCurrentTurn; later actions reuse them.
        for (Action a : possibleActions) {
            SpadesAIPlayCardActionValue value = valueOfAction(a, game, possibleActions);
            values.add(value);
            haveAllAltValues &= value.hasAltValue();

            if (value.hasAltValue()) {
                logger.debug("{}, Value: {} Alt {}", a, value.getValue(), value.getAltValue());
            } else {
                logger.debug("{}, Value: {}", a, value.getValue());
            }
        }

        // The first action seeds both the best value and the tie list, so the loop below starts at
        // index 1.
        Action bestAction = possibleActions.get(0);

        SpadesAIPlayCardActionValue highestValue = values.get(0);
        List<Action> bestActions = new ArrayList<Action>(Arrays.asList(bestAction));

        // The value to beat is re-read from the current best record on every pass, using the same
        // primary-or-alternate choice as the candidate.
        for (int i = 1; i < possibleActions.size(); i++) {
            double highValue;
            if (haveAllAltValues) {
                highValue = highestValue.getAltValue();
            } else {
                highValue = highestValue.getValue();
            }

            SpadesAIPlayCardActionValue newValue = values.get(i);

            double newActionValue;

            if (haveAllAltValues) {
                newActionValue = newValue.getAltValue();
            } else {
                newActionValue = newValue.getValue();
            }

            logger.debug("{}, Value: {}", possibleActions.get(i), newActionValue);

            // A strictly higher value restarts the tie list. Exact equality joins it; with Easy or
            // Medium noise added, exact ties between card plays are unlikely.
            if (newActionValue > highValue) {
                bestActions.clear();
                bestActions.add(possibleActions.get(i));
                highestValue = newValue;
            } else if (newActionValue == highValue) {
                bestActions.add(possibleActions.get(i));
            }
        }

        // A single best action needs no random draw.
        if (allowRandomnessInPlay()) {
            int randomIndex = 0;

            if (bestActions.size() != 1) {
                randomIndex = CardGameUtils.randomInt(bestActions.size());
            }

            bestAction = bestActions.get(randomIndex);

        } else {
            bestAction = bestActions.get(0);
        }

        long endTime = System.currentTimeMillis();

        logger.debug("think time: {} ms", endTime - startTime);

        // Clearing the caches forces the next turn to recompute probabilities and card values from
        // the cards played since.
        probsForCurrentTurn = null;
        cardValsForCurrentTurn = null;
        currentGame = null;

        return bestAction;
    }

    /**
     * Only card plays go through the trick simulation and get noise and a possible alternate
     * value. Other actions are wrapped with a primary value only, which means the alternate-value
     * comparison can never apply during bidding.
     */
    private SpadesAIPlayCardActionValue valueOfAction(final Action action, final SpadesGame game, final List<Action> possibleActions)
    {
        if (action instanceof PlayCardAction) {
            return valueOfPlayCardAction((PlayCardAction)action, game, possibleActions);
        } else {
            double val = actualValueOfAction(action, game, possibleActions);

            SpadesAIPlayCardActionValue value = new SpadesAIPlayCardActionValue();
            value.setValue(val);

            return value;
        }
    }

    /**
     * Adds a random amount of randomInt(100)/100 times a magnitude: 1.2 on Easy and 0.6 on Medium.
     * A draw of 50 adds 0.6 or 0.3. Hard, or play with randomness switched off, returns the value
     * unchanged.
     */
    private double adjustedValueForValue(double val)
    {
        if (allowRandomnessInPlay()) {
            if (aiLevel == AiLevel.Easy) {
                final double magnitude = 1.2;
                double randomVal = ((double)CardGameUtils.randomInt(100))/100;
                val += randomVal*magnitude;
            } else if (aiLevel == AiLevel.Medium) {
                final double magnitude = 0.6;
                double randomVal = ((double)CardGameUtils.randomInt(100))/100;

                val += randomVal*magnitude;
            }
        }

        return val;
    }

    /**
     * Pass scores 1.0. An ordinary bid also scores 1.0, after its amount is written onto the
     * action. Blind nil scores 1000 or 0 by a weighted random draw. Any other action scores 0.
     */
    private double actualValueOfAction(final Action action, final SpadesGame game, final List<Action> possibleActions)
    {
        SpadesHand currentHand = game.getCurrentHand();
        final PlayerHand hand = currentHand.handForPlayer(player);

        if (action instanceof PassAction) {
            return 1.0;
        } else if (action instanceof BlindNilBidAction) {
            // Sums the bids made so far this hand; a higher table total makes blind nil more
            // likely.
            int totalBids = 0;
            for (BidAction a : currentHand.getBidActions()) {
                totalBids += a.getBidAmount();
            }

            double adjustedValue = 0.0;

            // Chance of bidding blind nil: 0.3 at 13 or more bids, 0.15 at 12, 0.05 at 11, and 0
            // below that.
            if (totalBids >= 13) {
                adjustedValue = 0.3; //30% chance we'll go ahead and bid blind nil
            } else if (totalBids >= 12) {
                adjustedValue = 0.15; //15% chance we'll go ahead and bid blind nil
            } else if (totalBids >= 11) {
                adjustedValue = 0.05; //5% chance we'll go ahead and bid blind nil
            }

            // The opponent's score is read from the seat after ours, (index + 1) mod 4.
            int ourScore = game.scoreForPlayer(player);
            int theirScore = game.scoreForPlayer(game.getPlayers().get((game.getPlayers().indexOf(player)+1)%4));

            // Never bid blind nil before two bids have been made
            if (currentHand.getBidActions().size() < 2) {
                adjustedValue = 0.0;
            }

            // Never bid blind nil if partner bid nil
            BidAction partnerBidAction = currentHand.bidActionForPlayer(game.partnerForPlayer(player));
            if (partnerBidAction != null && partnerBidAction.getBidAmount() == 0) {
                adjustedValue = 0.0;
            }

            //If our score is higher, less likely bid blind nil
            int scoreDiff = ourScore - theirScore;

            // Don't blind bid if we are 100 points ahead
            if (scoreDiff > 100) {
                // More than 100 points ahead cancels blind nil; any lead halves the chance; more
                // than 100 behind doubles it. For example, a 12-bid table and a 150-point deficit
                // gives 0.15 × 2 = 0.3, and an Aggressive strategy then raises it to 0.42.
                adjustedValue = 0.0;
            } else if (scoreDiff > 0) {
                adjustedValue *= 0.5;
            } else if (scoreDiff < -100) {
                adjustedValue *= 2.0;
            }

            switch (getBiddingStrategy()) {
                case Aggressive:
                    adjustedValue *= 1.4;
                    break;

                case Conservative:
                    adjustedValue *= 0.9;
                    break;

                case VeryConservative:
                    adjustedValue *= 0.6;
                    break;

                default:
                    break;
            }

            // Without randomness, blind nil always scores 0, below the 1.0 of passing or bidding.
            if (!allowRandomnessInPlay()) {
                return 0.0;
            }

            // Blind nil is taken when the draw falls below the chance; 1000 outweighs the 1.0
            // score of every other bidding action.
            double randomVal = ((double)CardGameUtils.randomInt(100)) / 100;

            if (randomVal < adjustedValue) {
                return 1000.0; //Bid Blind Nil very enthusiastically
            } else {
                return 0.0; //Won't bid blind nil
            }
        } else if (action instanceof BidAction) {
            // Writing the amount here is how the chosen bid gets its size. The 1.0 score equals
            // PassAction's, so if both are offered they tie and the pick between them is made by
            // the random tie-break.
            BidAction bidAction = (BidAction) action;

            bidAction.setBidAmount(amountToBidForPlayerCards(hand.getCards(), currentHand, game));

            return 1.0;
        }

        return 0.0;
    }

    /**
     * The value and the alternate value get separate noise draws, so on Easy or Medium they can
     * move apart.
     */
    private SpadesAIPlayCardActionValue valueOfPlayCardAction(final PlayCardAction action, final SpadesGame game, final List<Action> possibleActions)
    {
        SpadesAIPlayCardActionValue value = actualValueOfPlayCardAction(action, game, possibleActions);

        value.setValue(adjustedValueForValue(value.getValue()));

        if (value.hasAltValue()) {
            value.setAltValue(adjustedValueForValue(value.getAltValue()));
        }

        return value;
    }

    /**
     * Treats the candidate as played and works out the seat roles. Where an opponent could switch
     * to blocking a nil bid, alternate roles are formed. The rest of the trick is simulated, and a
     * closure scores it against what the cards left in hand are worth. Late in a hand, roles are
     * computed again, this time counting near-certain wins and sure spades as tricks already
     * taken; if that changes our own role, the second score becomes the alternate value.
     */
    public SpadesAIPlayCardActionValue actualValueOfPlayCardAction(final PlayCardAction action, final SpadesGame game, final List<Action> possibleActions)
    {
        SpadesHand spadesHand = game.getCurrentHand();
        final PlayerHand hand = spadesHand.handForPlayer(player);

        // Card-holding probabilities are computed once per turn, on the first candidate card, and
        // shared by all later candidates.
        if (probsForCurrentTurn == null) {
            SpadesAIPlayerCardProb cardProbs = new SpadesAIPlayerCardProb();
            cardProbs.computeInitialProbsForHand(spadesHand, player);

            probsForCurrentTurn = cardProbs;
        }

        final Card actionCard = action.getCard();

        // The candidate is appended to the cards already on the table, as if it had just been
        // played.
        final List<Card> currentTrickCards = new ArrayList<Card>(spadesHand.getCurrentTrick().getCards());
        currentTrickCards.add(actionCard);

        final Set<Card> junkCards = new HashSet<Card>(); //Cards already played

        for (Trick t : spadesHand.getCompletedTricks()) {
            junkCards.addAll(t.getCards());
        }

        junkCards.addAll(spadesHand.getCurrentTrick().getCards());

        // The hand as it would be after playing the candidate.
        final List<Card> handCards = new ArrayList<Card>(hand.getCards());
        handCards.remove(actionCard);

        // Card values are built on the first candidate only. This loop uses the hand of that
        // candidate's evaluation, which is why the first candidate card stays in the map.
        Map<Card,Double> cardVals = cardValsForCurrentTurn;
        final Set<Card> activeAiCards = new HashSet<Card>(handCards);
        if (cardVals == null) {
            cardVals = new HashMap<Card, Double>();

            for (Card c : SpadesUtils.spadesDeck()) {
                // filter out junk and the cards in our hand
                if (!junkCards.contains(c) && !activeAiCards.contains(c)) {
                    double val = this.valueOfCard(c, spadesHand, junkCards);
                    cardVals.put(c, val);
                }
            }

            cardValsForCurrentTurn = cardVals;
        }

        // The candidate joins the played set only after the cache is built, so the hand valuations
        // and the simulation below treat it as gone.
        junkCards.add(actionCard);

        final SpadesAIPlayerHelperVals helperVals = new SpadesAIPlayerHelperVals();

        // When we lead, the candidate is the first card on the table and so sets the lead suit.
        helperVals.setLeadSuit(currentTrickCards.get(0).getSuit());
        // Lead-suit and spade cards are kept in comparator order; the simulation walks these lists
        // to decide which cards each seat tries first.
        helperVals.setLeadSuitCards(SpadesUtils.cardsWithSuit(helperVals.getLeadSuit()));
        Collections.sort(helperVals.getLeadSuitCards(), SpadesUtils.spadesCardComparator());

        helperVals.setSpadesSuitCards(SpadesUtils.cardsWithSuit(Suit.Spades));
        Collections.sort(helperVals.getSpadesSuitCards(), SpadesUtils.spadesCardComparator());
        helperVals.setJunkCards(junkCards);
        helperVals.setCardVals(cardVals);
        helperVals.setActiveAiCards(activeAiCards);

        final int leadPlayerIndex = spadesHand.getPlayers().indexOf(spadesHand.getCurrentTrick().getLeadPlayer());
        final int activeAiIndex = spadesHand.getPlayers().indexOf(player);

        // The starting values are overwritten by currentStrategies; the array only needs four
        // slots.
        SpadesStrategy strategies[] = new SpadesStrategy[]{SpadesStrategy.TakeTricks, SpadesStrategy.TakeTricks,
                SpadesStrategy.TakeTricks, SpadesStrategy.TakeTricks};
        SpadesStrategy altStrategies[] = new SpadesStrategy[]{SpadesStrategy.TakeTricks, SpadesStrategy.TakeTricks,
                SpadesStrategy.TakeTricks, SpadesStrategy.TakeTricks};

        // Collects the ±20 and ±10 blown-bid adjustments. The extra-takes task returns 0, so only
        // tricks actually won count at this stage.
        final AtomicDouble penalty = new AtomicDouble(0.0);
        currentStrategies(strategies, spadesHand, game, new Task<Integer, Player>() {
            @Override
            public Integer run(Player param) {
                return 0;
            }
        }, penalty);

        for (int i = 0; i < 4; i++) {
            altStrategies[i] = strategies[i];
        }

        boolean hasAlt = false;

        // An opponent seat, (i + 1) or (i + 3) mod 4, bidding nil gives a trick-taking seat the
        // alternate role AvoidTricks. That seat only makes a second simulation worth running if it
        // is not us and has not yet played: its position after the leader, (i − lead + 4) mod 4,
        // must be at least the count of cards already down. For example, with seat 1 leading and
        // two cards down, seat 3 at position 2 still has to play.
        for (int i = 0; i < 4; i++) {
            if (strategies[i] == SpadesStrategy.TakeTricks) {
                if (strategies[(i+1)%4] == SpadesStrategy.AvoidTricksForNilBid ||
                        strategies[(i+3)%4] == SpadesStrategy.AvoidTricksForNilBid) {
                    altStrategies[i] = SpadesStrategy.AvoidTricks;
                    if (i != activeAiIndex && spadesHand.getCurrentTrick().getCards().size() <= (i - leadPlayerIndex + 4)%4) {
                        hasAlt = true;
                    }
                }
            }
        }

        boolean aggressiveMode = false;

        // When we lead with ten or more cards in hand, at most one simulation is run. If our own
        // role is not TakeTricks, every seat switches to its alternate role. Aggressive mode is on
        // when our partner is bidding nil and we are not.
        if (hasAlt && currentTrickCards.size() == 1 && hand.getCards().size() >= 10) {
            if (strategies[activeAiIndex] != SpadesStrategy.TakeTricks) {
                for (int i = 0; i < 4; i++) {
                    strategies[i] = altStrategies[i];
                }
            }

            if (strategies[activeAiIndex] != SpadesStrategy.AvoidTricksForNilBid &&
                    strategies[(activeAiIndex+2)%4] == SpadesStrategy.AvoidTricksForNilBid) {
                aggressiveMode = true;
            } else {
                aggressiveMode = false;
            }

            hasAlt = false;
        }

        // The simulation continues from the seat after ours, because our candidate is the last
        // card on the table.
        final int activePlayerIndex = (activeAiIndex + 1) % spadesHand.getPlayers().size();

        final Outcome outcome = expectedOutcomeOfTrick(currentTrickCards, spadesHand, activePlayerIndex, activeAiIndex, helperVals, strategies);

        // The alternate roles get their own simulation only while hasAlt is still set.
        final Outcome altOutcome = !hasAlt ? null : expectedOutcomeOfTrick(currentTrickCards, spadesHand, (spadesHand.getPlayers().indexOf(player)+1)%spadesHand.getPlayers().size(), activeAiIndex, helperVals, altStrategies);

        final boolean hasAltFinal = hasAlt;
        final boolean aggressiveModeFinal = aggressiveMode;

        // expectedValueBlock
        final Task<Double, SpadesStrategy[]> expectedValueForPossibility = new Task<Double, SpadesStrategy[]>()  {
            @Override
            public Double run(SpadesStrategy[] currentStrategies) {
                // True when our role avoids tricks; its only effect is to switch off the penalty
                // for trumping in that comes later in this closure. The outcome and the alternate
                // outcome were simulated from the roles set above and are not simulated again for
                // the array passed in here; only the scoring uses that array.
                boolean leadHand = (currentStrategies[activeAiIndex] == SpadesStrategy.AvoidTricks ||
                        currentStrategies[activeAiIndex] == SpadesStrategy.AvoidTricksForNilBid);

                double result = 0.0;
                double knockCurrentLeaderVal = 0.0;

                double leadStatusVal = 0.0;

                // value of the cards left in hand
                double otherCardsVal;

                // When we are bidding nil, the remaining cards are scored for nil risk. Otherwise
                // they are scored as tricks, with the lead suit taxed by the number of cards still
                // to be played in this trick. Cheap cards are protected when an opponent is on nil
                // and our partner is not.
                if (currentStrategies[activeAiIndex] == SpadesStrategy.AvoidTricksForNilBid) {
                    otherCardsVal = nilBidValueOfPlayerCards(handCards, spadesHand, junkCards);
                } else {
                    boolean protectPartner = false;

                    if (currentStrategies[(activeAiIndex + 2) % 4] != SpadesStrategy.AvoidTricksForNilBid) {
                        if (currentStrategies[(activeAiIndex + 1) % 4] == SpadesStrategy.AvoidTricksForNilBid ||
                                currentStrategies[(activeAiIndex + 3) % 4] == SpadesStrategy.AvoidTricksForNilBid) {
                            protectPartner = true;
                        }
                    }

                    otherCardsVal = valueOfPlayerCards(handCards, spadesHand, junkCards, helperVals.getLeadSuit(), 4 - currentTrickCards.size(), protectPartner);
                }

                // tiny rank based tie breaker
                double cardAdjVal = 0.0;

                // Starts false when we play the fourth card, and stays true only if the candidate
                // beats every card already down.
                boolean cardBeatsSoFar = currentTrickCards.size() != 4;

                for (Card c : spadesHand.getCurrentTrick().getCards()) {
                    if (!SpadesUtils.cardBeatsCard(actionCard, c)) {
                        cardBeatsSoFar = false;
                    }
                }

                // A tiny rank-based tie-breaker. A winning card, or a losing card while on nil,
                // adds rank × 1e-08, which favours the higher card; every other case subtracts it,
                // which favours the lower card.
                if (cardBeatsSoFar ^ (currentStrategies[activeAiIndex] == SpadesStrategy.AvoidTricksForNilBid)) {
                    cardAdjVal = (double)actionCard.getRank().intValue() * 1e-08;
                } else {
                    cardAdjVal = -(double)actionCard.getRank().intValue() * 1e-08;
                }


                // With no alternate outcome, the starting value −10000 (under max) or 10000 (under
                // min) leaves the main outcome's value as the result. When an alternate exists, a
                // team with no nil bidder takes the better of the two opponent responses and a
                // team with a nil bidder takes the worse.
                boolean doubleBid = true;

                if (currentStrategies[activeAiIndex] == SpadesStrategy.AvoidTricksForNilBid || currentStrategies[(activeAiIndex+2)%4] == SpadesStrategy.AvoidTricksForNilBid) {
                    doubleBid = false;
                }

                double alt = -10000.0;

                knockCurrentLeaderVal = valueForOutcome(outcome, currentStrategies, game, spadesHand, otherCardsVal);

                if (!doubleBid) {
                    alt = 10000.0;
                }

                if (hasAltFinal) {
                    alt = valueForOutcome(altOutcome, currentStrategies, game, spadesHand, otherCardsVal);
                }

                StringBuilder strategyDetail = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    strategyDetail.append(String.format("%s %s, ", spadesHand.getPlayers().get(i), nameForStrategy(currentStrategies[i])));
                }

                if (doubleBid) {
                    result = Math.max(knockCurrentLeaderVal, alt);
                } else {
                    result = Math.min(knockCurrentLeaderVal, alt);
                }

                result += leadStatusVal;
                result += cardAdjVal;

                // penalty for blown bids
                result += penalty.get();

                // In aggressive mode, a card ranked below Seven costs 2.
                if (aggressiveModeFinal && actionCard.getRank().intValue() < Rank.Seven.intValue()) {
                    result -= 2.0;
                }

                // penalize trumping in when the spade does not end up highest
                if (!leadHand && actionCard.getSuit() == Suit.Spades &&
                        helperVals.getLeadSuit() != Suit.Spades) {
                    // Finds the card currently winning, our candidate included; if our spade is
                    // not that card, the trick was already overtrumped and the play costs 5.
                    Card highest = currentTrickCards.get(0);

                    for (Card c : currentTrickCards) {
                        if (SpadesUtils.cardBeatsCard(c, highest)) {
                            highest = c;
                        }
                    }

                    if (!actionCard.equals(highest)) {
                        result -= 5;
                    }
                }

                return result;
            }
        };

        SpadesAIPlayCardActionValue value = new SpadesAIPlayCardActionValue();

        // The primary value is computed before the second role calculation, because that
        // calculation overwrites the shared penalty.
        value.setValue(expectedValueForPossibility.run(strategies));

        if (currentTrickCards.size() > 1 && hand.getCards().size() < 9) {
            // re-evaluate strategies counting near-certain trick winners and guaranteed winners as taken
            SpadesStrategy altNilStrategies[] = new SpadesStrategy[4];
            // A seat counts as having won this trick when its simulated win chance is above 0.99.
            // For our seat, the spades in hand that nothing unplayed can beat are added as well. A
            // nil bidder credited with one such trick drops its nil role and adds the ±20 penalty.
            currentStrategies(altNilStrategies, spadesHand, game, new Task<Integer, Player>() {
                @Override
                public Integer run(Player player) {
                    int trick = outcome.getTakeTrick()[spadesHand.getPlayers().indexOf(player)] > 0.99 ? 1 : 0;

                    // The task parameter hides the field of the same name, so the engine's own
                    // player has to be named through SpadesAIEngine.this.
                    if (player == SpadesAIEngine.this.player) {
                        trick += guaranteedWinnersForPlayerCards(handCards, spadesHand, junkCards, actionCard);
                    }

                    return trick;
                }
            }, penalty);

            // The alternate value is recorded only when the new roles change our own role.
            if (strategies[activeAiIndex] != altNilStrategies[activeAiIndex]) {
                value.setAltValue(expectedValueForPossibility.run(altNilStrategies));
            }
        }

        return value;
    }

    /**
     * Blends two scores using knockOffExistingProb: a score for shielding a nil-bidding partner,
     * and a general score for the trick. With a weight of 1.0 only the shielding score is
     * returned; with 0 only the general one counts.
     */
    private double valueForOutcome(Outcome outcome, SpadesStrategy[] strategies, SpadesGame game, SpadesHand hand, double activeAiOtherCardsVal) {
        double result = 0.0;

        // Seat parity identifies the team: seats 0 and 2 are one team, seats 1 and 3 the other.
        int activeAiIndex = hand.getPlayers().indexOf(player);
        int activeTeam = activeAiIndex % 2;

        // what are the current players doing
        int partnerPlayerIndex = (activeAiIndex + 2) % 4; // partner sits opposite
        boolean partnerTricksNil = strategies[partnerPlayerIndex] == SpadesStrategy.AvoidTricksForNilBid;

        // Dereferences our bid, so this must run only after we have bid.
        int ownBid = hand.bidActionForPlayer(player).getBidAmount();

        double knockOffExisting = 0.0;
        double knockOffExistingProb = 0.0;
        double secondaryStrategies = 0.0;

        // value of protecting a nil bidding partner
        if (partnerTricksNil && strategies[activeAiIndex] != SpadesStrategy.AvoidTricksForNilBid && ownBid < 7) {
            // A bid of 4 to 6, with our role not avoiding tricks, our bid among the first two
            // made, and a partner nil that is not blind, gives a partial weight of (7 − bid)/4:
            // 0.75 for 4, 0.5 for 5 and 0.25 for 6. Any other case with a nil partner weighs
            // shielding fully.
            if (ownBid > 3 && strategies[activeAiIndex] != SpadesStrategy.AvoidTricks &&
                    hand.getBidActions().indexOf(hand.bidActionForPlayer(player)) < 2 &&
                        // only if partner did not bid blind nil
                        !(hand.bidActionForPlayer(game.partnerForPlayer(player)) instanceof BlindNilBidAction)) {
                if (ownBid >= 7) {
                    knockOffExistingProb = 0.0;
                } else {
                    // higher val for lower bid
                    knockOffExistingProb = (7.0 - (double)ownBid)/4.0;
                }
            } else {
                knockOffExistingProb = 1.0;
            }

            double value = 0.0;

            double REALLY_BAD = -10.0;
            double GOOD = 1.0;
            double IRRELEVANT = 0.0;

            // The only non-zero term is −10 × the partner's chance of winning this trick; a 0.3
            // chance scores −3.
            for (int i = 0; i < 4; i++) {
                boolean onActiveTeam = (i%2 == activeTeam);
                double goodVal = onActiveTeam ? GOOD : -GOOD;
                double takeTermVal = 0.0;

                if (strategies[i] == SpadesStrategy.AvoidTricksForNilBid) {
                    if (i == partnerPlayerIndex) {
                        takeTermVal = goodVal * REALLY_BAD * outcome.getTakeTrick()[partnerPlayerIndex];
                    } else {
                        takeTermVal = IRRELEVANT;
                    }
                } else {
                    takeTermVal = IRRELEVANT;
                }

                value += takeTermVal;
            }

            // What our remaining cards are worth counts in full once at least two cards were
            // already down before ours, and at 10% otherwise.
            double trickBonus = 0.0;
            if (hand.getCurrentTrick().getCards().size() >= 2) {
                trickBonus += activeAiOtherCardsVal;
            } else {
                trickBonus += activeAiOtherCardsVal*0.1;
            }

            knockOffExisting = value + trickBonus;

            if (knockOffExistingProb == 1.0) {
                return knockOffExisting;
            }
        }

        // value of secondary strategies
        double value = 0.0;

        // Trick term for each seat: +chance to win for a trick-taker, −2× for an avoider and −4×
        // for a nil bidder, with the sign flipped for opponents. The card term scores the expected
        // card each other seat plays, plus for avoiders and nil bidders and minus for
        // trick-takers. Our own card term is 0 because our card is fixed. An opponent taking
        // tricks with a 0.6 win chance contributes −0.6.
        for (int i = 0; i < 4; i++) {
            boolean onActiveTeam = ((i % 2) == (activeTeam % 2));
            double goodVal = onActiveTeam ? 1.0 : -1.0;
            double takeTermVal = 0.0;

            if (strategies[i] == SpadesStrategy.AvoidTricksForNilBid) {
                takeTermVal = goodVal * -4.0 * outcome.getTakeTrick()[i];
            } else if (strategies[i] == SpadesStrategy.AvoidTricks) {
                takeTermVal = goodVal * -2.0 * outcome.getTakeTrick()[i];
            } else {
                takeTermVal = outcome.getTakeTrick()[i] * goodVal;
            }

            double cardAndTrickTermVal;

            if (i == activeAiIndex) {
                cardAndTrickTermVal = 0;
            } else {
                if (strategies[i] == SpadesStrategy.AvoidTricksForNilBid) {
                    cardAndTrickTermVal = goodVal * outcome.getCardValue()[i];
                } else if (strategies[i] == SpadesStrategy.AvoidTricks) {
                    cardAndTrickTermVal = goodVal * outcome.getCardValue()[i];
                } else {
                    cardAndTrickTermVal = -goodVal * outcome.getCardValue()[i];
                }
            }

            value += takeTermVal + cardAndTrickTermVal;
        }

        // With a nil partner, our remaining value is added at 1.5× when at least two cards were
        // down before ours, and 0.5× otherwise. If we are taking tricks it is added at 1×; if we
        // are avoiding tricks it is subtracted.
        if (strategies[partnerPlayerIndex] == SpadesStrategy.AvoidTricksForNilBid) {
            // bump up value of helping nil
            double trickBonus = 0.0;

            if (hand.getCurrentTrick().getCards().size() >= 2) {
                trickBonus += 1.5*activeAiOtherCardsVal;
            } else {
                trickBonus += 0.5*activeAiOtherCardsVal;
            }

            secondaryStrategies = value + trickBonus;
        } else if (strategies[activeAiIndex] == SpadesStrategy.TakeTricks) {
            secondaryStrategies = value + 1.0*activeAiOtherCardsVal;
        } else {
            secondaryStrategies = value - activeAiOtherCardsVal;
        }

        // For example, a weight of 0.25 gives 0.75 × the general score plus 0.25 × the shielding
        // score.
        result += secondaryStrategies * (1 - knockOffExistingProb);
        result += knockOffExisting * knockOffExistingProb;

        return result;
    }

    /**
     * Sets the role of all four seats from the bids and from the tricks won plus extraTakes. Every
     * seat must already have a bid, since each bid is dereferenced. The penalty is reset and then
     * gains −20 or +20 for each broken nil on our team or the other, and −10 or +10 for each team
     * that can no longer reach its bid.
     */
    private void currentStrategies(SpadesStrategy[] strategies, SpadesHand hand, SpadesGame game, Task<Integer, Player> extraTakes, final AtomicDouble penalty)
    {
        int playerIdx = hand.getPlayers().indexOf(player);
        int[] bids = new int[]{0, 0};
        int[] takes = new int[]{0, 0};
        int[] extra = new int[]{0, 0, 0, 0};
        int totalBids = 0;

        if (penalty != null) {
            // Clears the shared accumulator, because the same object is reused across evaluations
            // of a card.
            penalty.set(Double.doubleToLongBits(0.0));
        }

        for (int i = 0; i < 4; i++) {
            strategies[i] = SpadesStrategy.TakeTricks;

            Player p = hand.getPlayers().get(i);
            BidAction a = hand.bidActionForPlayer(p);

            extra[i] = extraTakes.run(p);

            bids[i%2] += a.getBidAmount();
            totalBids += a.getBidAmount();

            takes[i%2] += hand.getTricksWonCountForPlayer(p) + extra[i];

            // A nil bidder with no tricks keeps the nil role. A broken nil goes back to TakeTricks
            // and moves the penalty.
            if (a.getBidAmount() == 0) {
                if (hand.getTricksWonCountForPlayer(p) + extra[i] == 0) {
                    strategies[i] = SpadesStrategy.AvoidTricksForNilBid;
                } else {
                    if (penalty != null) {
                        if (i % 2 == playerIdx % 2) {
                            penalty.getAndAdd(-20.0);
                        } else {
                            penalty.getAndAdd(20.0);
                        }
                    }
                }
            }
        }

        int totalTaken = takes[0] + takes[1];
        // Counts tricks still to play, with the extra takes treated as already won.
        int remainingTricks = 13 - totalTaken;

        // Once both teams have reached their bids, every trick-taker switches to avoiding tricks.
        if (takes[0] >= bids[0] && takes[1] >= bids[1]) {
            for (int i = 0; i < 4; i++) {
                if (strategies[i] == SpadesStrategy.TakeTricks) {
                    strategies[i] = SpadesStrategy.AvoidTricks;
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            // A team that cannot make its bid even by winning every remaining trick stops chasing
            // tricks; for example, a bid of 8 with 3 taken and 4 left gives 8 > 7. Seats i and i +
            // 2 form team i.
            if (bids[i] > takes[i] + remainingTricks) {
                if (strategies[i] == SpadesStrategy.TakeTricks) {
                    strategies[i] = SpadesStrategy.AvoidTricks;
                }

                if (strategies[i + 2] == SpadesStrategy.TakeTricks) {
                    strategies[i + 2] = SpadesStrategy.AvoidTricks;
                }

                if (penalty != null) {
                    if (i == playerIdx % 2) {
                        penalty.getAndAdd(-10.0);
                    } else {
                        penalty.getAndAdd(10.0);
                    }
                }
            }
        }

        // At a table total of 10 or less, our team stops taking tricks once it has reached its own
        // bid.
        if (totalBids <= 10) {
            if (takes[playerIdx % 2] >= bids[playerIdx % 2]) {
                if (strategies[playerIdx % 2] == SpadesStrategy.TakeTricks) {
                    strategies[playerIdx % 2] = SpadesStrategy.AvoidTricks;
                }

                if (strategies[playerIdx % 2 + 2] == SpadesStrategy.TakeTricks) {
                    strategies[playerIdx % 2 + 2] = SpadesStrategy.AvoidTricks;
                }
            }
        }
    }

    /**
     * Counts spades in the remaining hand, skipping the candidate, that beat every other unplayed
     * card; junkCards already includes the candidate. Each such spade scores 1.0 and the sum is
     * truncated to an int.
     */
    private int guaranteedWinnersForPlayerCards(List<Card> handCards, SpadesHand hand, Set<Card> junkCards, final Card excludeCard)
    {
        EvalFunc evalForCard = new EvalFunc() {
            @Override
            public double run(Card card, int numWinsInUnseenHands, int numUnseenHands, int numWinsInUnplayedOfSuit, int numUnplayedOfSuit) {
                return card.getSuit() == Suit.Spades && numWinsInUnseenHands == numUnseenHands ?
                        1.0 : 0.0;
            }
        };

        double guaranteed = 0.0;

        for (Card card : handCards) {
            if (excludeCard.equals(card))
                continue;

            guaranteed += valueOfCard(card, hand, junkCards, evalForCard);
        }

        return (int)guaranteed;
    }

    /**
     * Scores one card from the counts that valueOfCard computes: how many unplayed cards it is not
     * beaten by, out of how many, overall and within its own suit.
     */
    private interface EvalFunc
    {
        public double run(Card card, int numWinsInUnseenHands, int numUnseenHands, int numWinsInUnplayedOfSuit, int numUnplayedOfSuit);
    }

    /**
     * Scales the win chances to sum to 1 whenever their sum is positive, so probability mass that
     * was never assigned is spread in proportion; for example, 0.2 and 0.6 become 0.25 and 0.75.
     * Card values are left unscaled.
     */
    private Outcome expectedOutcomeOfTrick(List<Card> cardsOnTable, SpadesHand currentHand, int playFromPlayerIndex,
                                           int aiPlayerIndex, SpadesAIPlayerHelperVals helperVals, SpadesStrategy[] strategies)
    {
        Outcome outcome = unnormalizedExpectedOutcomeOfTrick(cardsOnTable, currentHand, playFromPlayerIndex, aiPlayerIndex, helperVals, strategies);

        double probSum = 0.0;
        for (int i = 0; i < 4; i++) {
            probSum += outcome.getTakeTrick()[i];
        }

        if (probSum > 0.0) {
            for (int i = 0; i < 4; i++) {
                outcome.getTakeTrick()[i] /= probSum;
            }
        }

        return outcome;
    }

    /**
     * Plays out the trick recursively, one seat at a time from playFromPlayerIndex. Each seat
     * tries cards in order of preference, each card weighted by the chance the seat holds it and
     * has not already played an earlier choice; each card then recurses into the next seat, and a
     * full trick ends the recursion. The cost grows with the number of candidate cards at every
     * seat.
     */
    private Outcome unnormalizedExpectedOutcomeOfTrick(final List<Card> cardsOnTable, final SpadesHand currentHand, final int playFromPlayerIndex,
                                                       final int aiPlayerIndex, final SpadesAIPlayerHelperVals helperVals, final SpadesStrategy[] strategies)
    {
        final SpadesAIPlayerCardProb probs = probsForCurrentTurn;

        //Find the current trick leader
        int leadingPlayerIdx = currentHand.getPlayers().indexOf(currentHand.getCurrentTrick().getLeadPlayer());
        int curLeadingPlayerIdx = leadingPlayerIdx;
        Card curLeadingCard = cardsOnTable.get(0);

        // The card at position i was played by seat (leader + i) mod players, so the table must be
        // in play order starting from the leader.
        for (int i = 1; i < cardsOnTable.size(); i++) {
            Card card = cardsOnTable.get(i);

            int playerIdx = (i + leadingPlayerIdx) % currentHand.getPlayers().size();
            if (SpadesUtils.cardBeatsCard(card, curLeadingCard)) {
                curLeadingCard = card;
                curLeadingPlayerIdx = playerIdx;
            }
        }

        // With four cards down the winner is certain, so that seat gets probability 1 and every
        // card value is 0.
        if (cardsOnTable.size() == currentHand.getPlayers().size()) {
            Outcome outcome = new Outcome();

            for (int i = 0; i < 4; i++) {
                outcome.getTakeTrick()[i] = i == curLeadingPlayerIdx ? 1.0 : 0.0;
                outcome.getCardValue()[i] = 0.0;
            }

            return outcome;
        }

        final int playFromPlayerIndexForOutcome = currentHand.getPlayers().indexOf(currentHand.getPlayers().get(playFromPlayerIndex));

        // Holding chances are scaled up by availCards / (availCards − the table cards' chances for
        // this seat); for example 10 / (10 − 2) = 1.25.
        double availCards = helperVals.getTotalProbs()[playFromPlayerIndexForOutcome];

        AtomicDouble playerProbToUseInputCard = new AtomicDouble(1.0);

        // scale up probabilities to account for the cards already on the table
        double sumOfProbForCardsOnTable = availCards;
        for(Card card : cardsOnTable) {
            sumOfProbForCardsOnTable -= probs.probForCardId(card.getId(), playFromPlayerIndexForOutcome);
        }

        if (sumOfProbForCardsOnTable > 0.0) {
            playerProbToUseInputCard.getAndSet(availCards / sumOfProbForCardsOnTable);
        }

        final Outcome outcome = new Outcome();

        outcome.getTakeTrick()[0] = 0.0;
        outcome.getTakeTrick()[1] = 0.0;
        outcome.getTakeTrick()[2] = 0.0;
        outcome.getTakeTrick()[3] = 0.0;

        outcome.getCardValue()[0] = 0.0;
        outcome.getCardValue()[1] = 0.0;
        outcome.getCardValue()[2] = 0.0;
        outcome.getCardValue()[3] = 0.0;

        // The mass not yet assigned to a card. applyOutcome adds the next card's outcome weighted
        // by this mass times the card's chance, then shrinks the mass. For example, chances of 0.5
        // and then 0.4 give weights of 0.5 and 0.2 and leave 0.3, so cards tried earlier weigh
        // more.
        final AtomicDouble noPlayProb = new AtomicDouble(1.0);

        final ApplyOutcomeFunc applyOutcome = new ApplyOutcomeFunc() {
            @Override
            public void run(Outcome applyOutcome, double cardProb) {
                for (int i = 0; i < 4; i++) {
                    outcome.getTakeTrick()[i] += noPlayProb.get()*cardProb*applyOutcome.getTakeTrick()[i];
                    outcome.getCardValue()[i] += noPlayProb.get()*cardProb*applyOutcome.getCardValue()[i];
                }

                noPlayProb.getAndSet(noPlayProb.get()*(1.0 - cardProb));
            }
        };

        final AtomicDouble finalPlayerProbToUseInputCard = playerProbToUseInputCard;

        // Adds the card, simulates the remaining seats, and sets this seat's card value from the
        // cache, or 0 when the card is not in it. The result can be copied into recurseIntoOutcome
        // so that later cards reuse it without recursing. Returns false once the remaining mass is
        // 0.
        final RecursiveCallWithCardProbFunc recursiveCallWithCardProb = new RecursiveCallWithCardProbFunc() {
            @Override
            public boolean run(Card availCard, double playerProbToUseInputCard, Outcome recurseIntoOutcome) {
                if (noPlayProb.get() > 0.0) {
                    List<Card> recursedCardsOnTable = new ArrayList<Card>(cardsOnTable);
                    recursedCardsOnTable.add(availCard);

                    Outcome localOutcome;

                    localOutcome = expectedOutcomeOfTrick(recursedCardsOnTable, currentHand,
                            (playFromPlayerIndex + 1) % currentHand.getPlayers().size(), aiPlayerIndex, helperVals, strategies);

                    if (helperVals.getCardVals().containsKey(availCard)) {
                        double val = helperVals.getCardVals().get(availCard).doubleValue();
                        localOutcome.getCardValue()[playFromPlayerIndex] = val;
                    } else {
                        localOutcome.getCardValue()[playFromPlayerIndex] = 0.0;
                    }

                    applyOutcome.run(localOutcome, playerProbToUseInputCard);

                    if (recurseIntoOutcome != null) {
                        recurseIntoOutcome.setCardValue(localOutcome.getCardValue());
                        recurseIntoOutcome.setTakeTrick(localOutcome.getTakeTrick());
                    }

                    return true;
                }

                return false;
            }
        };

        // Skips cards already on the table and cards with zero weight, where the weight is the
        // scale factor times the chance this seat holds the card.
        final RecursiveCallFunc recursiveCall = new RecursiveCallFunc() {
            @Override
            public boolean run(Card availCard, Outcome recurseIntoOutcome) {
                if (noPlayProb.get() > 0.0 && !cardsOnTable.contains(availCard)) {
                    double playerProbToUseInputCard = finalPlayerProbToUseInputCard.get()*probs.probForCard(availCard, playFromPlayerIndexForOutcome);

                    if (playerProbToUseInputCard > 0.0) {
                        return recursiveCallWithCardProb.run(availCard, playerProbToUseInputCard, recurseIntoOutcome);
                    }
                }

                return false;
            }
        };

        // A seat tries to win unless it is on nil, or avoiding tricks while its partner is not on
        // nil.
        boolean tryToTakeTrick = strategies[playFromPlayerIndex] != SpadesStrategy.AvoidTricksForNilBid &&
                (strategies[playFromPlayerIndex] != SpadesStrategy.AvoidTricks || strategies[(playFromPlayerIndex+2)%4] == SpadesStrategy.AvoidTricksForNilBid);

        if (tryToTakeTrick) {
            boolean hasFoundCard = false;
            AtomicDouble noPlayCardProb = noPlayProb;

            // If spades have already trumped a non-spade lead, no card of the lead suit can win.
            boolean mustDumpSpade = false;
            if (helperVals.getLeadSuit() != Suit.Spades) {
                if (curLeadingCard.getSuit() == Suit.Spades) {
                    mustDumpSpade = true;
                }
            }
            // True when three cards are down, so this seat plays the last card.
            boolean secondToLast = cardsOnTable.size() == 3;
            // True when the card currently winning belongs to this seat's team.
            boolean partnerRunning = curLeadingPlayerIdx % 2 == playFromPlayerIndex % 2;

            List<Card> cardsToDumpPos = new ArrayList<Card>();
            List<Card> cardsToPlayFirstPos = new ArrayList<Card>();

            Card firstWinningCard = null;

            // try to follow the lead suit
            for (Card aiCard : CollectionUtil.reverseACopyAndReturn(helperVals.getLeadSuitCards())) {
                // Only cards that are unplayed, not on the table and not in our hand are
                // candidates. When the last seat's partner is already winning, every card goes to
                // the dump list. At the last seat, each later winning card is put in front. At
                // earlier seats, the first winner found stays at the head and later winners go in
                // just behind it.
                if (!helperVals.getJunkCards().contains(aiCard) && !cardsOnTable.contains(aiCard) && !helperVals.getActiveAiCards().contains(aiCard)) {
                    if (secondToLast && partnerRunning) {
                        cardsToDumpPos.add(0, aiCard);
                    } else if (!mustDumpSpade && SpadesUtils.cardBeatsCard(aiCard, curLeadingCard)) {
                        if (secondToLast) {
                            cardsToPlayFirstPos.add(0, aiCard);
                        } else {
                            if (cardsToPlayFirstPos.size() == 0) {
                                cardsToPlayFirstPos.add(aiCard);
                            } else {
                                cardsToPlayFirstPos.add(1, aiCard);
                            }
                        }

                        if (firstWinningCard == null)
                            firstWinningCard = aiCard;
                    } else {
                        cardsToDumpPos.add(0, aiCard);
                    }
                }
            }

            // Shared by the cards after the first one that actually plays: only that first card
            // recurses, and the later ones reuse its outcome with their own card value, which
            // keeps the cost down.
            final Outcome finalOutcome1 = new Outcome();

            for (Card aiCard : cardsToPlayFirstPos) {
                // While our role is TakeTricks, the first winning card is weighted by this seat's
                // chance of holding it divided by the combined chance of the seats still to play.
                // For example, 0.5 here against 0.25 later gives 0.5 / 0.75 ≈ 0.67.
                if (aiCard.equals(firstWinningCard) && strategies[aiPlayerIndex] == SpadesStrategy.TakeTricks) {
                    // weigh this player's chance of holding the card against the remaining players
                    double sumOfOtherProb = 0.0;

                    for (int i = 0; i < 4 - cardsOnTable.size(); i++) {
                        sumOfOtherProb += probs.probForCard(firstWinningCard, (playFromPlayerIndexForOutcome + i)%4);
                    }

                    if (sumOfOtherProb > 0.0) {
                        double firstWinningCardProb = finalPlayerProbToUseInputCard.get() * probs.probForCard(firstWinningCard, playFromPlayerIndexForOutcome);

                        recursiveCallWithCardProb.run(aiCard, firstWinningCardProb / sumOfOtherProb, null);
                    } else {
                        recursiveCall.run(aiCard, null);
                    }
                } else {
                    // The first card that plays recurses and fills the shared outcome. A card with
                    // zero weight returns false, so the next card gets the chance to recurse
                    // instead.
                    if (!hasFoundCard) {
                        hasFoundCard = recursiveCall.run(aiCard, finalOutcome1);
                    } else {
                        if (noPlayCardProb.get() > 0.0 && !cardsOnTable.contains(aiCard)) {
                            double cardProbWeight = finalPlayerProbToUseInputCard.get()*probs.probForCard(aiCard, playFromPlayerIndexForOutcome);

                            if (cardProbWeight > 0.0) {
                                finalOutcome1.getCardValue()[playFromPlayerIndex] = helperVals.getCardVals().get(aiCard);

                                applyOutcome.run(finalOutcome1, cardProbWeight);
                            }
                        }
                    }
                }
            }

            // Losing lead-suit cards use the same scheme, with their own shared outcome.
            Outcome finalOutcome2 = new Outcome();
            boolean foundDumpCard = false;
            for (Card aiCard : cardsToDumpPos) {
                if (!foundDumpCard) {
                    foundDumpCard = recursiveCall.run(aiCard, finalOutcome2);
                } else {
                    if (noPlayCardProb.get() > 0.0 && !cardsOnTable.contains(aiCard)) {
                        double cardProbWeight = finalPlayerProbToUseInputCard.get()*probs.probForCard(aiCard, playFromPlayerIndexForOutcome);

                        if (cardProbWeight > 0.0) {
                            finalOutcome2.getCardValue()[playFromPlayerIndex] = helperVals.getCardVals().get(aiCard);
                            applyOutcome.run(finalOutcome2, cardProbWeight);
                        }
                    }
                }
            }

            // Trumping is tried only on a non-spade lead, when an opponent is winning or, before
            // the last seat, when a winning lead-suit card exists. Only spades that beat the
            // current winner are tried.
            Outcome finalOutcome3 = new Outcome();
            boolean foundSpadeProb = false;

            if (helperVals.getLeadSuit() != Suit.Spades) {
                if (!partnerRunning || (!secondToLast && firstWinningCard != null)) {
                    // try trumping in
                    for (Card spadeCard : helperVals.getSpadesSuitCards()) {
                        if (!helperVals.getJunkCards().contains(spadeCard) && !cardsOnTable.contains(spadeCard) && !helperVals.getActiveAiCards().contains(spadeCard)) {
                            if (SpadesUtils.cardBeatsCard(spadeCard, curLeadingCard)) {
                                if (!foundSpadeProb) {
                                    foundSpadeProb = recursiveCall.run(spadeCard, finalOutcome3);
                                } else {
                                    if (noPlayCardProb.get() > 0.0) {
                                        double cardProbWeight = finalPlayerProbToUseInputCard.get()*probs.probForCard(spadeCard, playFromPlayerIndexForOutcome);

                                        if (cardProbWeight > 0.0) {
                                            finalOutcome3.getCardValue()[playFromPlayerIndex] = helperVals.getCardVals().get(spadeCard);
                                            applyOutcome.run(finalOutcome3, cardProbWeight);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // otherwise assume a low card of another suit is discarded
            int suitIdx = 0;
            // Finds the lowest index that is neither spades nor the lead suit; the check runs
            // again after each step, so two excluded indices in a row are both skipped.
            while (true) {
                if (suitIdx == Suit.Spades.ordinal() || suitIdx == helperVals.getLeadSuit().ordinal()) {
                    suitIdx++;
                } else {
                    break;
                }
            }

            // A two of that suit at weight 1.0 takes whatever mass is left, modelling a throw-away
            // card that cannot win.
            Card lowCard = new Card(Suit.realSuits()[suitIdx], Rank.Two);

            recursiveCallWithCardProb.run(lowCard, 1.0, null);

            return outcome;
        }

        // Try to avoid taking the trick
        boolean foundProb = false;
        AtomicDouble noPlayCardProb = noPlayProb;

        // The same trumped-lead check as on the winning path.
        boolean mustDumpSpade = false;
        if (helperVals.getLeadSuit() != Suit.Spades) {
            if (curLeadingCard.getSuit() == Suit.Spades) {
                mustDumpSpade = true;
            }
        }

        List<Card> cardsToPlayFirstPos = new ArrayList<Card>();

        // Walking the sorted lead suit, each losing card is put in front and each winning card at
        // the back, so losing cards are tried first.
        for (Card aiCard : helperVals.getLeadSuitCards()) {
            if (!helperVals.getJunkCards().contains(aiCard) && !cardsOnTable.contains(aiCard) && !helperVals.getActiveAiCards().contains(aiCard)) {
                if (!mustDumpSpade && SpadesUtils.cardBeatsCard(aiCard, curLeadingCard)) {
                    cardsToPlayFirstPos.add(aiCard);
                } else {
                    cardsToPlayFirstPos.add(0, aiCard);
                }
            }
        }

        List<Card> cardsToDumpPos = new ArrayList<Card>();
        List<Card> cardsToDumpAfterPos = new ArrayList<Card>();
        // On a non-spade lead, spades that would win are kept for the end, while spades too low to
        // beat the current winner are treated as dump cards.
        if (helperVals.getLeadSuit() != Suit.Spades) {
            for (Card aiCard : helperVals.getSpadesSuitCards()) {
                if (!helperVals.getJunkCards().contains(aiCard) && !cardsOnTable.contains(aiCard) && !helperVals.getActiveAiCards().contains(aiCard)) {
                    if (SpadesUtils.cardBeatsCard(aiCard, curLeadingCard)) {
                        cardsToDumpAfterPos.add(aiCard);
                    } else {
                        cardsToDumpPos.add(aiCard);
                    }
                }
            }
        }

        // Losing lead-suit cards come first, then spades that still lose.
        cardsToPlayFirstPos.addAll(cardsToDumpPos);
        final Outcome finalOutcome = new Outcome();
        for (Card aiCard : cardsToPlayFirstPos) {
            boolean winsTrick = SpadesUtils.cardBeatsCard(aiCard, curLeadingCard);

            // A card that would win recurses at its own weight and does not share an outcome, so a
            // seat avoiding tricks only wins when it has no other choice.
            if (winsTrick) {
                recursiveCall.run(aiCard, null);
                continue;
            }

            if (!foundProb) {
                foundProb = recursiveCall.run(aiCard, finalOutcome);
            } else {
                if (noPlayCardProb.get() > 0.0) {
                    double cardProbWeight = finalPlayerProbToUseInputCard.get()*probs.probForCard(aiCard, playFromPlayerIndexForOutcome);

                    if (cardProbWeight > 0.0) {
                        finalOutcome.getCardValue()[playFromPlayerIndex] = helperVals.getCardVals().get(aiCard);
                        applyOutcome.run(finalOutcome, cardProbWeight);
                    }
                }
            }
        }

        // discard from the remaining suits
        List<Suit> dumpingSuits = new ArrayList<Suit>();

        // The two suits that are neither spades nor the lead suit.
        for (Suit s : Suit.realSuits()) {
            if (s != helperVals.getLeadSuit() && s != Suit.Spades) {
                dumpingSuits.add(s);
            }
        }

        // missingProb is the chance this seat holds none of the dumping-suit cards, and
        // discardCard is the first card found scanning ranks from high to low. For example,
        // weights of 0.5 and 0.4 leave 0.3 missing, so the discard gets 0.7.
        double missingProb = 1.0;

        Card discardCard = null;

        for (Rank r : Rank.HighToLow) {
            for (Suit s : dumpingSuits) {
                Card distCard = new Card(s, r);

                double cardProbWeight = finalPlayerProbToUseInputCard.get()*probs.probForCard(distCard, playFromPlayerIndexForOutcome);
                if (cardProbWeight > 0.0) {
                    missingProb *= (1.0 - cardProbWeight);

                    if (discardCard == null) {
                        discardCard = distCard;
                    }
                }
            }
        }

        if (discardCard != null) {
            recursiveCallWithCardProb.run(discardCard, (1.0 - missingProb), null);
        }

        // Winning spades come before the final discard, so they take only the mass left over.
        for (Card aiCard : cardsToDumpAfterPos) {
            recursiveCall.run(aiCard, null);
        }

        // Any mass still left goes to the discard. If there is no discard card, that mass stays
        // unassigned, and the normalization in expectedOutcomeOfTrick rescales for it.
        if (discardCard != null) {
            recursiveCallWithCardProb.run(discardCard, 1.0, null);
        }

        return outcome;
    }

    /**
     * Plays a given card at an explicit weight.
     */
    private interface RecursiveCallWithCardProbFunc {
        boolean run(Card availCard, double cardProb, Outcome recurseIntoOutcome);
    }

    /**
     * Plays a given card at the weight taken from the holding probabilities.
     */
    private interface RecursiveCallFunc {
        boolean run(Card availCard, Outcome recurseIntoOutcome);
    }

    /**
     * Folds a card's outcome into the accumulated outcome at a given weight.
     */
    private interface ApplyOutcomeFunc {
        public void run(Outcome applyOutcome, double cardProb);
    }

    /**
     * Bids nil (0) when the nil-risk total is under a threshold. Otherwise it scales the estimated
     * trick count by a multiplier and floors the result. The bid is held between 1 and 12 minus
     * the partner's bid, with that upper bound never below 1.
     */
    private int amountToBidForPlayerCards(List<Card> handCards, SpadesHand hand, SpadesGame game)
    {
        BidAction partnerAction = null;
        int totalBids = 0;

        boolean hasPotentialNilBid = false;

        // Seats without a bid are skipped. Any opponent nil so far sets hasPotentialNilBid; our
        // own bid is left out.
        for (Player p : game.getPlayers()) {
            BidAction a = hand.bidActionForPlayer(p);
            if (a != null) {
                totalBids += a.getBidAmount();
                if (p == game.partnerForPlayer(player)) {
                    partnerAction = a;
                } else if (p != player && a.getBidAmount() == 0) {
                    hasPotentialNilBid = true;
                }
            }
        }

        // 0.85 plus 0.1 for each point the table total exceeds 10, with the total capped at 13: a
        // total of 8 gives 0.85, 12 gives 1.05, and 15 gives 1.15.
        double adjustment = 0.85 + Math.max(0.0, (Math.min(totalBids, 13) - 10)*0.1);

        SpadesBiddingStrategy biddingStrategy = getBiddingStrategy();

        int ourScore    = game.scoreForPlayer(player);
        int theirScore  = game.scoreForPlayer(game.getPlayers().get((game.getPlayers().indexOf(player)+1)%4));
        int limit       = game.getOptions().getWinningScore().intValue();

        // do we need to be conservative?
        if (ourScore >= theirScore + 50 && ourScore >= limit - 50 &&
                game.getCurrentScore().totalBagsForTeam(player) < 8) {
            // At least 50 points ahead, within 50 of the winning score, and with fewer than 8 team
            // bags, the bid switches to VeryConservative.
            biddingStrategy = SpadesBiddingStrategy.VeryConservative;
        }

        switch (biddingStrategy) {
            case Aggressive:
                adjustment += 0.2;
                break;

            case Conservative:
                adjustment -= 0.1;
                break;

            case VeryConservative:
                adjustment -= 0.2;
                break;

            default:
                break;
        }


        // Noise only lowers the threshold: randomInt(100) × −0.5 / 100. A draw of 40 subtracts 0.2
        // on Easy and 0.1 on Medium.
        if (allowRandomnessInPlay()) {
            if (aiLevel == AiLevel.Easy) {
                double range = -0.5;
                double randomFactor = (((double)CardGameUtils.randomInt(100))*range)/100;

                adjustment += randomFactor;
            } else if (aiLevel == AiLevel.Medium) {
                double range = -0.5;
                double randomFactor = ((((double)CardGameUtils.randomInt(100))*range)/100)*0.5;
                adjustment += randomFactor;
            }
        }

        // If our partner already bid nil, the threshold drops to 20% of the adjustment, which
        // makes a second nil far less likely.
        double nilValThresh = 0.0;

        if (partnerAction != null && partnerAction.getBidAmount() == 0) {
            nilValThresh = adjustment * 0.2;
        } else {
            nilValThresh = adjustment;
        }

        // The whole hand is scored with nothing played. The total grows with trick-taking risk,
        // for example +2 for the spade ace in a 13-card hand, so lower totals lead to a nil bid;
        // with an adjustment of 0.85, nil is bid when the total is under 0.85.
        double nilVal = nilBidValueOfPlayerCards(handCards, hand, new HashSet<Card>());

        if (nilVal < nilValThresh) {
            // bid nil
            return 0;
        }

        double normalVal = valueOfPlayerCards(handCards, hand, new HashSet<Card>());

        // The multiplier falls to 0.8 when the partner bid nil, the partner bid more than 3, or
        // the table total plus our estimate exceeds 12. It falls to 0.9 when we hold 5 or more
        // tricks and the partner bid more than 1.
        double nilProbThresh = 1.0;
        if ((partnerAction != null && partnerAction.getBidAmount() == 0) || (partnerAction != null && partnerAction.getBidAmount() > 3) ||
                totalBids + normalVal > 12) {
            nilProbThresh = 0.8;
        } else if (normalVal >= 5 && partnerAction != null && partnerAction.getBidAmount() > 1) {
            nilProbThresh = 0.9;
        }

        // With an opponent on nil, weak hands bid higher: ×1.2 at 3 tricks or fewer, ×1.1 at 5 or
        // fewer.
        if (hasPotentialNilBid) {
            if (normalVal <= 3) {
                nilProbThresh *= 1.2;
            } else if (normalVal <= 5) {
                nilProbThresh *= 1.1;
            }
        }

        switch (biddingStrategy) {
            case Aggressive:
                nilProbThresh *= 1.1;
                break;

            case Conservative:
                nilProbThresh *= 0.9;
                break;

            case VeryConservative:
                nilProbThresh *= 0.8;
                break;

            default:
                break;
        }

        // Noise in both directions: (randomInt(100)/100 − 0.5) × 0.2. A draw of 75 adds 0.05 on
        // Easy and 0.025 on Medium.
        if (allowRandomnessInPlay()) {
            double range = 0.2;

            if (aiLevel == AiLevel.Easy) {
                double randomFactor = ((((double)CardGameUtils.randomInt(100))/100) + -0.5)*range;

                nilProbThresh += randomFactor;
            } else if (aiLevel == AiLevel.Medium) {
                double randomFactor = ((((double)CardGameUtils.randomInt(100))/100) + -0.5)*range*0.5;

                nilProbThresh += randomFactor;
            }
        }

        // Adds 0.5 to the estimate before scaling; for example, a multiplier of 1.0 and an
        // estimate of 4.6 give 5.1, which floors to 5.
        double result = nilProbThresh * (normalVal + 0.5);

        // A result above 7 is cut by 10%, so 8.0 becomes 7.2.
        if (result > 7.0) {
            result *= 0.9;
        }

        // When three bids are already in, a table that would total 9 or less gets half a trick
        // more; for example, 6 bid plus 3.6 gives 9, so the result becomes 4.1 and floors to 4.
        if (hand.getBidActions().size() == 3) {
            double estimatedTotal = totalBids + Math.floor(result);

            if (estimatedTotal <= 9.0) {
                result += 0.5;
            }
        }

        // With the partner at 5, the cap is 7, so a result of 9.3 bids 7; a result below 1 still
        // bids 1.
        final int minBid = 1;
        final int maxBidOverall = 12;
        int maxBidRemaining = maxBidOverall - (partnerAction != null ? partnerAction.getBidAmount() : 0);

        return Math.max(minBid,   // no less than min bid
                (int)Math.min(Math.max(minBid, maxBidRemaining), // no more than max bid remaining
                                Math.max(minBid, Math.floor(result))));
    }

    /**
     * Randomness is on unless the DEBUG property is set and ForceNonRandomAI is true.
     */
    private boolean allowRandomnessInPlay() {
        boolean allowRandomness = true;

        if (System.getProperty("DEBUG") != null) {
            allowRandomness = !CardGameDebugConstants.ForceNonRandomAI;
        }

        return allowRandomness;
    }

    /**
     * Adds up a per-card risk value built from hypergeometric chances over the cards we cannot
     * see. With a full 13-card hand, the spade ace, king and queen add 2.0, 1.0 and 0.2 on top.
     */
    private double nilBidValueOfPlayerCards(final List<Card> cards, SpadesHand hand, Set<Card> junkCards)
    {
        final int[] cardsWithSuit = new int[4];

        // Cards each seat still holds, using integer division; for example, 8 cards played gives
        // 11.
        final int numUnplayedPerHand = (52 - junkCards.size())/4;

        for (Card c : cards) {
            cardsWithSuit[c.getSuit().intValue()] += 1;
        }

        // Spades that are neither in our hand nor played.
        int numOutstandingTrump = 0;
        for (Rank rank : Rank.values()) {
            Card trumpCard = new Card(Suit.Spades, rank);

            if (!cards.contains(trumpCard) && !junkCards.contains(trumpCard)) {
                numOutstandingTrump += 1;
            }
        }

        final int numOutstandingTrumpFinal = numOutstandingTrump;

        // estimates how safely the card can be kept from taking a trick
        EvalFunc nilBidValue = new EvalFunc() {
            @Override
            public double run(Card card, int numWinsInUnseenHands, int numUnseenHands, int numWinsInUnplayedOfSuit, int numUnplayedOfSuit) {
                // numUnseenHands counts every unplayed card except this one, so adding 1 and
                // subtracting the hand size leaves the other seats' cards: 51 + 1 − 13 = 39 before
                // any play. The suit count is adjusted the same way.
                int numLosingInUnplayedOfSuit = numUnplayedOfSuit - numWinsInUnplayedOfSuit;
                int numUnseenExcludingOurs = numUnseenHands + 1 - cards.size();
                int numUnplayedOfSuitExcludingOurs = numUnplayedOfSuit + 1 - cardsWithSuit[card.getSuit().intValue()];

                int numOurLowerOfSuit = 0;
                int numOurHigherOfSuit = 0;
                for (Card c : cards) {
                    if (c.equals(card) || c.getSuit() != card.getSuit()) {
                        continue;
                    }

                    if (SpadesUtils.cardBeatsCard(c, card)) {
                        numOurHigherOfSuit++;
                    } else {
                        numOurLowerOfSuit++;
                    }
                }

                // Cards this card beats, or is beaten by, within its suit, with our own cards
                // removed from the counts.
                int numOthersLowerOfSuit = numWinsInUnplayedOfSuit - numOurLowerOfSuit;
                int numOthersHigherOfSuit = numLosingInUnplayedOfSuit - numOurHigherOfSuit;
                double cardValue = 0.0;

                if (card.getSuit() != Suit.Spades) {
                    // One minus the chance that a hand of numUnplayedPerHand cards, drawn from the
                    // unseen cards, holds none of the outstanding spades.
                    double chanceNoSpades = 1.0 - SpadesUtils.combinations(numUnseenExcludingOurs - numOutstandingTrumpFinal, numUnplayedPerHand) /
                            SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);

                    double chanceLeadSuitExceed = 0.0;
                    // The chance a hand holds more of the others' lower cards of this suit than we
                    // hold below this card.
                    for (int i = numOurLowerOfSuit + 1; i <= Math.min(numOthersLowerOfSuit, numUnplayedPerHand); i++) {
                        chanceLeadSuitExceed += SpadesUtils.combinations(numOthersLowerOfSuit, i) * SpadesUtils.combinations(numUnseenExcludingOurs - numOthersLowerOfSuit, numUnplayedPerHand - i) /
                                SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);
                    }

                    double chanceLeadSpadeExceed = 0.0;
                    // The chance a hand holds at least one of the others' higher cards of this
                    // suit.
                    for (int i = 1; i <= Math.min(numOthersHigherOfSuit, numUnplayedPerHand); i++) {
                        chanceLeadSpadeExceed += SpadesUtils.combinations(numOthersHigherOfSuit, i) * SpadesUtils.combinations(numUnseenExcludingOurs - numOthersHigherOfSuit, numUnplayedPerHand - i) /
                                SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);
                    }

                    // The squared lower-card chance, times one minus 0.8 × (the higher-card chance
                    // plus the spade chance times the chance of a hand void in this suit).
                    cardValue = chanceLeadSuitExceed * chanceLeadSuitExceed * (1.0 - (chanceLeadSpadeExceed + chanceNoSpades * SpadesUtils.combinations(numUnseenExcludingOurs - numUnplayedOfSuitExcludingOurs, numUnplayedPerHand) / SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand)) * 0.8);
                } else {
                    // For a spade, two hypergeometric sums are combined as 1 − (1 − a)(1 − b). The
                    // value is that combined chance squared, times one minus 0.8 × the chance a
                    // hand holds at least max(1, our lower spades) higher spades.
                    double chanceLeadSuitExceed = 0.0;
                    for (int i = 0; i < Math.min(Math.min(numOurLowerOfSuit - 1, numUnplayedPerHand), numOthersHigherOfSuit); i++) {
                        chanceLeadSuitExceed += SpadesUtils.combinations(numOthersHigherOfSuit, i) * SpadesUtils.combinations(numUnseenExcludingOurs - numOthersHigherOfSuit, numUnplayedPerHand - i) /
                                SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);
                    }

                    double chanceLeadSpadeExceed = 0.0;
                    for (int i = numOurHigherOfSuit + 1; i < Math.min(numOthersLowerOfSuit, numUnplayedPerHand); i++) {
                        chanceLeadSpadeExceed += SpadesUtils.combinations(numOthersLowerOfSuit, i) * SpadesUtils.combinations(numUnseenExcludingOurs - numOthersLowerOfSuit, numUnplayedPerHand - i) /
                                SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);
                    }

                    double chanceSpadeExceed = 1.0 - (1.0 - chanceLeadSuitExceed)*(1.0 - chanceLeadSpadeExceed);

                    chanceLeadSuitExceed = 0.0;

                    for (int i = Math.max(1, numOurLowerOfSuit); i <= Math.min(numOthersHigherOfSuit, numUnplayedPerHand); i++) {
                        chanceLeadSuitExceed += SpadesUtils.combinations(numOthersHigherOfSuit, i) * SpadesUtils.combinations(numUnseenExcludingOurs - numOthersHigherOfSuit, numUnplayedPerHand - i) /
                                SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);
                    }

                    cardValue = chanceSpadeExceed * chanceSpadeExceed * (1.0 - chanceLeadSuitExceed * 0.8);
                }

                logger.trace("Card {} nilval {}", card, cardValue);

                return cardValue;
            }
        };

        double totalValue = 0.0;

        for (Card card : cards) {
            totalValue += valueOfCard(card, hand, junkCards, nilBidValue);

            // This bonus applies only to a full 13-card hand, which in practice means bidding.
            if (cards.size() == 13 && card.getSuit() == Suit.Spades && card.getRank().intValue() >= Rank.Queen.intValue()) {
                totalValue += card.getRank() == Rank.Ace ? 2.0 : card.getRank() == Rank.King ? 1.0 : 0.2;
            }
        }

        return totalValue;
    }

    /**
     * Bidding form: no cheap discard suit, no tax and no protection of cheap cards.
     */
    private double valueOfPlayerCards(List<Card> cards, SpadesHand hand, Set<Card> junkCards)
    {
        return valueOfPlayerCards(cards, hand, junkCards, Suit.None, 0, false);
    }

    /**
     * Estimated tricks: the sum of per-card values, plus 0.9 × the best spade trick total found
     * over backup depths 0 to 2, counting both spades guarded by higher ones and ruffs in short
     * suits.
     */
    private double valueOfPlayerCards(final List<Card> cards, final SpadesHand hand, final Set<Card> junkCards, final Suit cheapDiscardSuit, final int taxCheapDiscardSuit, final boolean protectThird)
    {
        int[] cardsWithSuit = new int[]{0, 0, 0, 0};

        // Cards each seat still holds, using integer division.
        final int numUnplayedPerHand = (52 - junkCards.size())/4;

        // Sorted so that a spade's position tells how many of our spades sort after it.
        List<Card> spades = CollectionUtil.filterList(cards, new Predicate<Card>() {
            @Override
            public boolean apply(Card param) {
                return param.getSuit() == Suit.Spades;
            }
        });

        Collections.sort(spades, SpadesUtils.spadesCardComparator());

        for (Card c : cards) {
            cardsWithSuit[c.getSuit().intValue()] += 1;
        }

        int numOutstandingTrump = 0;
        for (Rank rank : Rank.values()) {
            Card trumpCard = new Card(Suit.Spades, rank);

            if (!cards.contains(trumpCard) && !junkCards.contains(trumpCard)) {
                numOutstandingTrump += 1;
            }
        }

        final int numOutstandingTrumpFinal = numOutstandingTrump;

        // Only for a full hand: min(1, 6 × our spades / unplayed spades). Two spades out of 13
        // gives 12/13 ≈ 0.92; three or more gives 1.
        double chanceOpponentCutsTrump = 1.0;
        int totalUnseenTrump = cardsWithSuit[Suit.Spades.intValue()] + numOutstandingTrump;

        if (totalUnseenTrump != 0 && cards.size() >= 13) {
            chanceOpponentCutsTrump = Math.min(1.0, (6.0 * cardsWithSuit[Suit.Spades.intValue()])/totalUnseenTrump);
        }

        final double fewTrumpPenaltyMultiplier = chanceOpponentCutsTrump;

        // Counts our spades that have 0, 1 or 2 higher spades elsewhere. It is filled as a side
        // effect of spadesValue, so the card loop must run before the backup loop reads it.
        final int[] l2SpadeBackup = new int[]{0, 0, 0};
        EvalFunc spadesValue = new EvalFunc() {
            @Override
            public double run(Card card, int numWinsInUnseenHands, int numUnseenHands, int numWinsInUnplayedOfSuit, int numUnplayedOfSuit) {
                double cardValue = 0.0;

                // Unplayed cards of this suit that beat this card, our own included.
                int numLosingUnplayedOfSuitForCard      = numUnplayedOfSuit - numWinsInUnplayedOfSuit;
                int numUnseenExcludingOurs              = numUnseenHands + 1 - cards.size();
                int numUnplayedOfSuitExcludingOurs      = numUnplayedOfSuit + 1 - cardsWithSuit[card.getSuit().intValue()];

                if (card.getSuit() != Suit.Spades) {

                    // Seats still to play this trick will each spend a card of the lead suit, so
                    // the count is reduced by that many; for example, 6 becomes 4 with a tax of 2.
                    if (card.getSuit() == cheapDiscardSuit) {
                        numUnplayedOfSuitExcludingOurs = Math.max(0, numUnplayedOfSuitExcludingOurs - taxCheapDiscardSuit);
                    }

                    // Floored at 0.1, so the value never comes out as a sure trick.
                    double chanceNoTrumpsFromOthers = Math.max(.1, 1.0 - (SpadesUtils.combinations(numUnseenExcludingOurs - numOutstandingTrumpFinal, numUnplayedPerHand) /
                         SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand)));

                    double chanceOthersFailForCard = 0.0;

                    // Sums the hypergeometric chance that a hand holds exactly i cards of the
                    // suit, for i up to the number of higher cards, bounded by the hand size.
                    for (int i = 0; i < Math.min(numLosingUnplayedOfSuitForCard + 1, numUnplayedPerHand); i++) {
                        chanceOthersFailForCard += SpadesUtils.combinations(numUnplayedOfSuitExcludingOurs, i) *
                                SpadesUtils.combinations(numUnseenExcludingOurs - numUnplayedOfSuitExcludingOurs, numUnplayedPerHand - i) /
                                SpadesUtils.combinations(numUnseenExcludingOurs, numUnplayedPerHand);
                    }

                    double basisValue = 1.0 - (Math.min(1.0, chanceOthersFailForCard) * chanceNoTrumpsFromOthers);
                    cardValue = basisValue*basisValue;

                    // Holding no more of the suit than there are higher unplayed cards cuts the
                    // value: ×1/6 when the counts are equal, for example a lone king with the ace
                    // out, and ×0.05 when there are more higher cards.
                    if (numLosingUnplayedOfSuitForCard >= cardsWithSuit[card.getSuit().intValue()]) {
                        if (numLosingUnplayedOfSuitForCard == cardsWithSuit[card.getSuit().intValue()]) {
                            cardValue *= 0.16666666666666666;
                        } else {
                            cardValue *= 0.05;
                        }
                    }

                    //Penalize the individual cards if both opponents are more likely to have trump
                    cardValue *= fewTrumpPenaltyMultiplier;
                } else {
                    // Higher unplayed spades minus our spades that sort after this one. For
                    // example, holding K and Q with the A out, the Q counts 2 − 1 = 1.
                    int losingSpades = numLosingUnplayedOfSuitForCard - (spades.size() - spades.indexOf(card) - 1);

                    if (losingSpades < 3) {
                        l2SpadeBackup[losingSpades]++;
                    }

                    // Each spade adds only 0.05 to 0.1 here; most spade trick credit comes from
                    // spadeTrickVal below.
                    cardValue = (numUnplayedOfSuitExcludingOurs > 0 ? ((double)(numUnplayedOfSuitExcludingOurs - losingSpades)/numUnplayedOfSuitExcludingOurs) : 1.0) * 0.05 + 0.05;
                }

                // Spending a low card costs wins / (max(5, unplayed) × 10); for example, a card
                // that beats 8 of 10 costs 0.08.
                if (protectThird) {
                    // small penalty for spending low cards
                    double divisor = Math.max(5, numUnplayedOfSuit);
                    cardValue -= numWinsInUnplayedOfSuit / (divisor*10.0);
                }

                return cardValue;
            }
        };

        double spadesVal = 0.0;
        for (Card card : cards) {
            spadesVal += valueOfCard(card, hand, junkCards, spadesValue);
        }

        int[] playedCountBySuit = new int[]{0, 0, 0, 0};

        for (Card c : junkCards) {
            playedCountBySuit[c.getSuit().intValue()] += 1;
        }

        double cardNotSureTrickVal = 0.0;
        int spadesInBackup = 0;
        // value of short suits that can be trumped
        for (Suit s : Suit.realSuits()) {
            // Spades held by others divided by 2.5, floored. A void suit adds its unplayed cards ×
            // 0.9/13, which is 0.9 when none are played; a singleton adds max(13 − (played + 4),
            // 0) × 0.7/13.
            if (s == Suit.Spades) {
                spadesInBackup = (int)Math.floor((13 - playedCountBySuit[s.intValue()] - cardsWithSuit[Suit.Spades.intValue()])/2.5);
            } else if (cardsWithSuit[s.intValue()] == 0) {
                int mitigateCardCount = 13 - playedCountBySuit[s.intValue()];

                cardNotSureTrickVal += (double)mitigateCardCount * 0.9/13;
            } else if (cardsWithSuit[s.intValue()] == 1) {
                int mitigateCardCount = Math.max(13 - (playedCountBySuit[s.intValue()] + 4), 0);

                cardNotSureTrickVal += (double)mitigateCardCount * 0.7/13;
            }
        }

        // Ruffing credit is capped at 2.5 tricks.
        cardNotSureTrickVal = Math.min(cardNotSureTrickVal, 2.5);

        double spadeSureTrickVal = 0.0;
        int spadeTrickBackup = 0;
        double spadeTrickVal = 0.0;

        // Depth i credits spades with i higher spades elsewhere at 1.0, 0.9 and 0.8, keeping i
        // spades back as guards, and lets the spare spades ruff. For example, with A, K and two
        // low spades, no voids and nothing played: depth 0 gives 2 sure tricks plus min(2, 4 − 3)
        // = 1, a total of 3, and the function adds 0.9 × 3 = 2.7.
        for (int i = 0; i < 3; i++) {
            int backup = Math.min(l2SpadeBackup[i], cardsWithSuit[Suit.Spades.intValue()] - spadeTrickBackup - i);

            spadeTrickBackup += backup;

            spadeSureTrickVal += backup * (1.0 - i*0.1);

            int excessSpades = cardsWithSuit[Suit.Spades.intValue()] - spadeTrickBackup - i;

            double notSureVal = Math.min(cardNotSureTrickVal, excessSpades);

            // discount if spades are already open
            if (hand.isSpadesOpen()) {
                double factor = 0.5;

                notSureVal = Math.min(cardNotSureTrickVal, factor*excessSpades);
            }

            double trickVal = spadeSureTrickVal + Math.max(notSureVal, Math.min(excessSpades, cardsWithSuit[Suit.Spades.intValue()] - spadesInBackup));

            spadeTrickVal = Math.max(spadeTrickVal, trickVal);
        }

        return spadesVal + spadeTrickVal * 0.9;
    }

    /**
     * Default scorer, used for the card-value cache. A trump scores (share of unplayed cards it is
     * not beaten by)³; for example, 40 of 50 gives 0.8³ = 0.512. A non-trump scores in-suit
     * wins/12 × (in-suit share)³ × overall share.
     */
    private double valueOfCard(Card card, SpadesHand hand, Set<Card> junkCards)
    {
        return valueOfCard(card, hand, junkCards, new EvalFunc() {
            @Override
            public double run(Card card, int numWinsInUnseenHands, int numUnseenHands, int numWinsInUnplayedOfSuit, int numUnplayedOfSuit) {
                double val = 0.0;
                if (SpadesUtils.isTrumpCard(card)) {
                    val = Math.pow((double)numWinsInUnseenHands/Math.max(numUnseenHands, 1), 3);
                } else {
                    val = (double)numWinsInUnplayedOfSuit / 12 * Math.pow((double)numWinsInUnplayedOfSuit / Math.max(numUnplayedOfSuit, 1), 3) *
                            ((double)numWinsInUnseenHands / Math.max(1, numUnseenHands));
                }

                return val;
            }
        });
    }

    /**
     * Counts over the full deck, leaving out played cards and the card itself; a card counts as a
     * win whenever it does not beat this one. Our own cards are included, so callers subtract the
     * hand size where needed.
     */
    private double valueOfCard(Card card, SpadesHand hand, Set<Card> junkCards, EvalFunc evalFunc)
    {
        int numUnplayedOfSuit = 0;
        int numWinsInUnseenHands = 0;
        int numUnseenHands = 0;
        int numWinsInUnplayedOfSuit = 0;

        for (Card c : SpadesUtils.spadesDeck()) {

            if (!junkCards.contains(c) && !card.equals(c)) {

                boolean cardBeat = SpadesUtils.cardBeatsCard(c, card);

                numUnseenHands += 1;

                if (!cardBeat) {
                    numWinsInUnseenHands += 1;
                }

                if (c.getSuit() == card.getSuit()) {
                    numUnplayedOfSuit += 1;

                    if (!cardBeat) {
                        numWinsInUnplayedOfSuit += 1;
                    }
                }
            }
        }

        return evalFunc.run(card, numWinsInUnseenHands, numUnseenHands, numWinsInUnplayedOfSuit, numUnplayedOfSuit);
    }

    public AiLevel getAiLevel() {
        return aiLevel;
    }

    public void setAiLevel(AiLevel aiLevel) {
        this.aiLevel = aiLevel;
    }

    public boolean isHumanPartner() {
        return humanPartner;
    }

    public void setHumanPartner(boolean humanPartner) {
        this.humanPartner = humanPartner;
    }

    /**
     * Sets the strategy that getBiddingStrategy returns when the partner is human.
     */
    public void setSpadesAIEngineHumanPartnerStrategy(SpadesBiddingStrategy spadesAIEngineHumanPartnerStrategy) {
        this.spadesAIEngineHumanPartnerStrategy = spadesAIEngineHumanPartnerStrategy;
    }
}
