/*
 * Shows a developer menu as a list of debug items, each either a one-tap action or an on/off
 * switch. onCreate builds a fixed array of anonymous items and hands it to DebugArrayAdapter for
 * drawing. Row taps are routed back into the same array by position, so only action items react to
 * taps, while switch items react through their own switch. Actions open the info screens, launch
 * ad SDK test tools, start a store purchase, clear local ad-removal keys, show a sample reveal
 * message or crash the app on purpose. The three manager fields are set through the public setters
 * after the constructor registers requests with DependencyInjector, and they are read only when an
 * action runs.
 */
package com.ixdaria.cardgame.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementManager;
import com.ixdaria.achievements.AchievementType;
import com.ixdaria.achievements.ui.AchievementDisplayDelegate;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.ads.view.ShowAdActivity;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.android.subscription.SubscriptionManager;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.ui.MainActivity;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.reveal.RevealMessageManager;
import com.ixdaria.cardgame.ui.reveal.RevealMessageOptions;
import com.ixdaria.cardgame.ui.view.debug.ActionDebugItem;
import com.ixdaria.cardgame.ui.view.debug.DebugItem;
import com.ixdaria.cardgame.ui.view.debug.SwitchDebugItem;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.ironsource.mediationsdk.IronSource;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugActivity extends AstarActivity {

    private static final Logger logger = LoggerFactory.getLogger("DebugActivity");

    /**
     * Assigned in onCreate and also read by applyInsets, which pads it.
     */
    private ListView listView;

    /**
     * Stays null until setAchievementManager runs; only the Reset Achievements item uses it.
     */
    private AchievementManager achievementManager;
    /**
     * Used only after a completed purchase, to refresh purchase state.
     */
    private SubscriptionManager subscriptionManager;
    /**
     * Holds the ad-removal keys that resetRemoveAds writes and removes.
     */
    private AppKeyValueStore appKeyValueStore;

    /**
     * Only registers injection requests; the fields are assigned later through the setters below.
     * Two requests pass a global id and a property name, while the subscription request passes
     * just the class.
     */
    public DebugActivity() {
        DependencyInjector.requestInjection(this, "AchievementManager", "achievementManager");
        DependencyInjector.requestInjection(this, SubscriptionManager.class);
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        setupActionBar();
        // The layout must be set before findViewById, or listView would come back null.
        setContentView(R.layout.activity_debug);

        listView = findViewById(R.id.debug_list_view);

        // Array order is row order, and the click listener below indexes this same array by
        // position, so adding or moving an item needs no other change.
        final DebugItem[] debugItems = new DebugItem[] {
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Show Debug Info";
                }

                @Override
                public void onActivate() {
                    startActivity(new Intent(getApplicationContext(), DebugInfoActivity.class));
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Show Device Info";
                }

                @Override
                public void onActivate() {
                    startActivity(new Intent(getApplicationContext(), DeviceInfoActivity.class));
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Ad Tester v2";
                }

                @Override
                public void onActivate() {
                    startActivity(new Intent(getApplicationContext(), ShowAdActivity.class));
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "AdMob Ad Inspector";
                }

                @Override
                public void onActivate() {
                    // The listener runs when the inspector closes; a null error means it opened
                    // and closed normally, so a dialog appears only for a non-null error.
                    MobileAds.openAdInspector(DebugActivity.this, new OnAdInspectorClosedListener() {
                        @Override
                        public void onAdInspectorClosed(@Nullable AdInspectorError adInspectorError) {
                            logger.debug("AdMob ad inspector closed: {}", adInspectorError);
                            if (adInspectorError != null) {
                                AlertDialog alertDialog = new AlertDialog.Builder(DebugActivity.this).create();
                                alertDialog.setTitle("Error");
                                alertDialog.setMessage(adInspectorError.getMessage());
                                // The button needs no action of its own because an AlertDialog
                                // button dismisses the dialog when pressed.
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Do nothing
                                            }
                                        });
                                alertDialog.show();
                            }
                        }
                    });
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Max Mediation Debugger";
                }

                @Override
                public void onActivate() {
                    AppLovinSdk.getInstance(DebugActivity.this).showMediationDebugger();
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "LevelPlay Mediation Test Suite";
                }

                @Override
                public void onActivate() {
                    IronSource.launchTestSuite(DebugActivity.this);
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Purchase Remove Ads iAP";
                }

                @Override
                public void onActivate() {
                    purchaseRemoveAds();
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Reset Remove Ads iAP";
                }

                @Override
                public void onActivate() {
                    resetRemoveAds();
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Test Reveal Message View";
                }

                @Override
                public void onActivate() {
                    testRevealMessageView();
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Test Inline Install";
                }

                @Override
                public void onActivate() {
                    // Builds a view intent aimed at the Play Store app package, with an overlay
                    // extra and a caller id taken from the app's unique id, to exercise the in-app
                    // install overlay.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String inlineInstallCallerStr = AndroidUtils.getAppUniqueId();
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse("https://play.google.com/d?id=com.roblox.client"));
                    intent.putExtra("overlay", true);
                    intent.putExtra("callerId", inlineInstallCallerStr);

                    // resolveActivity returns null when no installed app handles the intent, for
                    // example on a device without the store app; checking first avoids the
                    // ActivityNotFoundException that startActivityForResult would throw.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 0);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(DebugActivity.this).create();
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("Failed to resolve activity for inline install.");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                        alertDialog.show();
                    }
                }
            },
            new ActionDebugItem() {
                @Override
                public String getTitle() {
                    return "Force Crash";
                }

                @Override
                public void onActivate() {
                    // Nothing here catches this exception, so it ends the app as an uncaught
                    // exception.
                    throw new RuntimeException("ManualCrashTest");
                }
            },
            new ActionDebugItem() {
                    @Override
                    public String getTitle() {
                        return "Reset Achievements";
                    }

                    @Override
                    public void onActivate() {
                        achievementManager.resetAllAchievements();
                    }
            },
            new SwitchDebugItem() {
                    @Override
                    public String getTitle() {
                        return "Applovin Verbose Logging";
                    }

                    @Override
                    public boolean isEnabled() {
                        // Read each time the row is bound, so the switch shows the SDK's live
                        // setting rather than a copy kept by this screen.
                        return AppLovinSdk.getInstance(DebugActivity.this).getSettings().isVerboseLoggingEnabled();
                    }

                    @Override
                    public void onChanged(boolean isChecked) {
                        // Writes straight to the SDK settings; this screen stores nothing itself.
                        AppLovinSdk.getInstance(DebugActivity.this).getSettings().setVerboseLogging(isChecked);
                    }
            }
        };

        listView.setAdapter(new DebugArrayAdapter(this, debugItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing by position works because the adapter was built from this same array in
                // this order. Switch items do nothing on a row tap; they change only through their
                // switch.
                DebugItem debugItem = debugItems[position];
                if (debugItem instanceof ActionDebugItem) {
                    ((ActionDebugItem) debugItem).onActivate();
                }
            }
        });
    }

    @Override
    protected void applyInsets(Rect insets) {
        super.applyInsets(insets);
        // Applies the insets as padding on the list itself; listView must already be set, so this
        // relies on onCreate having run first.
        listView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Shows a sample achievement notice: a made-up Elite achievement keyed trickster supplies the
     * title and image, and the options set width, timing, vertical position and sound.
     */
    private void testRevealMessageView() {
        RevealMessageManager revealMessageManager =
                (RevealMessageManager)DependencyInjector.getObjectWithGlobalId("RevealMessageManager");
        AchievementDisplayDelegate achievementDisplayDelegate =
                (AchievementDisplayDelegate)DependencyInjector.getObjectWithGlobalId("AchievementDisplayDelegate");
        MainActivity mainActivity = (MainActivity)DependencyInjector.getObjectWithGlobalId("MainActivity");

        final int achievementSoundId = R.raw.achievement;
        Sound achievementSound = new Sound(achievementSoundId);

        Achievement achievement = new Achievement();
        achievement.setType(AchievementType.Elite);
        achievement.setKey("trickster");

        String title = achievementDisplayDelegate.getTitleForAchievementId(achievement.getKey());
        // The main activity, not this one, is passed as the context for the image view.
        View imageView = achievementDisplayDelegate.createAchievementImageView(achievement, mainActivity, null, true);
        RevealMessageOptions options = new RevealMessageOptions();
        // The width is taken from the same delegate, for the achievement's type and level.
        options.setCustomViewWidth(achievementDisplayDelegate.imageWidthForNotification(achievement.getType(), achievement.getLevel()));
        // The message animates for 1000 and lingers for 1500 in the units RevealMessageOptions
        // uses, with its centre placed at the relative position 0.7.
        options.setAnimationLength(1000);
        options.setLingerTime(1500);
        options.setMessageYCenterPositionRelative(0.7f);
        options.setCustomSound(achievementSound);

        revealMessageManager.showMessage(title, imageView, options, null);

    }

    /**
     * Two asynchronous steps: fetch the store product for the remove-ads SKU held in a string
     * resource, then start a purchase of the first product returned. A failure at either step is
     * only logged.
     */
    private void purchaseRemoveAds() {
        String removeSkuId = getResources().getString(R.string.remove_ads_sku);

        Purchases.getSharedInstance().getNonSubscriptionSkus(Arrays.asList(removeSkuId), new GetStoreProductsCallback() {

            @Override
            public void onReceived(@NonNull List<StoreProduct> list) {
                // An empty list means the store returned no product for that SKU; returning here
                // avoids calling get(0) on it.
                if (list.size() == 0) {
                    logger.error("No store product for sku");
                    return;
                }

                // Only one SKU was requested, so the first entry is the one to buy.
                StoreProduct removeStoreProduct = list.get(0);

                Purchases.getSharedInstance().purchaseProduct(DebugActivity.this, removeStoreProduct, new PurchaseCallback() {
                    @Override
                    public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                        // Refresh purchase state after a successful purchase.
                        subscriptionManager.restorePurchases(null);
                    }

                    @Override
                    public void onError(@NonNull PurchasesError purchasesError, boolean b) {
                        // The boolean, the library's user-cancelled flag, is not checked, so a
                        // cancelled purchase is logged as an error as well.
                        logger.error("Error making purchase {}", purchasesError);
                    }
                });

            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
                logger.error("Error getting skus {}", purchasesError);
            }
        });
    }

    /**
     * Changes only local stored state: the flag is written as false while the end-date key is
     * removed outright, and no call is made to the purchase service.
     */
    private void resetRemoveAds() {
        appKeyValueStore.setBoolean("AdvertisingRemovedKey", false);
        appKeyValueStore.removeKey("ASTemporaryRemoveAdsEndDate");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes this screen and returns to whatever
        // started it.
        finish();
        return true;
    }

    /**
     * These setters are the targets of the injection requested in the constructor.
     */
    public void setAchievementManager(AchievementManager achievementManager) {
        this.achievementManager = achievementManager;
    }

    public void setSubscriptionManager(SubscriptionManager subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    public void setAppKeyValueStore(AppKeyValueStore keyValueStore) {
        this.appKeyValueStore = keyValueStore;
    }

    /**
     * Builds one row per debug item from debug_list_item, with a title and a switch that shows
     * only for switch items.
     */
    private class DebugArrayAdapter extends ArrayAdapter<DebugItem> {

        public DebugArrayAdapter(@NonNull Context context, @NonNull DebugItem[] values) {
            super(context, R.layout.debug_list_item, values);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final DebugItem item = getItem(position);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts with a fresh switch that carries no listener from another item.
            View rowView = inflater.inflate(R.layout.debug_list_item, parent, false);

            TextView textView = rowView.findViewById(R.id.debug_text);
            textView.setText(item.getTitle());

            Switch theSwitch = rowView.findViewById(R.id.debug_switch);
            // INVISIBLE rather than GONE keeps the switch's space, so action rows lay out the same
            // as switch rows.
            theSwitch.setVisibility(View.INVISIBLE);

            if (item instanceof SwitchDebugItem) {
                theSwitch.setVisibility(View.VISIBLE);
                // The checked state is set before the listener is attached, so binding the row
                // does not call onChanged with the value just read.
                theSwitch.setChecked(((SwitchDebugItem) item).isEnabled());
                theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((SwitchDebugItem) item).onChanged(isChecked);
                    }
                });
            }

            return rowView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; that fits hasStableIds because the item array never changes after
            // creation.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
