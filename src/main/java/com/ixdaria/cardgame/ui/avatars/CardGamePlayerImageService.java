/*
 * Supplies Drawables for player avatars in the card game: bundled avatar assets chosen by name,
 * per-seat images for AI opponents, and the human player's image. The human image falls back from
 * a stored avatar name to a server-provided default image to a bundled drawable. That default
 * image is cached in memory and in a private file, loaded from the file at construction and
 * refreshed at most hourly through UserImageService when activity-resume, config-update or
 * user-update notifications arrive. When the current user id is not positive, the cache, file and
 * refresh time are cleared.
 */
package com.ixdaria.cardgame.ui.avatars;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.FileUtils;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.MainActivity;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.options.AvatarSelectionFragment;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ui.UserImageService;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.exception.ExceptionHandler;
import com.galroren.json.JsonArray;
import com.galroren.util.RandomUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardGamePlayerImageService {
    
    private static final Logger logger = LoggerFactory.getLogger(CardGamePlayerImageService.class.getSimpleName());
    
    private NotificationCenter notificationCenter;
    
    private Context context;
    
    private AccountService accountService;
    
    private UserImageService userImageService;
    
    /**
     * Long.MIN_VALUE means never refreshed: MIN_VALUE + 3600000 is still far below any
     * elapsedRealtime value, so the next time check passes at once.
     */
    private long humanDefaultImageRefreshTime = Long.MIN_VALUE;
    
    /**
     * Null until loaded from file or downloaded, and again after a reset.
     */
    private Drawable humanDefaultImage;
    
    private AppKeyValueStore appKeyValueStore;
    
    private AppConfig appConfig;
    
    private ExceptionHandler exceptionHandler;
    
    /**
     * Names of every bundled avatar, read lazily from avatar-images.json by getRandomAvatarImage
     * and kept for later calls.
     */
    private List<String> avatarNames;
    
    public CardGamePlayerImageService() {
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.registerObject(this, "CardGamePlayerImageService");
        
        // Observer methods are given as strings; activityDidResume and the public
        // refreshHumanDefaultImageIfNeeded(Notification) overload are the methods with those names
        // that take a Notification.
        this.notificationCenter.addObserver(this, "activityDidResume", "ActivityDidResumeNotification", null);
        this.notificationCenter.addObserver(this, "refreshHumanDefaultImageIfNeeded", "AppConfigDidUpdateNotification", null);
        this.notificationCenter.addObserver(this, "refreshHumanDefaultImageIfNeeded", "CurrentUserDidUpdateNotification", null);
        
        // Shows the image cached by an earlier run before any network refresh; with no file the
        // field stays null.
        loadHumanDefaultImageFromFile();
    }
    
    public void activityDidResume(Notification notification) {
        // Only a resume of MainActivity triggers the refresh check; other activities are ignored.
        if (notification.getObject() instanceof MainActivity) {
            refreshHumanDefaultImageIfNeeded();
        }
    }
    
    private void loadHumanDefaultImageFromFile() {
        // Reads the private file written by refreshHumanDefaultImage; when FileUtils returns null
        // the field is left unchanged.
        final byte[] imageBytes = FileUtils.readFileToBytes(getFilenameForHumanDefaultImage(), context);
        
        if (imageBytes != null) {
            this.humanDefaultImage = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
    }
    
    private Drawable getImageForKey(final String key) {
        // A null or empty stored name yields null, which callers replace with their own fallback
        // drawable.
        String avatarName = appKeyValueStore.getString(key);
        
        if (avatarName != null && avatarName.length() > 0) {
            return getAvatarImage(avatarName);
        } else {
            return null;
        }
    }
    
    public Drawable getAvatarImage(String avatarName) {
        // Any failure, including a missing asset or a null bitmap making setDensity throw, goes to
        // exceptionHandler and the method returns null.
        try {
            AssetManager assetManager = context.getAssets();
            String fileName = AvatarSelectionFragment.avatarImageFileName(avatarName);
            InputStream assetStream = assetManager.open(fileName);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(assetStream);
            } finally {
                IOUtils.closeQuietly(assetStream);
            }
            
            // DENSITY_NONE keeps Android from rescaling the bitmap by screen density when it is
            // drawn.
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            exceptionHandler.handleException(e);
        }
        
        return null;
    }
    
    public Drawable getImageForSinglePlayerAIWithPosition(RelativePlayerPosition position) {
        String key = null;
        
        // Left, Top and Right each read their own stored avatar name; any other position keeps key
        // null and gets the bundled AI drawable.
        switch (position) {
            case Left:
                key = "ASAILeftImageKey";
                break;
                
            case Top:
                key = "ASAITopImageKey";
                break;
                
            case Right:
                key = "ASAIRightImageKey";
                break;
                
            default:
                break;
        }
        
        Drawable drawable = null;
        
        if (key != null) {
            drawable = getImageForKey(key);
        }
        
        return (drawable != null) ? drawable : context.getResources().getDrawable(R.drawable.ai);
    }
    
    public Drawable getImageForHumanPlayer() {
        // Order of choice: the avatar name under ASAvatarNameKey, then the cached default image
        // only while a user id above zero is current, then the bundled default_profile drawable.
        Drawable result = getImageForKey("ASAvatarNameKey");
        
        if (result == null && accountService.getCurrentUserId() > 0) {
            result = humanDefaultImage;
        }
        
        return (result != null) ? result : context.getResources().getDrawable(R.drawable.default_profile);
    }
    
    public Drawable getHumanDefaultImage() {
        // With no current user this clears the cache and file first, so the method returns null.
        if (accountService.getCurrentUserId() <= 0) {
            resetHumanDefaultImage();
        }
        
        return humanDefaultImage;
    }
    
    public void refreshHumanDefaultImageIfNeeded(Notification n) {
        refreshHumanDefaultImageIfNeeded();
    }
    
    // Refreshes at most once an hour
    private void refreshHumanDefaultImageIfNeeded() {
        if (accountService.getCurrentUserId() <= 0) {
            resetHumanDefaultImage();
        }
        
        // The user check runs even before the config is ready; the hourly timer only advances once
        // appConfig is initialized.
        if (appConfig.isInitialized()) {
            long currentTime = SystemClock.elapsedRealtime();
            
            // For example after a refresh at 5000000 ms of elapsed time, the next one is allowed
            // only once elapsedRealtime exceeds 8600000.
            if (currentTime > humanDefaultImageRefreshTime + 3600000L) {
                humanDefaultImageRefreshTime = currentTime;
                
                refreshHumanDefaultImage();
            }
        }
    }
    
    public void refreshHumanDefaultImage() {
        final int userId = accountService.getCurrentUserId();
        
        if (userId > 0) {
            // When reached through refreshHumanDefaultImageIfNeeded, the refresh time is already
            // set, so a failed download waits for the next hour unless a reset clears the time.
            userImageService.requestDefaultImageDataForUser(userId, false, new NetworkUtils.BytesCompletionHandler() {
                @Override
                public void onSuccess(byte[] imageData) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                    
                    // The new image replaces the field in memory and is written to the same file
                    // loadHumanDefaultImageFromFile reads on the next construction.
                    humanDefaultImage = drawable;
                    
                    FileUtils.writeBytesToFile(imageData, getFilenameForHumanDefaultImage(), context);
                }
                
                @Override
                public void onFailure(String error, Throwable throwable) {
                    // Don't do anything, we'll just keep our previous image
                }
            });
        } else {
            // Set humanDefaultImage to null so that it has to be refreshed later
            resetHumanDefaultImage();
        }
    }
    
    private void resetHumanDefaultImage() {
        humanDefaultImage = null;
        
        // Deleting the file keeps the previous user's image from being loaded at the next start,
        // and MIN_VALUE makes the next refresh check pass at once.
        context.deleteFile(getFilenameForHumanDefaultImage());
        
        humanDefaultImageRefreshTime = Long.MIN_VALUE;
    }
    
    private String getFilenameForHumanDefaultImage() {
        return "humanDefaultImage";
    }
    
    public Drawable getRandomAvatarImage() {
        if (avatarNames == null) {
            // Read failures become a RuntimeException. The JSON is an array of objects whose
            // "items" arrays hold avatar names; all items are flattened into one list.
            InputStream is = AvatarSelectionFragment.class.getResourceAsStream("avatar-images.json");
            String data = null;
            try {
                data = IOUtils.toString(is, "UTF-8");
                is.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            
            avatarNames = new ArrayList<String>();
            
            final JsonArray array = new JsonArray(data);
            
            for (int i = 0; i < array.length(); i++) {
                final JsonArray pieces = array.getJsonObject(i).getJsonArray("items");
                
                avatarNames.addAll(pieces.<String>toList());
            }
        }

        // Picks a name at random from the cached list and loads it like any other avatar, so an
        // asset that fails to load gives null.
        return getAvatarImage(avatarNames.get(RandomUtil.randomInt(avatarNames.size())));
    }
    
    //
    // Accessor / Injection Methods
    //
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
    
    public void setUserImageService(UserImageService userImageService) {
        this.userImageService = userImageService;
    }
    
    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
    
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
    
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
