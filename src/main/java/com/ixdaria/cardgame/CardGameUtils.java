/*
 * Shuffles decks and draws random ints, and switches to fixed debug behavior when the DEBUG system
 * property is set and a CardGameDebugConstants flag allows it. shuffleDeck tries its debug modes
 * in a fixed order and the first match wins. Its first mode takes every swap index from randomInt,
 * so both methods share one fixed value sequence and its cursor.
 */
package com.ixdaria.cardgame;

import com.galroren.util.RandomUtil;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardGameUtils {
    
    // *** ATTRIBUTES
    private static final Logger logger = LoggerFactory.getLogger("CardGameUtils");
    
    /**
     * Filled on first use and kept for the life of the class; valsIndex persists between calls, so
     * each shuffle continues the sequence where the last one stopped.
     */
    private static long[] vals = null;
    private static int valsIndex = 0;
    
    
    // *** METHODS
    public static void shuffleDeck(List<Card> deck) {
        // Fisher-Yates shuffle driven by fixed test random data.
        if ((System.getProperty("DEBUG") != null) && CardGameDebugConstants.UseTestRandomData) {
            // Walks from the last slot down and swaps slot i with a pick from 0..i, so each slot
            // is settled exactly once.
            for (int i = deck.size() - 1; i > 0; i--) {
                int index = randomInt(i + 1);
                
                Card swapCard = deck.get(index);
                deck.set(index, deck.get(i));
                deck.set(i, swapCard);
            }
        
        // Pre-shuffled deck, used to pre-set certain moments.
        } else if ((System.getProperty("DEBUG") != null) && (CardGameDebugConstants.PreShuffledDeck != null)) {
            // Replaces the deck's contents outright, so the result holds exactly the listed cards
            // whatever was passed in.
            deck.clear();
            for (String cardString : CardGameDebugConstants.PreShuffledDeck) {
                deck.add(new Card(cardString));
            }

        // Seeded shuffling
        } else if ((System.getProperty("DEBUG") != null) && CardGameDebugConstants.SeededShuffling) {
            int seed = CardGameDebugConstants.SeededShufflingSeed;

            // A seed of 0 means pick a random seed
            if (seed == 0) {
                seed = RandomUtil.randomInt();
            }

            Collections.shuffle(deck, new Random(seed));
            logger.debug("ASDebugging: seeded shuffle: on, seed={}, deck={}", seed, deck);

        // Normal Shuffling Behavior
        } else {
            logger.debug("ASDebugging: seeded shuffle: off");
            Collections.shuffle(deck);
        }
    }
    
    /**
     * The same seed and starting order always give the same result, and this overload never checks
     * DEBUG.
     */
    public static void shuffleDeck(List<Card> deck, long seed) {
        Collections.shuffle(deck, new Random(seed));
    }
    
    public static int randomInt(int max) {
        if ((System.getProperty("DEBUG") != null) && CardGameDebugConstants.UseTestRandomData) {
            if (vals == null) {
                vals = new long[] { 53168, 83784, 44965, 2431, 60799, 81871, 16815, 14675, 93362, 89155,
                                      69566, 82422, 37250, 77561, 77291, 730, 80893, 14658, 73724, 27422,
                                      33206, 28092, 63105, 30700, 67036, 74740, 15065, 35634, 20489, 68855,
                                      39829, 49210, 43729, 10644, 55828, 15368, 11226, 38063, 59054, 92176,
                                      65962, 92452, 94317, 84978, 40508, 68278, 56820 };
            }
            
            long val = vals[valsIndex];
            valsIndex = (valsIndex + 1) % vals.length;

            // Reduces the stored value into 0..max-1, so 100 with max 52 gives 48; a max of 0
            // throws ArithmeticException.
            return (int) (val % max);
        }
        
        return RandomUtil.randomInt(max);
    }
}
