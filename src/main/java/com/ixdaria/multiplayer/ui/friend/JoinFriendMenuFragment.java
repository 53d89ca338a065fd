/*
 * Shows the player's friends in a list that starts with a send-friend-request row, with a popup on
 * each friend row that offers to unfriend that friend after a confirmation. The adapter offsets
 * list positions by one to make room for that leading row, and shows a no-friends row after it
 * when there are no statuses. Confirming an unfriend asks the friend service to remove the
 * friendship, drops the status from friendStatuses straight away and redraws the list.
 */
package com.ixdaria.multiplayer.ui.friend;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.multiplayer.ui.MultiplayerFriendStatus;
import com.ixdaria.multiplayer.ui.R;

public class JoinFriendMenuFragment extends FriendMenuFragment
{
    public JoinFriendMenuFragment()
    {
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.join_friend_fragment;
    }

    @Override
    public String getTitle()
    {
        return "Friends";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ListView friendStatusListView = view.findViewById(R.id.listViewFriendStatus);
        // With clipping off, rows scroll through the list's padding area instead of being cut at
        // its edge.
        friendStatusListView.setClipToPadding(false);
    }

    @Override
    protected MultiplayerFriendStatusAdapter createFriendStatusAdapter()
    {
        return new MultiplayerJoinFriendStatusAdapter();
    }

    @Override
    protected boolean applyInsetsToRootView()
    {
        // The list view disables clipToPadding in onViewCreated instead.
        return false;
    }

    private class MultiplayerJoinFriendStatusAdapter extends MultiplayerFriendStatusAdapter
    {
        private MultiplayerJoinFriendStatusAdapter()
        {
        }

        @Override
        public int getCount()
        {
            // E.g. 3 friends give 4 rows, the request row at 0 and friends at 1 to 3; no friends
            // give 2 rows, the request row and the no-friends row at 1; null statuses give none.
            return statuses == null ? 0 : (Math.max(1, statuses.size()) + 1); // Add 1 because there is a leading item for the send friend request button.
        }

        @Override
        public int getItemViewType(int position)
        {
            // Position 0 is always the request row (type 2), positions 1 to size are friend rows
            // (type 0), and the one row left exists only when statuses is empty (type 1).
            if (position == 0)
                return 2;
            else if (position - 1 < statuses.size())
                return 0;
            else
                return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View result = null;

            int positionType = getItemViewType(position);
            switch (positionType)
            {
                case 0:
                    // Subtracts one so the friend index skips the leading request row.
                    result = getFriendStatusView( position - 1, convertView, parent);
                    break;

                case 1:
                    result = getNoFriendsView(convertView, parent);
                    break;

                case 2:
                    result = getSendFriendRequestView(convertView, parent);
                    break;
            }

            return result;
        }

        @Override
        protected View getFriendStatusView(int position, View convertView, ViewGroup parent)
        {
            View result = super.getFriendStatusView(position, convertView, parent);

            final MultiplayerFriendStatus status = statuses.get(position);

            // Made visible on every bind rather than left to the layout's default, and its
            // listener is replaced each time so a recycled row acts on the friend it now shows.
            final ImageButton playerPopupMenuButton = result.findViewById(R.id.buttonPlayerPopupMenu);
            playerPopupMenuButton.setVisibility(View.VISIBLE);
            playerPopupMenuButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(getActivity(), playerPopupMenuButton);
                    // One item with group 0, id 1 and order 1; the click listener does not check
                    // the id because it is the only choice.
                    popup.getMenu().add(0, 1, 1, "Unfriend");
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            String message = String.format("Are you sure that you want to unfriend %s?", status.getFriendInfo().getDisplayName());
                            multiplayerUIDelegate.displayConfirmDialog("Unfriend Player", message,
                                    "Cancel", null, "Unfriend", new Runnable() {
                                @Override
                                public void run() {
                                    // The completion handler ignores the result, and the status is
                                    // removed from friendStatuses right after the request is sent,
                                    // without waiting for it, before the list is redrawn.
                                    friendService.unfriendUser(status.getFriendInfo().getUserId(), new SuccessCompletionHandler() {
                                        @Override
                                        public void onCompleted( boolean success )
                                        {
                                        }
                                    });

                                    friendStatuses.remove(status);
                                    MultiplayerJoinFriendStatusAdapter.this.notifyDataSetChanged();
                                }
                            });
                            return true;
                        }
                    });

                    popup.show();
                }
            });

            return result;
        }
    }
}
