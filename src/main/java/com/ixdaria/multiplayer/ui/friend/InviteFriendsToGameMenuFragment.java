/*
 * Lets the player pick friends from a grouped list and send them one invitation to the current
 * room and table. The adapter regroups incoming statuses under Online, Offline and Unavailable
 * headers and keeps the chosen user ids in a sorted set. Each tap on a selectable row toggles that
 * set and re-enables or disables the send menu item. Choosing the send item reads the set, builds
 * one invite message for the current room and table, sends it over the room server connection and
 * closes the activity.
 */
package com.ixdaria.multiplayer.ui.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.GameMessage;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.RoomInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.multiplayer.ui.MultiplayerFriendStatus;
import com.ixdaria.multiplayer.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class InviteFriendsToGameMenuFragment extends FriendMenuFragment
{
    /**
     * Held so the selection can enable or disable it; it stays null until the options menu is
     * created, which is why validation checks for null.
     */
    private MenuItem sendInvitationsMenuItem;

    private MultiplayerState multiplayerState;

    public InviteFriendsToGameMenuFragment()
    {
        // Asks the injector to supply the MultiplayerState dependency under the property name
        // multiplayerState; until that happens the field is null, and onOptionsItemSelected reads
        // it.
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.invite_friends_fragment;
    }

    @Override
    public String getTitle()
    {
        return "Invite Friends";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.invite_friends, menu);

        // Stored before validating so the item's first enabled state matches any selection made
        // before the menu existed.
        sendInvitationsMenuItem = menu.findItem(R.id.actionSendInvitations);

        validateSendInvitationsMenuItem();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Sends only when a room, a table and at least one selected id are all present, but
        // finishes the activity in every case, so pressing send with nothing to send simply closes
        // the screen.
        if (item.getItemId() == R.id.actionSendInvitations)
        {
            RoomInfo roomInfo = multiplayerState.getCurrentRoom();
            TableInfo tableInfo = multiplayerState.getCurrentTable();

            MultiplayerInviteFriendsToGameStatusAdapter multiplayerInviteFriendsToGameAdapter = (MultiplayerInviteFriendsToGameStatusAdapter)friendStatusAdapter;
            Set<Long> selectedUserIds = multiplayerInviteFriendsToGameAdapter.getSelectedUserIds();

            if ( (roomInfo != null) && (tableInfo != null) && (selectedUserIds.size() > 0))
            {
                // The TreeSet is copied into a list, so the ids go out in ascending order, e.g. a
                // selection of {42, 7} becomes [7, 42].
                GameMessage gameMessage = messageFactory.createInviteFriendsMessage(new ArrayList<Long>(selectedUserIds), roomInfo.getUniqueId(), tableInfo.getUuid() );
                roomServerConnection.sendMessage(gameMessage);
            }

            getActivity().finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables sending only when at least one friend is selected; it runs after every selection
     * toggle and every status refresh, and does nothing before the menu is created.
     */
    private void validateSendInvitationsMenuItem()
    {
        if (sendInvitationsMenuItem != null)
        {
            MultiplayerInviteFriendsToGameStatusAdapter multiplayerInviteFriendsToGameAdapter = (MultiplayerInviteFriendsToGameStatusAdapter)friendStatusAdapter;
            Set<Long> selectedUserIds = multiplayerInviteFriendsToGameAdapter.getSelectedUserIds();
            sendInvitationsMenuItem.setEnabled( selectedUserIds.size() > 0 );
        }
    }

    @Override
    protected MultiplayerFriendStatusAdapter createFriendStatusAdapter()
    {
        return new MultiplayerInviteFriendsToGameStatusAdapter();
    }

    // Dependency injection called.
    public void setMultiplayerState(MultiplayerState multiplayerState)
    {
        this.multiplayerState = multiplayerState;
    }

    /**
     * Builds a flat list that mixes FriendStatusHeader markers with friend statuses and appends
     * one extra row after it; the selection set lives here and survives status refreshes.
     */
    private class MultiplayerInviteFriendsToGameStatusAdapter extends MultiplayerFriendStatusAdapter
    {
        private List<Object> sortedStatusesWithHeaderObjects = null; // Will contain MultiplayerFriendStatus and FriendStatusHeader objects.
        /**
         * A TreeSet, so adding an id twice has no effect and getSelectedUserIds iterates in
         * ascending order.
         */
        private Set<Long> selectedUserIds = new TreeSet<>();

        public MultiplayerInviteFriendsToGameStatusAdapter()
        {
        }

        @Override
        public int getCount()
        {
            // Returns 0 until setStatuses has run. Otherwise 5 entries give 6 rows (the 5 plus the
            // send-request row), while an empty list gives 2 rows: the send-request row at
            // position 0 and the no-friends row at position 1.
            return sortedStatusesWithHeaderObjects == null ? 0 : (Math.max(1, sortedStatusesWithHeaderObjects.size()) + 1); // Add 1 because there is a trailing item for the send friend request button.
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 3 is a header, 0 a friend row, 2 the row right after the list (send-request)
            // and 1 any row beyond that, which exists only when the list is empty.
            if (position < sortedStatusesWithHeaderObjects.size())
            {
                if ( sortedStatusesWithHeaderObjects.get(position) instanceof FriendStatusHeader)
                    return 3;
                else
                    return 0;
            }
            else if (position == sortedStatusesWithHeaderObjects.size())
                return 2;
            else
                return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Must cover all four type numbers 0 to 3 that getItemViewType returns, since the list
            // recycles views per type.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View result = null;

            int positionType = getItemViewType(position);
            switch (positionType)
            {
                case 0:
                    result = getFriendStatusView((MultiplayerFriendStatus) sortedStatusesWithHeaderObjects.get(position), convertView, parent);
                    // Hides the divider under the last row of a group, that is when the next entry
                    // is a header or there is no next entry, so groups don't end with a line.
                    boolean hideBottomDivider = (position + 1) >= sortedStatusesWithHeaderObjects.size() || (sortedStatusesWithHeaderObjects.get(position + 1) instanceof FriendStatusHeader);
                    View bottomDivider = result.findViewById(R.id.viewBottomDivider);
                    bottomDivider.setVisibility(hideBottomDivider ? View.GONE : View.VISIBLE);
                    break;
                case 1:
                    result = getNoFriendsView(convertView, parent);
                    break;
                case 2:
                    result = getSendFriendRequestView(convertView, parent);
                    break;
                case 3:
                    result = getHeaderView((FriendStatusHeader)sortedStatusesWithHeaderObjects.get(position), convertView, parent);
                    break;
            }

            return result;
        }

        /**
         * Reuses the recycled view when given one; headers have their own view type, so a recycled
         * view here comes from another header.
         */
        private View getHeaderView(FriendStatusHeader friendStatusHeader, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.multiplayer_friend_status_header, parent, false);
            }

            TextView titleTextView = convertView.findViewById(R.id.textViewTitle);
            titleTextView.setText(friendStatusHeader.getTitle());

            return convertView;
        }

        @Override
        protected View getFriendStatusView(final MultiplayerFriendStatus friendStatus, View convertView, ViewGroup parent)
        {
            View result = super.getFriendStatusView(friendStatus, convertView, parent);

            final long userId = friendStatus.getFriendInfo().getUserId();

            final CheckBox playerCheckBox = result.findViewById(R.id.checkBoxPlayer);
            // Friends at a table get an invisible checkbox and no click listener, so they can't be
            // selected; INVISIBLE rather than GONE keeps the space the checkbox takes on
            // selectable rows.
            if (friendStatus.isAtTable())
            {
                playerCheckBox.setVisibility(View.INVISIBLE);
            }
            else
            {
                playerCheckBox.setVisibility(View.VISIBLE);
            }
            // Checkbox and background are both reset from the selection on every bind, because a
            // recycled row may still show another friend's state.
            playerCheckBox.setChecked( selectedUserIds.contains(userId));

            final View boundedContainerView = result.findViewById(R.id.friendStatusBoundedContainer);
            boundedContainerView.setBackground( selectedUserIds.contains(userId) ? getResources().getDrawable(R.color.multiplayer_friend_status_selected_background) : null );

            // Hide the popup player menu button
            ImageButton playerPopupMenuButton = result.findViewById(R.id.buttonPlayerPopupMenu);
            playerPopupMenuButton.setVisibility(View.GONE);

            if (friendStatus.isAtTable() )
            {
                // The listener is cleared explicitly since a recycled view may still carry a
                // toggle listener from a selectable friend.
                result.setOnClickListener( null );
            }
            else
            {
                // Toggles this friend's id in the set and updates this row's checkbox and
                // background in place, without notifying the adapter, then revalidates the send
                // menu item.
                result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( selectedUserIds.contains(userId) )
                        {
                            selectedUserIds.remove(userId);
                            playerCheckBox.setChecked(false);
                            boundedContainerView.setBackground(null);
                        }
                        else
                        {
                            selectedUserIds.add(userId);
                            playerCheckBox.setChecked(true);
                            boundedContainerView.setBackground(getResources().getDrawable(R.color.multiplayer_friend_status_selected_background));
                        }

                        selectedFriendsDidChange();
                    }
                });
            }

            GameButton joinTableButton = result.findViewById(R.id.buttonJoinPlayer);
            // Hidden because this screen only invites and never joins a table.
            joinTableButton.setVisibility(View.INVISIBLE);

            return result;
        }

        public Set<Long> getSelectedUserIds()
        {
            // Returns the live set rather than a copy, so callers see later toggles.
            return selectedUserIds;
        }

        protected void selectedFriendsDidChange()
        {
            validateSendInvitationsMenuItem();
        }

        @Override
        public void setStatuses( List<MultiplayerFriendStatus> statuses )
        {
            List<MultiplayerFriendStatus> onlineFriendStatuses = new ArrayList<>();
            List<MultiplayerFriendStatus> offlineFriendStatuses = new ArrayList<>();
            List<MultiplayerFriendStatus> unavailableFriendStatuses = new ArrayList<>();

            // Splits statuses in one pass: online and not at a table, offline, and online but at a
            // table; the third group can't be invited, so those ids are also dropped from the
            // selection.
            for (MultiplayerFriendStatus friendStatus : statuses)
            {
                if ( friendStatus.isOnline() && (!friendStatus.isAtTable()) )
                {
                    onlineFriendStatuses.add(friendStatus);
                }
                else if (!friendStatus.isOnline())
                {
                    offlineFriendStatuses.add(friendStatus);
                }
                else
                {
                    unavailableFriendStatuses.add(friendStatus);
                    selectedUserIds.remove( friendStatus.getFriendInfo().getUserId() );
                }
            }

            // Each group gets a header only when it has members and keeps its input order; e.g.
            // online friends A and B plus C at a table give [Online header, A, B, Unavailable
            // header, C].
            sortedStatusesWithHeaderObjects = new ArrayList<>();

            if (onlineFriendStatuses.size() > 0) {
                sortedStatusesWithHeaderObjects.add(new FriendStatusHeader("Online Friends"));
                sortedStatusesWithHeaderObjects.addAll(onlineFriendStatuses);
            }

            if (offlineFriendStatuses.size() > 0) {
                sortedStatusesWithHeaderObjects.add(new FriendStatusHeader("Offline Friends"));
                sortedStatusesWithHeaderObjects.addAll(offlineFriendStatuses);
            }

            if (unavailableFriendStatuses.size() > 0) {
                sortedStatusesWithHeaderObjects.add(new FriendStatusHeader("Unavailable Friends (In a Game)"));
                sortedStatusesWithHeaderObjects.addAll(unavailableFriendStatuses);
            }

            // The ungrouped list is passed on as well; the rows this adapter draws come from the
            // grouped list built above.
            super.setStatuses( statuses );

            // Revalidates the menu item because selections may have been removed above.
            selectedFriendsDidChange();
        }
    }

    /**
     * Marker entry for the mixed list; getItemViewType tells it apart from friend statuses with
     * instanceof and its title is shown as a section heading.
     */
    protected static class FriendStatusHeader
    {
        String title;

        public FriendStatusHeader(String title)
        {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
