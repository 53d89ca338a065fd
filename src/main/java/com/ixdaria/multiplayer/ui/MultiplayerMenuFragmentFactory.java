package com.ixdaria.multiplayer.ui;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ui.friend.InviteFriendsToGameMenuFragment;
import com.ixdaria.multiplayer.ui.friend.JoinFriendMenuFragment;
import com.ixdaria.multiplayer.ui.tablelist.TableListMenuFragment;

/**
 * Names the classes of the multiplayer menus, so a game can show its own (its game options at
 * least). Registered as "MultiplayerMenuFragmentFactory".
 */
public abstract class MultiplayerMenuFragmentFactory {

    public MultiplayerMenuFragmentFactory() {
        DependencyInjector.registerObject(this, "MultiplayerMenuFragmentFactory");
    }

    /**
     * The options of a new table, shown in the create table menu.
     */
    public abstract Class<? extends MultiplayerGameOptionsPreferenceFragment> getGameOptionsClass();

    public Class<? extends MultiplayerMenuFragment> getMainMenuClass() {
        return MultiplayerMainMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getTableListClass() {
        return TableListMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getCreateTableClass() {
        return CreateTableMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getFriendsClass() {
        return JoinFriendMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getInviteFriendsClass() {
        return InviteFriendsToGameMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getAccountClass() {
        return AccountMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getAddTokensClass() {
        return AddTokensMenuFragment.class;
    }

    public Class<? extends MultiplayerMenuFragment> getRatingClass() {
        return RatingMenuFragment.class;
    }

    /**
     * Edit profile, the player image chooser for the multiplayer account.
     */
    public Class<? extends MultiplayerMenuFragment> getEditProfileClass() {
        return EditProfileMenuFragment.class;
    }
}
