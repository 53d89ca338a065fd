/*
 * Builds a debug screen that lists test ad entries, SDK version lines and developer actions, and
 * shows the chosen banner or fullscreen ad on tap. The list is read from app config, which falls
 * back to a bundled JSON array, and fixed rows are appended after it. The rows are wrapped in
 * AdType objects that feed both the list adapter and the click handler. The activity keeps at most
 * one live banner provider and one fullscreen provider, and it is their delegate. A tap first
 * disposes any running banner, then builds a provider for the entry. Fullscreen ads are shown only
 * after the provider reports a load back to this activity.
 */
package com.ixdaria.android.ads.view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdRegistration;
import com.applovin.sdk.AppLovinSdk;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.BannerAdConfiguration;
import com.ixdaria.android.ads.BannerAdDelegate;
import com.ixdaria.android.ads.BannerAdRequestDelegate;
import com.ixdaria.android.ads.FullscreenAdConfiguration;
import com.ixdaria.android.ads.FullscreenAdDelegate;
import com.ixdaria.android.ads.FullscreenAdRequestDelegate;
import com.ixdaria.android.ads.R;
import com.ixdaria.android.ads.providers.BannerAdProvider;
import com.ixdaria.android.ads.providers.FullscreenAdProvider;
import com.ixdaria.android.ads.providers.networks.AdMobBannerAdProvider;
import com.ixdaria.android.ads.providers.networks.AdMobFullscreenAdProvider;
import com.ixdaria.android.ads.providers.networks.LevelPlayBannerAdProvider;
import com.ixdaria.android.ads.providers.networks.LevelPlayFullscreenAdProvider;
import com.ixdaria.android.ads.providers.networks.MaxBannerAdProvider;
import com.ixdaria.android.ads.providers.networks.MaxFullscreenAdProvider;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.util.RawResourceReader;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.galroren.json.JsonArray;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowAdActivity extends AstarActivity implements BannerAdRequestDelegate, BannerAdDelegate,
                                                              FullscreenAdRequestDelegate, FullscreenAdDelegate
{
    /**
     * Must be set before onCreate runs, because setupAdTypeList reads it straight away.
     */
    private AppConfig appConfig;
    /**
     * Holds every row in display order: the config entries, then the SDK info, Firebase action and
     * utility rows; list positions equal adapter positions.
     */
    private List<AdType> adTypeList;
    private BannerAdProvider bannerAdProvider;
    private FullscreenAdProvider fullscreenAdProvider;
    /**
     * Fixed-size parent for the banner; its size is set in onCreate from the banner dimens.
     */
    private FrameLayout bannerAdViewContainer;
    /**
     * Non-null only while a banner is attached; together with bannerAdProvider it marks a banner
     * that needs pausing and disposing.
     */
    private View bannerAdView;
    /**
     * Pixel sizes taken from dimen resources, used both for the container and for the banner view
     * inside it.
     */
    private int bannerWidth;
    private int bannerHeight;
    
    public ShowAdActivity()
    {
        // Asks the injector to fill the appConfig field by name, so config is available before the
        // activity's lifecycle starts.
        DependencyInjector.requestInjection( this, "AppConfig", "appConfig" );
    }
    
    /**
     * Builds adTypeList, which must be complete before the adapter is created, since the adapter
     * copies it to an array once.
     */
    private void setupAdTypeList()
    {
        // The bundled JSON array is only a default; a "ShowAdTypeList" value already in config
        // takes precedence when read back below.
        String  showAdTypeListJson = RawResourceReader.readTextFileFromRawResource( this, R.raw.default_show_ad_type_list );
        JsonArray showAdTypeList     = new JsonArray( showAdTypeListJson );
    
        appConfig.registerDefaultValue( "ShowAdTypeList", showAdTypeList.toList() );
        // Each element is expected to be a string map with ProviderName, FormatName and AdUnitId
        // keys; a missing key becomes null in the AdType.
        List<Map<String,String>>  showAdTypeArray     = (List<Map<String,String>>) appConfig.getObject( "ShowAdTypeList" );
        
        adTypeList = new ArrayList<>();
        
        for( Map<String,String>  entry: showAdTypeArray )
        {
            // A null AdUnitId means the provider uses its configured unit; the row then reads
            // "default".
            adTypeList.add( new AdType( entry.get( "ProviderName" ), entry.get( "FormatName" ), entry.get( "AdUnitId" ) ));
        }
        
        // The order of these calls fixes the order of the sections under the config entries: SDK
        // info, then Firebase actions, then utilities.
        setupSDKInfo();
        setupFirebaseConvenienceMethods();
        setupRandomUtilityStuff();
    }
    
    /**
     * Action rows keep their label in formatName; getView matches the label prefix to choose the
     * button and its handler.
     */
    private void setupFirebaseConvenienceMethods()
    {
        adTypeList.add( new AdType( "Separator", null, null ) );
        adTypeList.add( new AdType( "Action", "Firebase Auth Token (For A/B Testing Experiments)", null ) );
        adTypeList.add( new AdType( "Action", "Firebase Installation ID (For Remote Config)", null ) );
        adTypeList.add( new AdType( "Action", "Force Firebase Config Refresh", null ) );
    }
    
    /**
     * Info rows keep their display text in formatName and have no button; a separator row starts
     * the section.
     */
    private void setupSDKInfo()
    {
        adTypeList.add( new AdType( "Separator", null, null ) );
        adTypeList.add( new AdType( "Info", "Ad Provider: " + appConfig.getString( "AdProvider" ), null ) );
        adTypeList.add( new AdType( "Info", "IronSource AdQuality: 7.26.1", null ) );
        
        // Looking up the AdMob version may throw; the entry is skipped in that case.
        try
        {
            adTypeList.add( new AdType( "Info", "AdMob: " + MobileAds.getVersion().toString(), null ) );
        }
        catch( Throwable e )
        {
            // swallow this
        }
        
        adTypeList.add( new AdType( "Info", "IronSource: " + IronSourceUtils.getSDKVersion(), null ) );
        adTypeList.add( new AdType( "Info", "Unity: " + UnityAds.getVersion(), null ) );
        adTypeList.add( new AdType( "Info", "AppLovin Max: " + AppLovinSdk.VERSION, null ) );
    }
    
    /**
     * Adds the row whose button turns on Amazon ad logging and test mode.
     */
    private void setupRandomUtilityStuff()
    {
        adTypeList.add( new AdType( "Separator", null, null ) );
        adTypeList.add( new AdType( "Action", "Amazon Test Mode", null ) );
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
    
        setupActionBar();
        setContentView( R.layout.activity_show_ad );
        // Runs after setContentView and before the adapter is set, because the adapter snapshots
        // adTypeList when it is built.
        setupAdTypeList();

        bannerAdViewContainer = findViewById( R.id.banner_ad_view_container );
        bannerWidth           = AndroidUtils.dimenResourceInPixels( R.dimen.banner_ad_width );
        bannerHeight          = AndroidUtils.dimenResourceInPixels( R.dimen.banner_ad_height);
        
        // LinearLayout params imply the container sits in a LinearLayout; this pins the container
        // to the banner's width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( bannerWidth, bannerHeight );
        bannerAdViewContainer.setLayoutParams( layoutParams );
        
        ListView adTypeListView = findViewById( R.id.ad_type_list_view );
        
        adTypeListView.setAdapter( new AdTypeArrayAdapter( this ) );
        adTypeListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            public void onItemClick( AdapterView<?> parent, View view, final int position, long id )
            {
                // Adapter positions map one to one onto adTypeList because the adapter was built
                // from it in the same order; separator, info and action rows pass through showAd
                // too, where they only tear down the current banner.
                AdType adType = adTypeList.get( position );
                
                showAd( adType );
            }
        });
    }

    @Override
    protected void applyInsets( Rect insets )
    {
        super.applyInsets( insets );
        findViewById(R.id.container).setPadding( insets.left, insets.top, insets.right, insets.bottom );
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if( bannerAdProvider != null && bannerAdView != null )
        {
            bannerAdProvider.pauseAdRefreshes();
            bannerAdProvider.onAdDisposed( bannerAdView );
            bannerAdProvider = null;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        finish();
        return( true );
    }
    
    /**
     * Switches to the ad in adType: any running banner is torn down first, so at most one is live
     * at a time.
     */
    private void showAd( AdType adType )
    {
        if( bannerAdProvider != null && bannerAdView != null )
        {
            // Detaches the old view before the provider is told it was disposed, so no disposed
            // view stays in the layout.
            bannerAdViewContainer.removeAllViews();
            
            bannerAdProvider.pauseAdRefreshes();
            bannerAdProvider.onAdDisposed( bannerAdView );
            bannerAdProvider = null;
        }
        
        // Dropping the fullscreen provider means a later onFullscreenAdLoaded shows nothing unless
        // a new fullscreen request replaces it.
        fullscreenAdProvider = null;
        
        // Comparing from the literal side keeps null formatName rows (separators) from throwing;
        // they match neither branch.
        if( "banner".equals( adType.formatName ) )
        {
            // Only "admob", "max" and "levelplay" are accepted; any other provider name throws,
            // which fails the tap.
            if (adType.providerName.equals("admob")) {
                bannerAdProvider = new AdMobBannerAdProvider(this, this);
            } else if (adType.providerName.equals("max")) {
                bannerAdProvider = new MaxBannerAdProvider(this, this);
            } else if (adType.providerName.equals("levelplay")) {
                bannerAdProvider = new LevelPlayBannerAdProvider(this, this);
            } else {
                throw (new RuntimeException("Unrecognized ad provider: " + adType.providerName));
            }
            
            BannerAdConfiguration configuration = new BannerAdConfiguration();

            if( adType.adUnitId != null )
            {
                // The entry's unit id goes in as the "TestAdUnitId" debug property; without it the
                // configuration stays at its defaults.
                configuration.getDebugProperties().put( "TestAdUnitId", adType.adUnitId );
            }

            // The provider builds a view that starts auto-refreshing; refreshes are resumed
            // explicitly once the view is attached.
            bannerAdView = bannerAdProvider.buildAndStartAutorefreshingAdView( this, configuration );

            // Wrap the AdView in a FrameLayout so that it defines a particular size for
            // our BannerView container.
            bannerAdViewContainer.addView(bannerAdView,  new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
            
            // Paired with the pauseAdRefreshes calls in showAd and onDestroy when this banner is
            // torn down.
            bannerAdProvider.resumeAdRefreshes();
        }
        else if( "fullscreen".equals( adType.formatName ) )
        {
            if (adType.providerName.equals("admob")) {
                fullscreenAdProvider = new AdMobFullscreenAdProvider(this, this);
            } else if (adType.providerName.equals("max")) {
                fullscreenAdProvider = new MaxFullscreenAdProvider(this, this);
            } else if (adType.providerName.equals("levelplay")) {
                fullscreenAdProvider = new LevelPlayFullscreenAdProvider(this, this);
            } else {
                throw (new RuntimeException("Unrecognized ad provider: " + adType.providerName));
            }
        
            FullscreenAdConfiguration configuration = new FullscreenAdConfiguration();

            if( adType.adUnitId != null )
            {
                configuration.getDebugProperties().put( "TestAdUnitId", adType.adUnitId );
            }
            
            // The request is asynchronous: this activity gets onFullscreenAdLoaded, which shows
            // the ad, or onFullscreenAdFailedToLoad, which shows an error dialog.
            fullscreenAdProvider.requestFullscreenAd( configuration, this );
        }
    }
    
    public void setAppConfig( AppConfig appConfig )
    {
        this.appConfig = appConfig;
    }
    
    /**
     * One list row: a real ad entry, or a "Separator", "Info" or "Action" row marked by
     * providerName, whose label is then held in formatName.
     */
    private static class AdType
    {
        public String   providerName;
        public String   formatName;
        public String   adUnitId;
    
        public AdType( String providerName, String formatName, String adUnitId )
        {
            this.providerName = providerName;
            this.formatName   = formatName;
            this.adUnitId     = adUnitId;
        }
    
        /**
         * Builds the label for ad rows, e.g. provider "max", format "banner", unit "ab12cd34"
         * gives "max - banner - test cd34".
         */
        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            
            builder.append( providerName ).append( " - " ).append( formatName ).append( " - " );
            
            if( adUnitId != null )
            {
                // Keeps only the last four characters; for ids shorter than four, Math.max clamps
                // the start to 0 and the whole id shows.
                builder.append( "test " ).append( adUnitId.substring( Math.max( 0, adUnitId.length() - 4 )) );
            }
            else
            {
                builder.append( "default" );
            }
            
            return( builder.toString() );
        }
    }
    
    /**
     * Renders each AdType by its kind, adding a working button to action rows.
     */
    private class AdTypeArrayAdapter extends ArrayAdapter<AdType>
    {
        public AdTypeArrayAdapter( Context context )
        {
            // Copies the list at construction, so rows added to adTypeList afterwards would not
            // appear.
            super(context, R.layout.ad_type_list_item, adTypeList.toArray(new AdType[0]));
        }
    
        @Override
        public long getItemId(int position)
        {
            // Positions double as ids; the rows never change after construction, so these ids stay
            // stable.
            return position;
        }
    
        @Override
        public boolean hasStableIds()
        {
            return true;
        }
    
        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // A new row is inflated on every call, so the separator's changed layout params and a
            // visible action button never carry over to another row.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.ad_type_list_item, parent, false);
    
            AdType adType = getItem(position);
            
            // providerName is compared on the instance, so every row needs a non-null
            // providerName.
            if( adType.providerName.equals( "Info" ) )
            {
                ((TextView) view.findViewById(R.id.ad_type_text)).setText(adType.formatName);
            }
            else if( adType.providerName.equals( "Separator" ) )
            {
                TextView textView = view.findViewById(R.id.ad_type_text);
                textView.setText("");
    
                LinearLayout linearLayout = (LinearLayout) textView.getParent();
                // The constructor arguments are width 10 px, height 40 px and weight 10, turning
                // the row into a small blank spacer.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(10, 40, 10));
            }
            else if( adType.providerName.equals( "Action" ) )
            {
                ((TextView) view.findViewById(R.id.ad_type_text)).setText(adType.formatName);
                
                Button adTypeActionButton = view.findViewById(R.id.ad_type_action_button);
                // The button shows only on action rows; its label and handler depend on which
                // prefix the formatName starts with.
                adTypeActionButton.setVisibility(View.VISIBLE);
                
                // A label that matches none of these prefixes keeps the button visible but with no
                // click handler.
                if( adType.formatName.startsWith( "Force Firebase Config" )  )
                {
                    adTypeActionButton.setText( "Fetch" );
                    adTypeActionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A zero minimum fetch interval lets the fetch below reach the server
                            // instead of being held back by the cached values.
                            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                    .setMinimumFetchIntervalInSeconds( 0 )
                                    .build();
        
                            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
                            // Both calls are started asynchronously and their tasks are not
                            // awaited, so the tap returns at once.
                            FirebaseRemoteConfig.getInstance().fetchAndActivate();
                        }
                    });
                }
                else if( adType.formatName.startsWith( "Firebase Auth Token" )  )
                {
                    adTypeActionButton.setText( "Copy" );
                    adTypeActionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Passing true forces a fresh token instead of a cached one; the copy
                            // runs when the task completes.
                            FirebaseInstallations.getInstance().getToken(true)
                                    .addOnCompleteListener( new OnCompleteListener<InstallationTokenResult>()
                                    {
                                        @Override
                                        public void onComplete(Task<InstallationTokenResult> task)
                                        {
                                            String firebaseAuthToken = task.getResult().getToken();
                                
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText( "Firebase Auth Token", firebaseAuthToken );
                                            clipboard.setPrimaryClip( clip );
                                        }
                                    });
                        }
                    });
                }
                else if( adType.formatName.startsWith( "Firebase Installation ID" )  )
                {
                    adTypeActionButton.setText( "Copy" );
                    adTypeActionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            FirebaseInstallations.getInstance().getId()
                                    .addOnCompleteListener( new OnCompleteListener<String>()
                                    {
                                        @Override
                                        public void onComplete(Task<String> task)
                                        {
                                            // The installation id task yields a String, which is
                                            // copied to the clipboard under its own label.
                                            String firebaseInstallationId = task.getResult().toString();
                                    
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("Firebase Installation ID", firebaseInstallationId);
                                            clipboard.setPrimaryClip(clip);
                                        }
                                    });
                        }
                    });
                }
                else if( adType.formatName.startsWith( "Amazon Test Mode" ) )
                {
                    adTypeActionButton.setText( "Activate" );
                    adTypeActionButton.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Turns on Amazon ad logging and test mode for the rest of the
                            // process; nothing here turns them off again.
                            AdRegistration.enableLogging( true );
                            AdRegistration.enableTesting( true );
                        }
                    });
                }
            }
            else
            {
                ((TextView)view.findViewById(R.id.ad_type_text)).setText(adType.toString());
            }
            
            return view;
        }
    }

    /**
     * Banner lifecycle events need no action on this screen; only a failed load is reported.
     */
    @Override
    public void bannerAdWillBecomeActive()
    {
    }

    @Override
    public void bannerAdDidDisplay()
    {
    }

    @Override
    public void bannerAdFinished()
    {
    }

    @Override
    public void onBannerAdLoaded()
    {
    }

    @Override
    public void onBannerAdFailedToLoad()
    {
        // Reports a failed banner load in a dialog; the OK button only dismisses it.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
    
        final AlertDialog alert = bld.create();
        alert.setTitle( "Error" );
        alert.setMessage( "Banner ad failed to load" );
        alert.setButton( AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });
        alert.show();
    }

    @Override
    public void fullscreenAdWillShow()
    {
    }

    @Override
    public void fullscreenAdWasDismissed()
    {
    }

    @Override
    public void onFullscreenAdLoaded()
    {
        // Null when showAd has been called since this provider's request, in which case the loaded
        // ad is not shown.
        if( fullscreenAdProvider != null )
        {
            fullscreenAdProvider.showFullscreenAd( this );
        }
    }

    @Override
    public void onFullscreenAdFailedToLoad()
    {
        // Same error dialog as the banner case, for a fullscreen request that could not load.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
    
        final AlertDialog alert = bld.create();
        alert.setTitle( "Error" );
        alert.setMessage( "Fullscreen ad failed to load" );
        alert.setButton( AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });
        alert.show();
    }
}
