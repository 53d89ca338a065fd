/*
 * Fetches the current user's friend list into a cache and asks the server to remove a friend. Both
 * calls go through accountService.requestForUser, whose answer is a map, or null when the request
 * failed. The accountService field is filled through setAccountService by injection, so it must be
 * set before either method runs.
 */
package com.ixdaria.accountclient;

import com.ixdaria.accountclient.model.FriendInfo;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's friends. Registered as "FriendService".
 */
public class FriendService {

    public interface FriendCompletionHandler {
        void onComplete(boolean success, List<FriendInfo> friendInfos);
    }

    private AccountService accountService;
    private List<FriendInfo> friends = new ArrayList<>();

    public FriendService() {
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.registerObject(this, "FriendService");
    }

    @SuppressWarnings("unchecked")
    public void refreshFriends(final FriendCompletionHandler handler) {
        // A failed request (null json) keeps the old list, and the handler still receives that
        // list, with false.
        accountService.requestForUser("getFriends", new HashMap<>(), json -> {
            if (json != null) {
                List<FriendInfo> friendInfos = new ArrayList<>();
                // Expects a "friends" list of maps in the answer; each map becomes a FriendInfo,
                // kept in the server's order.
                for (Map<String, Object> friend : (List<Map<String, Object>>) json.get("friends")) {
                    friendInfos.add(new FriendInfo(friend));
                }
                // A successful answer replaces the whole cache, so friends missing from the answer
                // are dropped.
                friends = friendInfos;
            }
            handler.onComplete(json != null, friends);
        });
    }

    public void unfriendUser(long friendUserId, final SuccessCompletionHandler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("friendUserId", Long.toString(friendUserId));
        // The cached list is left as it is; only a later successful refreshFriends changes it.
        accountService.requestForUser("unfriend", parameters, json -> handler.onCompleted(json != null));
    }

    /**
     * Returns the cached list itself, which is empty until a refresh succeeds.
     */
    public List<FriendInfo> getFriends() {
        return friends;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }
}
