/*
 * Holds the Spades-specific table settings: the target score and whether blind nil bids are
 * allowed. It layers them on the shared card-game options and carries them through a raw map, the
 * coder, JSON and a display string. The winning score is always stored as its integer value and
 * turned back into a `SpadesWinningScore` when read.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.CardGameOptions;
import com.ixdaria.coding.Coder;
import com.galroren.json.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SpadesGameOptions extends CardGameOptions {

    /**
     * Lists the option keys a client may set; each call builds a fresh set.
     */
    public static Set<String> clientSupportedOptions() {
        Set<String> clientSupportedOptionKeys = new HashSet<>();
        clientSupportedOptionKeys.add("allowBlindNil");
        clientSupportedOptionKeys.add("winningScore");

        return clientSupportedOptionKeys;
    }

    private SpadesWinningScore winningScore;
    private boolean allowBlindNil;

    /**
     * Defaults are a 500-point game with blind nil allowed.
     */
    public SpadesGameOptions() {
        this.winningScore = SpadesWinningScore.Score500;
        this.allowBlindNil = true;
    }

    public SpadesGameOptions(Map<String, Object> rawMap) {
        super(rawMap);

        // Passes 500 and true as the fallback values when the map does not supply these keys.
        this.winningScore = SpadesWinningScore.fromIntValue(intValue(rawMap.get("winningScore"), 500));
        this.allowBlindNil = booleanValue(rawMap.get("allowBlindNil"), true);
    }

    public SpadesWinningScore getWinningScore() {
        return winningScore;
    }

    public void setWinningScore(SpadesWinningScore winningScore) {
        this.winningScore = winningScore;
    }

    public boolean isAllowBlindNil() {
        return allowBlindNil;
    }

    public void setAllowBlindNil(boolean allowBlindNil) {
        this.allowBlindNil = allowBlindNil;
    }

    public void initializeWithCoder(Coder coder) {
        super.initializeWithCoder(coder);

        // The winning score travels as an int and is mapped back to the enum, matching
        // `encodeWithCoder`.
        this.winningScore = SpadesWinningScore.fromIntValue(coder.decodeInt("winningScore"));
        this.allowBlindNil = coder.decodeBoolean("allowBlindNil");
    }

    public void encodeWithCoder(Coder coder) {
        super.encodeWithCoder(coder);

        coder.encodeInt("winningScore", this.winningScore.intValue());
        coder.encodeBoolean("allowBlindNil", this.allowBlindNil);
    }

    @Override
    public JsonObject toJson() {
        JsonObject o = super.toJson();
        o.put("winningScore", this.winningScore.intValue());
        o.put("allowBlindNil", this.allowBlindNil);

        return o;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Produces text such as "500 Points, Blind Nil".
        b.append(this.winningScore.intValue()).append(" Points");

        if (this.allowBlindNil) {
            b.append(", Blind Nil");

        } else {
            b.append(", No Blind Nil");
        }

        return b.toString();
    }
}
