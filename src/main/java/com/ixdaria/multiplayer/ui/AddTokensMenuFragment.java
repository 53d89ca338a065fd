/*
 * Menu screen that shows the user's token balance and a list of token packs for sale, and sends
 * each purchase on to the token service. On every resume it shows the cached balance, asks the
 * token service for fresh data, and fetches store products for the SKU list held in app config.
 * Balance changes arrive through the request callback and the token-update notification, and both
 * end in updateTokens. updateTokens uses tokensLoaded and loadedTokenCount to flash the count only
 * when it changes after the first display. Collaborators are requested from DependencyInjector in
 * the constructor, and the observer registration that follows needs notificationCenter to be set
 * by then.
 */
package com.ixdaria.multiplayer.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaria.accountclient.TokenService;
import com.ixdaria.accountclient.model.UserTokenData;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.subscription.SubscriptionManager;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.exception.ExceptionHandler;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.ProductType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.PurchaseState;
import com.revenuecat.purchases.models.PurchaseType;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AddTokensMenuFragment extends MultiplayerMenuFragment {
    NotificationCenter notificationCenter;
    TokenService tokenService;
    AppConfig appConfig;
    ExceptionHandler exceptionHandler;
    private MultiplayerUiDelegate<?> multiplayerUIDelegate;

    /**
     * tokensLoaded becomes true after the first balance shown since the last resume, and
     * loadedTokenCount holds that shown count. Together they let updateTokens tell a real change
     * from the first display.
     */
    boolean tokensLoaded;
    int loadedTokenCount;

    public AddTokensMenuFragment() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "TokenService", "tokenService");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");

        // The observer is bound by method name, so tokenCountDidUpdate must keep that exact name
        // and its public Notification parameter.
        notificationCenter.addObserver(this, "tokenCountDidUpdate", "TokenDataDidUpdateNotification");

        tokensLoaded = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.add_tokens_fragment;
    }

    @Override
    public String getTitle() {
        return "Tokens";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting both fields on each resume means the first balance shown afterwards never
        // animates, even if it differs from what was shown before the pause.
        loadedTokenCount = -1;
        tokensLoaded = false;

        // Showing cached data at once fills the screen while the request runs. This call also sets
        // tokensLoaded, so if the server then returns a different count the change flashes; for
        // example, cached 5 and server 7 animates.
        if (tokenService.isTokensLoaded()) {
            updateTokens(tokenService.getServerTokenData());
        }

        tokenService.requestTokenData(new TokenService.RequestTokenDataCompletionHandler() {
            @Override
            public void onCompleted(boolean success, UserTokenData tokenData) {
                if (success) {
                    updateTokens(tokenData);
                }
                else {
                    // A failed request is only recorded in analytics, and the screen keeps
                    // whatever balance it already shows.
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("ErrorId", "2308tyhsdufgd");
                    analytics.trackEvent("Error", properties);
                }
            }
        });

        // The config value is cast unchecked to a list of SKU strings, and its order also sets the
        // order of the store rows.
        final List<String> tokenSkus = (List<String>) appConfig.getObject("TokenAndroidProductIds");
        if (tokenSkus != null && tokenSkus.size() > 0) {
            Purchases.getSharedInstance().getNonSubscriptionSkus(tokenSkus, new GetStoreProductsCallback() {
                @Override
                public void onReceived(final List<StoreProduct> storeProducts) {
                    // Sort the products based on the order they appear in the AppConfig list.
                    final List<StoreProduct> sortedProducts = new ArrayList<>(storeProducts);
                    // Products come back in no guaranteed order, so they are sorted by each SKU's
                    // index in the config list.
                    Collections.sort(sortedProducts, new Comparator<StoreProduct>() {
                        @Override
                        public int compare(StoreProduct lhs, StoreProduct rhs) {
                            // With config [a, b, c] and products returned as c then a, the indexes
                            // 2 and 0 sort them to a then c. A SKU missing from the list gets
                            // index -1 and sorts first.
                            return Integer.compare(tokenSkus.indexOf(lhs.getSku()), tokenSkus.indexOf(rhs.getSku()));
                        }
                    });

                    showTokenStore(sortedProducts);
                }

                @Override
                public void onError(PurchasesError error) {
                    tokenStoreUnavailable("Sorry, the Token Store couldn't be loaded.", error);
                }
            });
        }
        else {
            // With no SKUs configured, the user gets this alert and the store container is left as
            // it is.
            new AlertDialog.Builder(getActivity())
                    .setTitle("No Tokens for Sale")
                    .setMessage("There are currently no tokens for sale. Sorry!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    protected void tokenStoreUnavailable(String message, PurchasesError error) {
        // Only the error is recorded, and the message argument is not shown.
        trackError(error, "storeUnavailable");

        // The callback can arrive after the view is destroyed, so the container is hidden only
        // while a view exists.
        if (getView() != null) {
            // Hide the token store
            ViewGroup tokenStoreContainer = (ViewGroup)getView().findViewById(R.id.tokenStoreContainer);
            tokenStoreContainer.setVisibility(View.GONE);
        }
    }

    protected void trackError(PurchasesError error, String type) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", "AddTokensMenuFragment");
        properties.put("Type", type);

        // ErrorCode is added only when the error carries a code, so the event may lack that
        // property.
        if (error.getCode() != null) {
            properties.put("ErrorCode", error.getCode().name());
        }

        analytics.trackEvent("AddTokensMenuFragment/StoreError", properties);
    }

    protected void showTokenStore(final List<StoreProduct> storeProducts) {
        // Both checks are needed because the products callback can land after the fragment has
        // detached.
        if (getView() != null && getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup container = (ViewGroup)getView().findViewById(R.id.tokenStoreContainer);
            // Clearing the container first keeps a later resume from adding a second copy of every
            // row.
            container.removeAllViews();

            for (int n = 0; n < storeProducts.size(); n++) {
                final StoreProduct product = storeProducts.get(n);

                View itemView = inflater.inflate(R.layout.token_store_item, container, false);

                TextView textItemNameView = (TextView)itemView.findViewById(R.id.textItemName);
                TextView textItemDescView = (TextView)itemView.findViewById(R.id.textItemDesc);
                GameButton buyButton = (GameButton)itemView.findViewById(R.id.buttonPurchaseItem);

                // Rows alternate between two dark greys, 34 for even indexes and 51 for odd ones,
                // giving a striped list.
                int shade = (n % 2 == 0) ? 34 : 51;
                itemView.setBackgroundColor(Color.rgb(shade, shade, shade));

                textItemNameView.setText(SubscriptionManager.getTitleWithoutAppName(product));
                textItemDescView.setText(product.getDescription());
                buyButton.setText(product.getPrice().getFormatted());

                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each button's listener captures its own product, so a tap buys exactly
                        // that row's item.
                        Purchases.getSharedInstance().purchaseProduct(getActivity(), product, new PurchaseCallback() {
                            @Override
                            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo purchaserInfo) {
                                // A finished purchase goes straight to the token service so the
                                // server can credit it.
                                completeTransaction(storeTransaction);

                                purchaserInfo.getNonSubscriptionTransactions();
                            }

                            @Override
                            public void onError(PurchasesError error, boolean userCancelled) {
                                trackError(error, "purchaseFailed");

                                // PaymentPendingError is reported through onError, not
                                // onCompleted. This branch builds a local StoreTransaction for the
                                // product, with a random id ending in ".pending", the current time
                                // and PURCHASED state, and submits it like a completed purchase.
                                if (error.getCode().equals(PurchasesErrorCode.PaymentPendingError)) {
                                    // A pending payment arrives as an error; submit it as a pending transaction.

                                    StoreTransaction transaction = new StoreTransaction(
                                            UUID.randomUUID().toString() + ".pending",
                                            Collections.singletonList(product.getId()),
                                            ProductType.INAPP,
                                            System.currentTimeMillis(),
                                            UUID.randomUUID().toString(),
                                            PurchaseState.PURCHASED,
                                            false,
                                            null,
                                            new JSONObject(),
                                            null,
                                            null,
                                            PurchaseType.GOOGLE_PURCHASE,
                                            null,
                                            null,
                                            null
                                    );

                                    completeTransaction(transaction);
                                }
                            }

                            // This method is shared by the success and pending paths. On failure
                            // it shows an alert and logs two analytics records, reporting the
                            // transaction's first SKU.
                            private void completeTransaction(final StoreTransaction transaction) {
                                tokenService.completeTransaction(transaction, product, new SuccessCompletionHandler() {
                                    @Override
                                    public void onCompleted(boolean success) {
                                        if (!success) {
                                            multiplayerUIDelegate.displayAlert(null, "Sorry, there was an error sending your purchase to the server, but it's safely stored on your device and will be re-sent when possible.");
                                            analytics.trackError("AddTokens/FailedToSubmitPurchase/dbdkw988f");

                                            Map<String, Object> properties = new HashMap<>();
                                            properties.put("Source", "AddTokens");
                                            properties.put("Type", "FailedToSubmitPurchase");
                                            properties.put("ErrorId", "dbdkw988f");
                                            properties.put("sku", transaction.getSkus().get(0));

                                            analytics.trackEvent("Error", properties);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                container.addView(itemView);
            }

            // Making the container visible undoes the GONE set by tokenStoreUnavailable on an
            // earlier failed load.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The notification payload is ignored, and the token service's current server data is read
     * instead.
     */
    public void tokenCountDidUpdate(Notification notification) {
        updateTokens(tokenService.getServerTokenData());
    }

    protected void updateTokens(UserTokenData tokenData) {
        if (getView() != null) {
            TextView textStartTokenCount = (TextView)getView().findViewById(R.id.textStartTokenCount);
            final TextView textTokenCount = (TextView)getView().findViewById(R.id.textTokenCount);
            TextView textEndTokenCount = (TextView)getView().findViewById(R.id.textEndTokenCount);

            // The wording depends on the count: 1 gives "You only have 1 token.", 0 gives the
            // out-of-tokens prompt with the number blanked, 2 gives "You only have 2 tokens.", and
            // 3 or more gives "You have N tokens."
            int tokenCount = tokenData.getAvailableTokens();

            if (tokenCount == 1) {
                textStartTokenCount.setText("You only have ");
                textTokenCount.setText(Integer.toString(tokenCount));
                textEndTokenCount.setText(" token.");
            } else if (tokenCount == 0) {
                textStartTokenCount.setText("You're out of tokens. Would you like to buy some?");
                textTokenCount.setText("");
                textEndTokenCount.setText("");
            } else if (tokenCount < 3) {
                textStartTokenCount.setText("You only have ");
                textTokenCount.setText(Integer.toString(tokenCount));
                textEndTokenCount.setText(" tokens.");
            } else {
                textStartTokenCount.setText("You have ");
                textTokenCount.setText(Integer.toString(tokenCount));
                textEndTokenCount.setText(" tokens.");
            }

            // The animation runs only when a count was already shown since the last resume and the
            // new count differs from it.
            if (tokensLoaded) {
                if (loadedTokenCount != tokenCount) {
                    int colorFrom = getResources().getColor(R.color.green);
                    int colorTo = getResources().getColor(R.color.white);
                    // ArgbEvaluator blends each colour channel, so the number fades from green to
                    // white over the 2000 ms set below.
                    final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

                    int duration = 2000;
                    colorAnimation.setDuration(duration);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            textTokenCount.setTextColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                }
            }

            // These values are updated only while a view exists, so a count that arrives with no
            // view will not be compared later.
            tokensLoaded = true;
            loadedTokenCount = tokenCount;
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }
}
