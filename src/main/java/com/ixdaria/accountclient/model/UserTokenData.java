/*
 * Immutable token counts, either built from a server answer or given directly, with a label for
 * display.
 */
package com.ixdaria.accountclient.model;

import java.util.Map;

/**
 * The current user's multiplayer tokens as the server counts them: {availableTokens, unlimitedTokens}.
 */
public class UserTokenData {
    private final int availableTokens;
    private final boolean unlimitedTokens;

    public UserTokenData(int availableTokens, boolean unlimitedTokens) {
        this.availableTokens = availableTokens;
        this.unlimitedTokens = unlimitedTokens;
    }

    public UserTokenData(Map<String, Object> json) {
        // Only an exact Boolean true sets unlimitedTokens, so a missing key or any other value
        // gives false; availableTokens must be a number.
        this(((Number) json.get("availableTokens")).intValue(), Boolean.TRUE.equals(json.get("unlimitedTokens")));
    }

    public int getAvailableTokens() {
        return availableTokens;
    }

    public boolean isUnlimitedTokens() {
        return unlimitedTokens;
    }

    public String getUserReadableTokenText() {
        if (unlimitedTokens) {
            return "Unlimited Tokens";
        }
        // Unlimited wins over any count; otherwise 1 gives "1 Token", while 0 gives "0 Tokens" and
        // 5 gives "5 Tokens".
        return availableTokens == 1 ? "1 Token" : String.format("%d Tokens", availableTokens);
    }
}
