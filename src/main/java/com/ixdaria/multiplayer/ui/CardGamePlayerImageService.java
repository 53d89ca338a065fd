/*
 * Supplies player avatar drawables for the card game UI: chosen avatars from bundled assets, AI
 * seat images, and the logged-in user's server-side default image. That default image is cached in
 * memory and in a private file. It is loaded from the file at construction, and refetched at most
 * once an hour when an activity resumes, app config updates or the current user changes. Logging
 * out clears the memory copy, the file and the refresh timer. Avatar names come from key-value
 * store entries or a bundled JSON list, and the human and AI lookups fall back to built-in
 * drawables when nothing is found.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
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
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.exception.ExceptionHandler;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;
import com.galroren.util.RandomUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardGamePlayerImageService {
    private static final Logger logger = LoggerFactory.getLogger(CardGamePlayerImageService.class.getSimpleName());

    private AccountService accountService;
    private UserImageService userImageService;
    private NotificationCenter notificationCenter;
    private Context context;
    private AppKeyValueStore appKeyValueStore;
    private AppConfig appConfig;
    private ExceptionHandler exceptionHandler;

    private Drawable humanDefaultImage;
    private long humanDefaultImageRefreshTime;   // Time "since boot", not clock time

    private List<String> avatarNames;

    public static String avatarImageFileName(String imageName) {
        return "libCardGameUI/images/avatars/" + imageName + ".png";
    }

    public CardGamePlayerImageService() {
        // Long.MIN_VALUE makes the first hourly check pass for any elapsedRealtime value without
        // overflowing, because MIN_VALUE plus 3,600,000 is still far below zero.
        this.humanDefaultImageRefreshTime = Long.MIN_VALUE;

        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");

        DependencyInjector.registerObject(this, "CardGamePlayerImageService");

        // Only resumes whose notification object is an AstarActivity trigger a refresh check.
        notificationCenter.addObserver(this, "activityDidResume", "ActivityDidResumeNotification", null);
        notificationCenter.addObserver(this, "refreshHumanDefaultImageIfNeeded", "AppConfigDidUpdateNotification", null);
        notificationCenter.addObserver(this, "refreshHumanDefaultImageIfNeeded", "CurrentUserDidUpdateNotification", null);

        // Loading the saved file here lets a returning user's image appear before any network
        // request.
        loadHumanDefaultImageFromFile();
    }

    public void activityDidResume(Notification notification) {
        if (notification.getObject() instanceof AstarActivity) {
            refreshHumanDefaultImageIfNeeded();
        }
    }

    private void loadHumanDefaultImageFromFile() {
        // When no saved file exists, data is null and humanDefaultImage stays unset.
        byte[] data = FileUtils.readFileToBytes(getFilenameForHumanDefaultImage(), context);
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            humanDefaultImage = new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    private String getFilenameForHumanDefaultImage() {
        return "humanDefaultImage";
    }

    private Drawable getImageForKey(String key) {
        Drawable d = null;

        // The stored value is an avatar name; a missing or empty name yields null so callers use
        // their fallback.
        String name = appKeyValueStore.getString(key);

        if (name != null && name.length() > 0) {
            d = getAvatarImage(name);
        }

        return d;
    }

    public Drawable getAvatarImage(String imageName) {
        try (InputStream stream = context.getAssets().open(avatarImageFileName(imageName))) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // Density 0 is Bitmap.DENSITY_NONE, so the avatar is drawn without density scaling.
            bitmap.setDensity(0);
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            exceptionHandler.handleException(e);
        }

        return null;
    }

    public Drawable getImageForSinglePlayerAIWithPosition(RelativePlayerPosition position) {
        String key = null;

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
        }

        // Any position other than Left, Top or Right has no key and goes straight to the generic
        // AI drawable.
        Drawable d = (key != null) ? getImageForKey(key) : null;
        if (d == null) {
            d = context.getResources().getDrawable(R.drawable.ai);
        }

        return d;
    }

    public Drawable getImageForHumanPlayer() {
        Drawable d = getImageForKey("ASAvatarNameKey");

        // The cached server image is used only for a logged-in user (id above 0), and only when no
        // avatar name is chosen.
        if (d == null && accountService.getCurrentUserId() > 0) {
            d = humanDefaultImage;
        }

        if (d == null) {
            d = context.getResources().getDrawable(R.drawable.default_profile);
        }

        return d;
    }

    public Drawable getHumanDefaultImage() {
        // Not logged in: clear any cached default image.
        if (accountService.getCurrentUserId() <= 0) {
            resetHumanDefaultImage();
        }

        return humanDefaultImage;
    }

    public void refreshHumanDefaultImageIfNeeded(Notification notification) {
        refreshHumanDefaultImageIfNeeded();
    }

    /**
     * Reload the human image, if necessary. This can be called when the top-level activity Resumes
     * (i.e. due to back button, or app is re-opened, etc.)
     */
    private void refreshHumanDefaultImageIfNeeded() {
        // A logged-out user triggers a reset, which also rewinds the timer; the id check in
        // refreshHumanDefaultImage then keeps this from fetching.
        if (accountService.getCurrentUserId() <= 0) {
            resetHumanDefaultImage();
        }

        if (appConfig.isInitialized()) {
            // Refresh at most once per hour.
            long now = SystemClock.elapsedRealtime();
            // If the last refresh ran at 10,000 ms since boot, the next one runs only once now
            // passes 3,610,000. elapsedRealtime is unaffected by wall-clock changes.
            if (now > humanDefaultImageRefreshTime + (3600 * 1000)) {
                // The timestamp is set before the request, so a failed fetch also waits an hour
                // before the next try.
                humanDefaultImageRefreshTime = now;
                refreshHumanDefaultImage();
            }
        }
    }

    public void refreshHumanDefaultImage() {
        int userId = accountService.getCurrentUserId();

        if (userId > 0) {
            userImageService.requestDefaultImageDataForUser(userId, false, new NetworkUtils.BytesCompletionHandler() {
                @Override
                public void onSuccess(byte[] imageBytes) {
                    // A successful download replaces the memory copy and overwrites the saved file
                    // that the constructor reads on the next start.
                    humanDefaultImage = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

                    FileUtils.writeBytesToFile(imageBytes, getFilenameForHumanDefaultImage(), context);
                }

                @Override
                public void onFailure(String errorResponse, Throwable error) {
                }
            });
        }
        else {
            resetHumanDefaultImage();
        }
    }

    private void resetHumanDefaultImage() {
        humanDefaultImage = null;
        // Deleting the file stops a later start from showing the previous user's image. Rewinding
        // the timer lets the next login fetch at once.
        context.deleteFile(getFilenameForHumanDefaultImage());
        humanDefaultImageRefreshTime = Long.MIN_VALUE;
    }

    public static JsonArray getDefaultAvatarsJson() {
        // The resource name is resolved relative to this class's package; any read failure is
        // rethrown unchecked.
        InputStream stream = CardGamePlayerImageService.class.getResourceAsStream("avatar-images.json");

        String str = null;

        try {
            str = IOUtils.toString(stream, "UTF-8");
            stream.close();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        return new JsonArray(str);
    }

    public Drawable getRandomAvatarImage() {
        // The name list is built once on first use and reused for every later pick.
        if (avatarNames == null) {
            avatarNames = new ArrayList<>();

            JsonArray jsonArray = getDefaultAvatarsJson();

            for (int i = 0; i < jsonArray.length(); i++) {
                JsonObject jsonObject = jsonArray.getJsonObject(i);
                // Each top-level entry is a group whose "items" array of avatar names is flattened
                // into the single list.
                avatarNames.addAll(jsonObject.getJsonArray("items").toList());
            }
        }

        // One name is picked by index from RandomUtil and loaded like any other avatar, so a
        // failed load returns null here.
        String name = avatarNames.get(RandomUtil.randomInt(avatarNames.size()));
        return getAvatarImage(name);
    }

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
