/*
 * Fetches the current user's token counts and reports store purchases to the server through
 * accountService.requestForUser, keeping the last counts the server sent. Every successful answer,
 * whether from a fetch or a purchase, goes through updateTokenData. That method replaces the
 * cached counts, marks them loaded and posts the notification, all before the caller's handler
 * runs. Both collaborators arrive by injection through the setters and must be set before any
 * request.
 */
package com.ixdaria.accountclient;

import com.ixdaria.accountclient.model.UserTokenData;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;
import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * The current user's multiplayer tokens (a game at a table costs one). Posts
 * "TokenDataDidUpdateNotification" whenever fresh counts arrive. Registered as "TokenService".
 */
public class TokenService {

    public interface RequestTokenDataCompletionHandler {
        void onCompleted(boolean success, UserTokenData tokenData);
    }

    private AccountService accountService;
    private NotificationCenter notificationCenter;
    /**
     * Until the first successful answer this placeholder reads as zero tokens, not unlimited;
     * tokensLoaded tells it apart from a real count of zero.
     */
    private UserTokenData serverTokenData = new UserTokenData(0, false);
    private boolean tokensLoaded;

    public TokenService() {
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.registerObject(this, "TokenService");
    }

    /**
     * The handler may be null here, unlike in the purchase methods; on failure it still receives
     * the previous counts, with false.
     */
    public void requestTokenData(final RequestTokenDataCompletionHandler handler) {
        accountService.requestForUser("getTokens", new HashMap<>(), json -> {
            if (json != null) {
                updateTokenData(json);
            }
            if (handler != null) {
                handler.onCompleted(json != null, serverTokenData);
            }
        });
    }

    /**
     * Hands a store purchase of tokens to the server, which checks it with the store before
     * adding the tokens.
     */
    public void completeTokenPurchase(Purchase purchase, final SuccessCompletionHandler handler) {
        Map<String, String> parameters = new HashMap<>();
        // Only the purchase's first product id is sent.
        parameters.put("productId", purchase.getSkus().get(0));
        parameters.put("purchaseToken", purchase.getPurchaseToken());
        completeTokenPurchase(parameters, handler);
    }

    /**
     * The same for a purchase made through the token store's purchases library.
     */
    public void completeTransaction(StoreTransaction transaction, StoreProduct product, final SuccessCompletionHandler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("productId", product.getId());
        parameters.put("purchaseToken", transaction.getPurchaseToken());
        completeTokenPurchase(parameters, handler);
    }

    /**
     * Both public purchase paths build the same two parameters and end here; a non-null answer is
     * read as the new token counts.
     */
    private void completeTokenPurchase(Map<String, String> parameters, final SuccessCompletionHandler handler) {
        accountService.requestForUser("completeTokenPurchase", parameters, json -> {
            if (json != null) {
                updateTokenData(json);
            }
            handler.onCompleted(json != null);
        });
    }

    private void updateTokenData(Map<String, Object> json) {
        // The answer must hold availableTokens as a number, since the UserTokenData map
        // constructor reads it.
        serverTokenData = new UserTokenData(json);
        tokensLoaded = true;
        // Posted after the fields change, so an observer that calls getServerTokenData or
        // isTokensLoaded sees the new state.
        notificationCenter.postNotification("TokenDataDidUpdateNotification", this, null);
    }

    public UserTokenData getServerTokenData() {
        return serverTokenData;
    }

    public boolean isTokensLoaded() {
        return tokensLoaded;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
