/*
 * Runs the multiplayer connection flow on Android. It checks internet reachability, then GDPR
 * consent, then a remote system status document, then either auto-login or a login dialog, and
 * finally connects to a room server picked at random from config. The connection mode and success
 * handler are stored in fields, so the asynchronous callbacks and the dialog callbacks
 * (onGDPRConsentDialogCompleted, onLoginDialogCompleted) can resume with the same settings.
 * Observers for connect success, failure and refusal are added just before the room server connect
 * and removed in finishedConnecting. The disconnect observer stays for the controller's whole
 * lifetime. Separately, an idle timer ends multiplayer when no activity is shown.
 */
package com.ixdaria.multiplayer.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.accountclient.util.AccountUtils;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.android.util.ReachabilityChecker;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerDialogType;
import com.ixdaria.multiplayer.MultiplayerLoginController;
import com.ixdaria.multiplayer.MultiplayerLoginControllerError;
import com.ixdaria.multiplayer.MultiplayerLoginStatus;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.ServerConnection;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with DependencyInjector under the name MultiplayerConnectionController, so
 * other components can look up this instance by that name.
 */
public class MultiplayerConnectionController {
    private static final Logger logger = LoggerFactory.getLogger("MultiplayerConnectionController");
    /**
     * AppConfig key for the idle disconnect delay in seconds; the constructor registers a default
     * of 10 * 60 = 600 seconds.
     */
    private static final String MultiplayerIdleTimeoutSeconds = "MultiplayerIdleTimeoutSeconds";

    /**
     * MultiplayerMenu shows the nav controller once the room server connects. GameInvite connects
     * the same way but does not show it. LoginOnly skips the image cache clear, the connection
     * teardown, the modal progress in the first connect path, and the room server connect.
     */
    public enum MultiplayerConnectionMode {
        MultiplayerMenu,
        GameInvite,
        LoginOnly
    };

    /**
     * Set at the start of an attempt and cleared by finishedConnecting.
     */
    private boolean connecting = false;
    /**
     * True from a successful room server connect until failure, refusal, a real disconnect or a
     * teardown; it stops serverConnectionSucceeded from acting twice.
     */
    private boolean connectedToRoomServer = false;
    /**
     * Read later by the login callbacks and serverConnectionSucceeded, so a newer
     * connectToMultiplayer call changes how an older pending callback behaves.
     */
    private MultiplayerConnectionMode connectionMode;
    /**
     * Invoked at most once: each caller nulls it right after calling onCompleted.
     */
    private CompletionHandler successHandler;
    /**
     * Non-null only while an idle disconnect is scheduled; this keeps at most one pending timer.
     */
    private Handler idleTimeoutHandler;

    private MultiplayerUiDelegate<CardGame> multiplayerUIDelegate;
    private MultiplayerState multiplayerState;
    private MultiplayerController multiplayerController;
    private AppConfig appConfig;
    private Analytics analytics;
    private NotificationCenter notificationCenter;
    private ReachabilityChecker reachabilityChecker;
    private NetworkUtils networkUtils;
    private AccountService accountService;
    private AccountUtils accountUtils;
    private ServerConnection roomServerConnection;
    private ServerConnection gameServerConnection;
    private UserImageService userImageService;
    private AppKeyValueStore appKeyValueStore;
    private MultiplayerNavController multiplayerNavController;
    private MultiplayerLoginController multiplayerLoginController;
    private GeoLocationService geoLocationService;
    private Activity currentActivity;

    /**
     * Every field used below must be filled by requestInjection before this constructor reaches
     * addObserver and registerDefaultValue, since notificationCenter and appConfig are
     * dereferenced directly.
     */
    public MultiplayerConnectionController() {

        // All the dependencies required by this class
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "ReachabilityChecker", "reachabilityChecker");
        DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "AccountUtils", "accountUtils");
        DependencyInjector.requestInjection(this, "RoomServerConnection", "roomServerConnection");
        DependencyInjector.requestInjection(this, "GameServerConnection", "gameServerConnection");
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "MultiplayerNavController", "multiplayerNavController");
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
        DependencyInjector.requestInjection(this, MultiplayerLoginController.class);
        DependencyInjector.requestInjection(this, GeoLocationService.class);

        // Self registers
        DependencyInjector.registerObject(this, "MultiplayerConnectionController");

        // Notification observers
        notificationCenter.addObserver(this, "serverDidDisconnect", "ServerDidDisconnectNotification");

        // Registered as a default only, so a configured value takes precedence. setCurrentActivity
        // multiplies this value by 1000 to get milliseconds.
        appConfig.registerDefaultValue(MultiplayerIdleTimeoutSeconds, 10 * 60);
    }

    /**
     * The second argument names a public handler method of this class, so renaming
     * serverConnectionSucceeded, serverConnectionFailed or serverConnectionRefused requires
     * changing these strings. All three are removed again in finishedConnecting.
     */
    protected void registerForConnectionNotifications()
    {
        notificationCenter.addObserver(this, "serverConnectionSucceeded", "ConnectedToServerNotification");
        notificationCenter.addObserver(this, "serverConnectionFailed", "ServerConnectionFailedNotification");
        notificationCenter.addObserver(this, "serverConnectionRefused", "ServerConnectionRefusedNotification");
    }

    /**
     * Same as the two-argument form with no success handler.
     */
    public void connectToMultiplayer(MultiplayerConnectionMode mode)
    {
        connectToMultiplayer(mode, null);
    }

    /**
     * Each failure path ends with finishedConnecting(true) plus a user-facing alert or dialog, and
     * never calls successHandler. The handler stays stored and is reused if a dialog later resumes
     * the flow.
     */
    public void connectToMultiplayer(MultiplayerConnectionMode connectionMode, CompletionHandler successHandler)
    {
        // Outside LoginOnly, any existing room and game connections are dropped first.
        // terminateMultiplayerConnections also clears connectedToRoomServer, removes connection
        // observers and hides progress, so each attempt starts from a clean state.
        if (connectionMode != MultiplayerConnectionMode.LoginOnly) {
            userImageService.clearCache();
            terminateMultiplayerConnections();
        }

        // Mode and handler are kept in fields because the GDPR and login dialogs resume the flow
        // later through onGDPRConsentDialogCompleted and onLoginDialogCompleted.
        this.connecting = true;
        this.connectionMode = connectionMode;
        this.successHandler = successHandler;

        // Do a quick sanity check on network access - fail fast so user knows that the
        // network is not there.
        logger.debug("MCC: Checking internet connectivity");
        // Fails before any network request: progress is hidden, an analytics event is tracked, and
        // an alert is shown.
        if (!reachabilityChecker.isInternetReachable()) {
            finishedConnecting(true);
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("Source", "MultiplayerConnectionController");
            extraData.put("Type", "NoInternetConnection");
            analytics.trackEvent("Error", extraData);
            this.multiplayerUIDelegate.displayAlert("Unable to Connect", "Your device can't connect to the internet right now. Try multiplayer again later, when you have an active network connection.");
            return;
        }

        // Internet connectivity check passed
        logger.debug("MCC: Internet connectivity check successful");

        // Ensure user consent for account creation practices (GDPR)
        if (!CardGameDebugConstants.AlwaysShowGDPRDialog && (!geoLocationService.isEuropeanEconomicAreaUser() || appKeyValueStore.getBoolean("GDPRAccountConsentKey", false))) {
            // Debug flag path: only the out-of-tokens dialog is shown, and the flow stops here
            // without a status check or login.
            if (CardGameDebugConstants.AlwaysShowOutOfTokensDialog) {
                multiplayerUIDelegate.displayDialog(MultiplayerDialogType.OutOfTokens);
            } else {
                if (connectionMode != MultiplayerConnectionController.MultiplayerConnectionMode.LoginOnly) {
                    // LoginOnly runs without the modal progress in this path.
                    multiplayerUIDelegate.displayModalProgress("Connecting to Multiplayer");
                }
                // On a false result the availability check has already called finishedConnecting
                // and shown its own alert or dialog, so the callback does nothing for false.
                checkMultiplayerSystemAvailabilityWithResponseHandler(new SuccessCompletionHandler() {
                    @Override
                    public void onCompleted(boolean success) {
                        if (success) {
                            multiplayerLoginController.autoLoginIfNeeded(new MultiplayerLoginController.LoginCompletionHandler() {
                                @Override
                                public void onCompleted(MultiplayerLoginStatus status, boolean accountCreated, Throwable e) {
                                    switch (status) {
                                        case Success:
                                            // A new account here is unexpected and is logged and
                                            // tracked as an error, but the connection still
                                            // proceeds normally.
                                            if (accountCreated) {
                                                logger.error("User should not be created during autologin call");
                                                Map<String, Object> extraData = new HashMap<>();
                                                extraData.put("Source", "MultiplayerConnectionController");
                                                extraData.put("Type", "UserCreatedDuringAutoLogin");
                                                analytics.trackError("MultiplayerConnectionController/UserCreatedDuringAutoLogin");
                                                analytics.trackEvent("Error", extraData);
                                            }

                                            // Reads the field rather than the parameter, so the
                                            // mode in effect when login finishes decides whether
                                            // the room server is contacted.
                                            if (MultiplayerConnectionController.this.connectionMode != MultiplayerConnectionController.MultiplayerConnectionMode.LoginOnly) {
                                                connectToRoomServer();
                                            }
                                            // Runs right after the room server connect has been
                                            // started, not after it succeeds. In LoginOnly it runs
                                            // straight after login.
                                            if (MultiplayerConnectionController.this.successHandler != null) {
                                                MultiplayerConnectionController.this.successHandler.onCompleted();
                                                MultiplayerConnectionController.this.successHandler = null;
                                            }
                                            break;

                                        // Login failures open the login dialog;
                                        // onLoginDialogCompleted resumes with the authenticator chosen
                                        // there.
                                        case ServiceAccountError:
                                        case LoginError:
                                            finishedConnecting(true);
                                            multiplayerUIDelegate.displayDialog(MultiplayerDialogType.Login);
                                            break;

                                        // The alert uses e.getMessage(), so this case expects the
                                        // login controller to pass a non-null throwable. The title
                                        // comes from MultiplayerLoginControllerError when e has
                                        // that type, else a generic title.
                                        case ConnectionError: {
                                            finishedConnecting(true);
                                            String title = "Connection Error";
                                            if (e instanceof MultiplayerLoginControllerError)
                                                title = ((MultiplayerLoginControllerError)e).getTitle();
                                            multiplayerUIDelegate.displayAlert(title, e.getMessage());
                                            break;
                                        }

                                        // Any other status ends the attempt silently, with
                                        // progress hidden and no alert.
                                        default:
                                            finishedConnecting(true);
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        else {
            // Reached when the debug flag forces the dialog, or the user is in the EEA and
            // GDPRAccountConsentKey is not stored as true.
            multiplayerUIDelegate.displayDialog(MultiplayerDialogType.GDPRConsent);
        }
    }

    /**
     * Restarts the whole flow with the stored mode and handler. The gate passes only if the
     * consent key now reads true or the user is outside the EEA; otherwise the consent dialog
     * appears again.
     */
    public void onGDPRConsentDialogCompleted() {
        connectToMultiplayer(connectionMode, successHandler);
    }

    /**
     * Resumes after the login dialog. connecting is set again because finishedConnecting cleared
     * it before the dialog was shown. Unlike the first path, this one does no teardown and no
     * system status check.
     */
    public void onLoginDialogCompleted(String authenticator) {

        connecting = true;
        if (connectionMode != MultiplayerConnectionMode.LoginOnly) {
            multiplayerUIDelegate.displayModalProgress("Connecting to Multiplayer");
        }

        multiplayerLoginController.login(authenticator, new MultiplayerLoginController.LoginCompletionHandler() {
            @Override
            public void onCompleted(MultiplayerLoginStatus status, boolean accountCreated, Throwable e) {
                switch (status) {

                    case Success:
                        // In LoginOnly, only a newly created account gets the NewAccountLoginOnly
                        // flow and the nav screen. An existing account goes straight to the
                        // success handler, with no room connect.
                        if (connectionMode == MultiplayerConnectionMode.LoginOnly) {
                            if (accountCreated) {
                                multiplayerNavController.setNavigationFlow(MultiplayerNavController.MultiplayerNavigationFlow.NewAccountLoginOnly);
                                multiplayerNavController.showWhenLoaded();
                            }
                        } else {
                            // The NewAccount flow is set before the room connect. The nav
                            // controller is then shown by serverConnectionSucceeded, and only in
                            // MultiplayerMenu mode.
                            if (accountCreated) {
                                multiplayerNavController.setNavigationFlow(MultiplayerNavController.MultiplayerNavigationFlow.NewAccount);
                            }

                            // Successful login, so Connect to the room server
                            connectToRoomServer();
                        }

                        if (successHandler != null) {
                            successHandler.onCompleted();
                            successHandler = null;
                        }
                        break;

                    // Here all three error statuses end with an alert; unlike the auto-login path,
                    // a LoginError does not reopen the login dialog. The alert also needs a
                    // non-null e.
                    case ServiceAccountError:
                    case ConnectionError:
                    case LoginError: {
                        finishedConnecting(true);
                        String title = "Connection Error";
                        if (e instanceof MultiplayerLoginControllerError)
                            title = ((MultiplayerLoginControllerError) e).getTitle();
                        multiplayerUIDelegate.displayAlert(title, e.getMessage());
                        break;
                    }

                    default:
                        finishedConnecting(true);
                        break;
                }
            }
        });
    }

    /**
     * Called only after a successful login, from either login path.
     */
    private void connectToRoomServer() {

        // Request the current user's rating
        accountService.requestCurrentUserRating(null);
        // Shown again unconditionally, so a LoginOnly attempt never reaches this point.
        multiplayerUIDelegate.displayModalProgress("Connecting to Multiplayer");

        // Choose a random server everytime
        List<String> pairs = (List<String>)appConfig.getObject("RoomServerHostPortPairs");
        // RoomServerHostPortPairs holds "host:port" strings. With ["a:9000", "b:9001"], nextInt(2)
        // may return 1, which gives host "b" and port 9001. An empty list makes nextInt throw, and
        // a non-numeric port makes parseInt throw.
        int index = new Random().nextInt(pairs.size());
        String[] components = pairs.get(index).split(":");
        String serverHost = components[0];
        int serverPort = Integer.parseInt(components[1]);

        // Observers are added before connect is called, so a result notification posted during the
        // connect is already observed.
        registerForConnectionNotifications();
        // Clearing the switching flag makes serverDidDisconnect treat a later room server
        // disconnect as a real loss.
        roomServerConnection.setSwitchingServers(false);
        roomServerConnection.connect(serverHost, serverPort);
    }

    /**
     * Ends the current attempt and detaches the three connection observers, so stray connect
     * results arriving afterwards are ignored. The success path passes false, which leaves the
     * modal progress up.
     */
    protected void finishedConnecting(boolean hideProgress)
    {
        connecting = false;
        notificationCenter.removeObserver(this, "ConnectedToServerNotification");
        notificationCenter.removeObserver(this, "ServerConnectionFailedNotification");
        notificationCenter.removeObserver(this, "ServerConnectionRefusedNotification");
        if (hideProgress) {
            multiplayerUIDelegate.hideModalProgress();
        }
    }

    // Checks the remote multiplayer system status and minimum protocol version before connecting
    protected void checkMultiplayerSystemAvailabilityWithResponseHandler(final SuccessCompletionHandler responseHandler)
    {
        // The status document is fetched from the client config location under "multiplayer" with
        // the v3 file name.
        String clientConfigUrl = AndroidUtils.getClientConfigUrl("multiplayer", "systemStatus-v3.json");
        logger.debug("MCC: Checking multiplayer system status");
        networkUtils.downloadJsonDictionaryFromUrl(clientConfigUrl, new NetworkUtils.JsonCompletionHandler() {
            @Override
            public void onSuccess(Map<String, Object> responseJson) {
                logger.debug("MCC: multiplayer system status download successful");
                // A missing minProtocolVersion counts as 0 and never blocks. Any JSON number is
                // accepted and truncated by intValue, so 3.0 becomes 3.
                int minProtocolVersion = 0;
                if (responseJson.containsKey("minProtocolVersion")) {
                    minProtocolVersion = ((Number) responseJson.get("minProtocolVersion")).intValue();
                }
                String status = (String)responseJson.get("status");
                String androidStatus = (String)responseJson.get("androidStatus");

                // If the server requires protocol 5 and AccountService reports 4, the update
                // dialog is shown and the caller gets false. The dialog buttons lead to
                // upgradeAppLater or upgradeAppNow.
                if (minProtocolVersion > AccountService.protocolVersion()) {
                    logger.debug("Protocol version below min version: {}", minProtocolVersion);
                    finishedConnecting(true);
                    multiplayerUIDelegate.displayConfirmDialog("Update Required",
                            "You need to update to the latest version to connect to multiplayer.",
                            "Later", new Runnable() { public void run() { upgradeAppLater(); } },
                            "Update", new Runnable() { public void run() { upgradeAppNow(); } });
                    responseHandler.onCompleted(false);
                }
                else if (status == null || !status.equals("OK") || (androidStatus != null && !androidStatus.equals("OK"))) {
                    // Reached when status is missing or not "OK", or when androidStatus is present
                    // and not "OK". A missing androidStatus does not block, but status "OK" with
                    // androidStatus "DOWN" does.
                    logger.debug("MCC: Multiplayer system status: Not OK");
                    finishedConnecting(true);
                    // The Android-specific message wins over the general one. The fixed text is
                    // used only when both are absent.
                    String userMessage = (String)responseJson.get("androidUserMessage");
                    if (userMessage == null) {
                        userMessage = (String)responseJson.get("userMessage");
                    }

                    if (userMessage != null) {
                        multiplayerUIDelegate.displayAlert("Multiplayer", userMessage);
                    } else {
                        multiplayerUIDelegate.displayAlert("Multiplayer", "Sorry, the multiplayer system is unavailable right now. Please try again later.");
                    }
                    responseHandler.onCompleted(false);
                }
                else {
                    logger.debug("MCC: Multiplayer system status: OK");
                    // This is the only path that reports true, and it does not call
                    // finishedConnecting, so the progress and the connecting flag stay in place
                    // for login.
                    responseHandler.onCompleted(true);
                }
            }

            @Override
            public void onFailure(String message, Throwable e) {
                logger.debug("MCC: Multiplayer system status download failed");
                finishedConnecting(true);
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("Source", "MultiplayerConnectionController");
                extraData.put("Type", "ErrorCheckingSystemStatus");
                // A null message becomes an empty string, but e itself is dereferenced, so it must
                // be non-null.
                extraData.put("ErrorDescription", e.getMessage() != null ? e.getMessage() : "");
                analytics.trackError("MultiplayerConnectionController/ErrorCheckingSystemStatus");
                analytics.trackEvent("Error", extraData);
                multiplayerUIDelegate.displayAlert("Multiplayer", "Sorry, the multiplayer connection failed. Please try again later.");
                responseHandler.onCompleted(false);
            }
        });
    }

    /**
     * Ignores connect results from any connection other than the room server, and repeat results
     * once connected. getObject() must be non-null for equals to be called.
     * EnterMultiplayerNotification is posted in every mode.
     */
    public void serverConnectionSucceeded(Notification notification) {

        if (!connectedToRoomServer && notification.getObject().equals(roomServerConnection)) {
            connectedToRoomServer = true;
            finishedConnecting(false);
            if (connectionMode == MultiplayerConnectionMode.MultiplayerMenu) {
                multiplayerNavController.showWhenLoaded();
            }
            notificationCenter.postNotification("EnterMultiplayerNotification", null);
        }
    }

    /**
     * Unlike the other two handlers, this one does not check which connection failed: any failure
     * notification while the observers are registered ends the attempt with the same alert.
     */
    public void serverConnectionFailed(Notification notification) {

        connectedToRoomServer = false;
        finishedConnecting(true);

        // The connection to the room server failed
        Map<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("Source", "MultiplayerConnectionController");
        extraData.put("Type", "ServerConnectionFailed");
        analytics.trackEvent("Error", extraData);
        multiplayerUIDelegate.displayAlert("Multiplayer", "Sorry, the multiplayer system is having problems and we're working hard to fix them. Please check back soon.");
    }

    /**
     * Acts only for the room server. The title and message come from the notification's userInfo,
     * with fixed fallbacks. A suggestedAction of "upgrade" gives the same Later/Update choice as
     * the protocol version check.
     */
    public void serverConnectionRefused(Notification notification) {
        if (notification.getObject().equals(roomServerConnection)) {
            connectedToRoomServer = false;
            finishedConnecting(true);
            String message = notification.getUserInfoKey("userMessage") != null ? (String)notification.getUserInfoKey("userMessage") : "Sorry, the multiplayer connection failed. Please try again later.";
            String title = notification.getUserInfoKey("title") != null ? (String)notification.getUserInfoKey("title") : "Connection Failed";
            String suggestedAction = (String) notification.getUserInfoKey("suggestedAction");
            if (suggestedAction != null && suggestedAction.equals("upgrade")) {
                multiplayerUIDelegate.displayConfirmDialog(title, message,
                        "Later", new Runnable() { public void run() { upgradeAppLater(); } },
                        "Update", new Runnable() { public void run() { upgradeAppNow(); } });
            } else {
                multiplayerUIDelegate.displayAlert(title, message);
            }
        }
    }

    /**
     * Observed from construction onward, not only during a connect attempt. Connections are
     * compared by reference with ==.
     */
    public void serverDidDisconnect(Notification notification) {

        ServerConnection conn = (ServerConnection) notification.getObject();
        if (conn == gameServerConnection) {
            // A lost game server matters only during a game. The player leaves just the table if
            // the room server is still up, and is fully disconnected otherwise.
            if (multiplayerState.getGame() != null) {
                multiplayerUIDelegate.displayAlert("Connection Lost", "Sorry, the multiplayer connection was lost. Please try again later.", true);
                if (roomServerConnection.isConnected()) {
                    multiplayerController.leaveTable(true);
                } else {
                    multiplayerController.disconnectMultiplayer();
                }
            }
        }
        else if (conn == roomServerConnection) {
            // Ignored when the room server was never reported connected, or while it is switching
            // servers. In both cases no alert is shown and the table is kept.
            if (connectedToRoomServer && !roomServerConnection.isSwitchingServers()) {
                connectedToRoomServer = false;
                multiplayerController.updateCurrentTable(null);
                if (multiplayerState.getGame() == null) {
                    // If the game is in progress, we issue an error and leave the room when the
                    // game server is disconnected.
                    multiplayerUIDelegate.displayAlert("Connection Lost", "Sorry, the multiplayer connection was lost. Please try again later.", true);
                    multiplayerController.disconnectMultiplayer();
                }
            }
        }
    }

    /**
     * Ends any attempt in progress, hiding the progress, and then drops both server connections.
     */
    public void terminateMultiplayerConnections() {
        finishedConnecting(true);
        disconnectRoomAndGameServer();
    }

    private void disconnectRoomAndGameServer()
    {
        // The flag is cleared before disconnect, so the resulting room server disconnect fails the
        // connectedToRoomServer check in serverDidDisconnect and shows no "Connection Lost" alert.
        connectedToRoomServer = false;
        if (roomServerConnection.isConnected()) {
            roomServerConnection.disconnect();
        }
        if (gameServerConnection.isConnected()) {
            gameServerConnection.disconnect();
        }
    }

    /**
     * Only records the choice in analytics; the flow is not retried.
     */
    protected void upgradeAppLater() {
        analytics.trackEvent("Multiplayer/RejectedClient/UpgradeLater", new HashMap<String, Object>());
    }

    /**
     * Records the choice and asks the UI delegate to open the app's store listing.
     */
    protected void upgradeAppNow() {
        analytics.trackEvent("Multiplayer/RejectedClient/UpgradeNow", new HashMap<String, Object>());
        multiplayerUIDelegate.showAppInAppStore();
    }

    private void showAccountSetupForLoginOnly() {
    }


    /**
     * A null activity while multiplayer is active schedules one disconnect on the main looper
     * after the configured delay. For example, 600 seconds gives 600 * 1000L = 600000 ms. Any
     * other case cancels a pending timer.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;

        // Disconnect multiplayer after an idle timeout while no activity is shown
        if (currentActivity == null && multiplayerController.isMultiplayerActive()) {
            if (multiplayerController.isMultiplayerActive() && idleTimeoutHandler == null) {
                idleTimeoutHandler = new Handler(Looper.getMainLooper());
                idleTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked when the timer fires, because multiplayer may already have
                        // ended during the delay.
                        if (multiplayerController.isMultiplayerActive()) {
                            multiplayerController.disconnectMultiplayer();
                        }
                        idleTimeoutHandler = null;
                    }
                }, appConfig.getInteger(MultiplayerIdleTimeoutSeconds) * 1000L);
            }
        }
        else if (idleTimeoutHandler != null) {
            // Passing null removes every pending callback and message on this handler. Each timer
            // gets its own handler, so only the idle disconnect is cancelled.
            idleTimeoutHandler.removeCallbacksAndMessages(null);
            idleTimeoutHandler = null;
        }
    }

    /**
     * Returns the flag kept by the connect, failure, refusal, disconnect and teardown paths.
     */
    public boolean isConnectedToRoomServer() {
        return connectedToRoomServer;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<CardGame> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setMultiplayerController(MultiplayerController multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Replacing the notification center later does not move the disconnect observer added in the
     * constructor, nor any connection observers that are already registered.
     */
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setReachabilityChecker(ReachabilityChecker reachabilityChecker) {
        this.reachabilityChecker = reachabilityChecker;
    }

    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setAccountUtils(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    public void setGameServerConnection(ServerConnection gameServerConnection) {
        this.gameServerConnection = gameServerConnection;
    }

    /**
     * Notification handlers compare against whatever instance this field holds when a notification
     * arrives, so events from a replaced connection object are ignored.
     */
    public void setRoomServerConnection(ServerConnection roomServerConnection) {
        this.roomServerConnection = roomServerConnection;
    }

    public void setUserImageService(UserImageService userImageService) {
        this.userImageService = userImageService;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setMultiplayerNavController(MultiplayerNavController multiplayerNavController) {
        this.multiplayerNavController = multiplayerNavController;
    }

    public void setMultiplayerLoginController(MultiplayerLoginController multiplayerLoginController) {
        this.multiplayerLoginController = multiplayerLoginController;
    }

    public void setGeoLocationService(GeoLocationService geoLocationService) {
        this.geoLocationService = geoLocationService;
    }
}
