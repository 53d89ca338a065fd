/*
 * Shows the create-table screen. It embeds a game-options child fragment, built from the class the
 * fragment factory names, and offers a create action in the options menu. Tapping the action reads
 * the selected options and the public-game choice from that child, asks the multiplayer controller
 * to create a table, and disables the item so it cannot be tapped twice. The item comes back
 * enabled when the menu is rebuilt, which happens on resume and on a join-failed notification
 * while this is the active menu fragment.
 */
package com.ixdaria.multiplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

public class CreateTableMenuFragment extends MultiplayerMenuFragment {

    protected MultiplayerController<?> multiplayerController;
    protected NotificationCenter notificationCenter;

    public CreateTableMenuFragment() {
        super();

        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        // Registered once per instance in the constructor; tableJoinFailed acts only while this
        // fragment is the active menu fragment.
        notificationCenter.addObserver(this, "tableJoinFailed", "MultiplayerTableJoinFailedNotification");
    }

    @Override
    public int getLayoutId() {
        return R.layout.create_table_fragment;
    }

    @Override
    public String getTitle() {
        return "Select Game Options";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the host does not call onCreateOptionsMenu, and the create action does
        // not appear.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup the initial contents of the fragment if necessary.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            Fragment gameOptionFragment;
            try {
                // The options class needs an accessible no-argument constructor; the checked
                // reflection exceptions that newInstance throws are rethrown unchecked.
                gameOptionFragment = fragmentFactory.getGameOptionsClass().newInstance();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }

            // The tag must match the lookup in createTable.
            transaction.add(R.id.gameOptionsContainer, gameOptionFragment, "GameOptionsFragment");

            transaction.commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.create_table, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionCreateTable) {
            createTable();
            // Disabled right after the request, so repeated taps do not create several tables.
            item.setEnabled(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuild the options menu so a previously disabled create action is enabled again.
        getActivity().invalidateOptionsMenu();
    }

    protected void createTable() {
        // The cast expects the factory's class to be a MultiplayerGameOptionsPreferenceFragment.
        MultiplayerGameOptionsPreferenceFragment optionsFragment = (MultiplayerGameOptionsPreferenceFragment)
                getChildFragmentManager().findFragmentByTag("GameOptionsFragment");
        multiplayerController.createTable(
                optionsFragment.getSelectedGameOptions(),
                optionsFragment.isPublicGameSelected()
        );
    }

    public void tableJoinFailed(Notification notification) {
        if (isActiveMenuFragment()) {
            // Re-enable the action bar.
            getActivity().invalidateOptionsMenu();
        }
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
