/*
 * Builds the account menu screen and carries out logout and account deletion. The constructor
 * injects its services and subscribes to the delete-user completion notification. onViewCreated
 * wires five menu buttons and shows the GDPR revoke text for European Economic Area users, and
 * onResume hides the Tokens button when tokens are unlimited. A successful deletion ends in
 * logout, whether it is reported by callback or by notification.
 */
package com.ixdaria.multiplayer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdaria.accountclient.TokenService;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.android.view.GameMenuButtonFragment;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerLoginController;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

public class AccountMenuFragment extends MultiplayerMenuFragment {

    /**
     * The constructor requests injection for each of these fields, and the public setters below
     * accept the same objects.
     */
    protected MultiplayerController<?> multiplayerController;
    protected NotificationCenter notificationCenter;
    protected MultiplayerUiDelegate<?> multiplayerUIDelegate;
    protected AppKeyValueStore appKeyValueStore;
    protected TokenService tokenService;
    protected MultiplayerLoginController multiplayerLoginController;
    protected GeoLocationService geoLocationService;

    public AccountMenuFragment() {

        super();

        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "TokenService", "tokenService");
        DependencyInjector.requestInjection(this, MultiplayerLoginController.class);
        DependencyInjector.requestInjection(this, GeoLocationService.class);

        // Uses notificationCenter right after its injection request, so this line relies on the
        // injection having set it already. Notifications arrive at the method named
        // deleteUserCompleted.
        notificationCenter.addObserver(this, "deleteUserCompleted", "DeleteUserCompletedNotification");
    }

    /**
     * getLayoutId and getTitle supply this screen's layout resource and its title.
     */
    public int getLayoutId() {

        return R.layout.account_fragment;
    }

    @Override
    public String getTitle() {

        return "Account";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Each button is looked up as a child fragment and given a title and a click listener. The
        // three navigation buttons open another menu screen using the class the fragmentFactory
        // returns.
        GameMenuButtonFragment tokenButtonFragment = (GameMenuButtonFragment)findChildFragmentById(R.id.fragmentTokens);
        tokenButtonFragment.setTitle("Tokens");
        tokenButtonFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showMenuActivity(fragmentFactory.getAddTokensClass(), null);
            }
        });

        GameMenuButtonFragment ratingButtonFragment = (GameMenuButtonFragment)findChildFragmentById(R.id.fragmentRating);
        ratingButtonFragment.setTitle("Your Rating");
        ratingButtonFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showMenuActivity(fragmentFactory.getRatingClass(), null);
            }
        });

        GameMenuButtonFragment editProfileButtonFragment = (GameMenuButtonFragment)findChildFragmentById(R.id.fragmentEditProfile);
        editProfileButtonFragment.setTitle("Edit Profile");
        editProfileButtonFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showMenuActivity(fragmentFactory.getEditProfileClass(), null);
            }
        });

        GameMenuButtonFragment logoutButtonFragment = (GameMenuButtonFragment)findChildFragmentById(R.id.fragmentLogout);
        logoutButtonFragment.setTitle("Logout");
        // Logout and Delete Account act in place rather than opening a screen, so they show no
        // arrow.
        logoutButtonFragment.setHasArrow(false);
        logoutButtonFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                logout();
            }
        });

        GameMenuButtonFragment deleteAccountButtonFragment = (GameMenuButtonFragment)findChildFragmentById(R.id.fragmentDeleteAccount);
        deleteAccountButtonFragment.setTitle("Delete Account");
        deleteAccountButtonFragment.setHasArrow(false);
        deleteAccountButtonFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                deleteAccount();
            }
        });

        // The text is only switched to visible here; other users keep whatever visibility the
        // layout gives it.
        if (this.geoLocationService.isEuropeanEconomicAreaUser()) {

            ((TextView)view.findViewById(R.id.textViewGDPRRevoke)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checked on every resume rather than once, so the Tokens button reflects the token data each
     * time the screen comes back. It is hidden (GONE, taking no space) for unlimited tokens and
     * shown otherwise.
     */
    @Override
    public void onResume() {

        super.onResume();

        GameMenuButtonFragment tokenButtonFragment = (GameMenuButtonFragment)findChildFragmentById(R.id.fragmentTokens);

        View view = tokenButtonFragment.getView();
        view.setVisibility(this.tokenService.getServerTokenData().isUnlimitedTokens() ? View.GONE : View.VISIBLE);
    }

    /**
     * Ends the login session first, then tears down the multiplayer connection.
     */
    protected void logout() {

        this.multiplayerLoginController.logout();

        this.multiplayerController.disconnectMultiplayer();
    }

    /**
     * Nothing is deleted until the user confirms in the dialog.
     */
    protected void deleteAccount() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());

        alert.setTitle("Delete Account");
        alert.setMessage("Are you sure you want to delete your account for all Example Games multiplayer games?");

        alert.setPositiveButton("Delete Account", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // The stored account consent flag is cleared before the request is sent, so it
                // stays false whether or not deletion succeeds.
                AccountMenuFragment.this.appKeyValueStore.setBoolean("GDPRAccountConsentKey", false);

                AccountMenuFragment.this.multiplayerLoginController.deleteUser(new SuccessCompletionHandler() {

                    @Override
                    public void onCompleted(boolean success) {

                        // Success logs out; failure shows an alert and leaves the user logged in.
                        if (success) {

                            AccountMenuFragment.this.logout();

                        } else {

                            AccountMenuFragment.this.multiplayerUIDelegate.displayAlert("Account Deletion Failed", "Sorry, there was an error deleting your account. Please notify us at support@company.example of this error.");
                        }
                    }
                });
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            // Empty listener: choosing Cancel only closes the dialog.
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        alert.create().show();
    }

    /**
     * Same outcome as the dialog callback, but driven by DeleteUserCompletedNotification. It logs
     * out only when userInfo holds success set to true; a missing or false value shows the failure
     * alert.
     */
    public void deleteUserCompleted(Notification notification) {

        if ((notification.getUserInfoKey("success") != null) && (boolean)notification.getUserInfoKey("success")) {

            this.logout();

        } else {

            this.multiplayerUIDelegate.displayAlert("Account Deletion Failed", "Sorry, there was an error deleting your account. Please notify us at help@mail.example of this error.");
        }
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {

        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerLoginController(MultiplayerLoginController multiplayerLoginController) {
        this.multiplayerLoginController = multiplayerLoginController;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {

        this.notificationCenter = notificationCenter;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {

        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {

        this.appKeyValueStore = appKeyValueStore;
    }

    public void setGeoLocationService(GeoLocationService geoLocationService) {

        this.geoLocationService = geoLocationService;
    }

    public void setTokenService(TokenService tokenService) {

        this.tokenService = tokenService;
    }
}
