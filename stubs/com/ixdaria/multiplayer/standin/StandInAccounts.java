// Stand-in for the account service (not rebuilt): accounts made from a sign-in token, their
// login tokens, ratings, avatars, friends, multiplayer tokens and abuse reports, kept in memory.
package com.ixdaria.multiplayer.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInAccounts {

    public static class Account {
        public final long userId;
        public final String signInKey;
        public String displayName;
        public String authToken;
        public String authenticator;
        public int rating = 1200;
        public int tokens = StartingTokens;
        public boolean unlimitedTokens;
        public String avatarName;
        /** The user's achievements as the app sends them (JSON text), or null. */
        public String achievements;
        public final Set<Long> friends = new LinkedHashSet<>();

        Account(long userId, String authenticator, String signInKey) {
            this.userId = userId;
            this.authenticator = authenticator;
            this.signInKey = signInKey;
            this.displayName = "Player " + userId;
            this.authToken = UUID.randomUUID().toString();
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new HashMap<>();
            json.put("success", true);
            json.put("userId", userId);
            json.put("displayName", displayName);
            json.put("authToken", authToken);
            json.put("rating", rating);
            json.put("authenticators", List.of(authenticator));
            return json;
        }
    }

    public static final int StartingTokens = 10;

    private final Map<Long, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsBySignIn = new HashMap<>();
    private final List<Map<String, String>> abuseReports = new ArrayList<>();
    private long nextUserId = 1;

    /**
     * The account a sign-in token stands for, made on first sight.
     */
    public synchronized Account signIn(String authenticator, String signInToken, boolean[] created) {
        String key = authenticator + ":" + signInToken;
        Account account = accountsBySignIn.get(key);
        created[0] = account == null;
        if (account == null) {
            account = new Account(nextUserId++, authenticator, key);
            accountsById.put(account.userId, account);
            accountsBySignIn.put(key, account);
        }
        return account;
    }

    /**
     * The account whose id and login token these are, or null.
     */
    public synchronized Account authenticate(long userId, String authToken) {
        Account account = accountsById.get(userId);
        return account != null && account.authToken.equals(authToken) ? account : null;
    }

    public synchronized Account get(long userId) {
        return accountsById.get(userId);
    }

    public synchronized void delete(Account account) {
        accountsById.remove(account.userId);
        accountsBySignIn.remove(account.signInKey);
        for (Account other : accountsById.values()) {
            other.friends.remove(account.userId);
        }
    }

    public synchronized void makeFriends(Account a, Account b) {
        a.friends.add(b.userId);
        b.friends.add(a.userId);
    }

    public synchronized void unfriend(Account a, long otherId) {
        a.friends.remove(otherId);
        Account other = accountsById.get(otherId);
        if (other != null) {
            other.friends.remove(a.userId);
        }
    }

    public synchronized void addAbuseReport(Map<String, String> report) {
        abuseReports.add(report);
    }

    public synchronized List<Map<String, String>> getAbuseReports() {
        return new ArrayList<>(abuseReports);
    }
}
