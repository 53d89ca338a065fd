/*
 * Shares a friend-request link built from the current user id, and listens for URLs the app opens.
 * When an opened link matches, it sends addFriend for the link's userId and alerts the result.
 * Collaborators are requested from the injector in the constructor. The observer is added after
 * the injections because it uses notificationCenter.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Friend requests: the player sends a link (friend_request_url_format) through any app; a player
 * who opens it becomes the sender's friend. Registered as "MultiplayerFriendController".
 */
public class MultiplayerFriendController {

    private Context context;
    private AccountService accountService;
    private MultiplayerUiDelegate<?> multiplayerUIDelegate;
    private NotificationCenter notificationCenter;

    public MultiplayerFriendController() {
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.registerObject(this, "MultiplayerFriendController");

        // The handler is named by string, so this string must keep matching appDidOpenURL.
        notificationCenter.addObserver(this, "appDidOpenURL", "AppDidOpenURLNotification");
    }

    public void sendFriendRequests(Fragment fragment) {
        // The link format is filled with the current user id. The message format then combines the
        // app name with that link.
        String url = context.getString(R.string.friend_request_url_format, accountService.getCurrentUserId());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.friend_request_message_format, AndroidUtils.getAppName(), url));
        // The chooser lets the player send the plain text through any app that accepts it.
        fragment.startActivity(Intent.createChooser(send, "Send Friend Requests"));
    }

    /**
     * A friend request link opened by a signed-in player befriends its sender.
     */
    public void appDidOpenURL(Notification notification) {
        Uri uri = (Uri) notification.getUserInfoKey("AppDidOpenURLUserInfoKey");
        // Formats the link with user id 0 only to get its host. An opened URL matches when its
        // host equals this one.
        Uri requestUri = Uri.parse(context.getString(R.string.friend_request_url_format, 0));
        // The URL is ignored without any alert when it is absent, has another host, has no userId,
        // or the player isn't signed in.
        if (uri == null || !requestUri.getHost().equals(uri.getHost()) || uri.getQueryParameter("userId") == null || !accountService.isLoggedIn()) {
            return;
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("friendUserId", uri.getQueryParameter("userId"));
        // The link's userId is sent as friendUserId. A null reply is treated as failure and gives
        // the generic alert; otherwise the alert names the friend by displayName.
        accountService.requestForUser("addFriend", parameters, json -> {
            if (json != null) {
                multiplayerUIDelegate.displayAlert("Friend Added", json.get("displayName") + " is now your friend.");
            } else {
                multiplayerUIDelegate.displayAlert("Friend Request", "Sorry, that friend request couldn't be accepted.");
            }
        });
    }

    /**
     * Each field name matches the name passed to requestInjection for it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
