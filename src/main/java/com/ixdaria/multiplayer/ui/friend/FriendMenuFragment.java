/*
 * Base fragment for a friends list that shows each friend's avatar, name, online state and a join
 * button, with subclasses supplying the list adapter. A refresh asks the friend service for the
 * friend list, then sends a status request for those ids over the room server connection. The
 * reply arrives as a notification handled by foundFriends, which merges it with the stored friend
 * list, sorts it and pushes it to the adapter. Refreshes start on resume, from the refresh menu
 * action, and after a failed table join.
 */
package com.ixdaria.multiplayer.ui.friend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.accountclient.FriendService;
import com.ixdaria.accountclient.model.FriendInfo;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MessageFactory;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.ServerConnection;
import com.ixdaria.multiplayer.ui.MultiplayerFriendController;
import com.ixdaria.multiplayer.ui.MultiplayerFriendStatus;
import com.ixdaria.multiplayer.ui.MultiplayerMenuFragment;
import com.ixdaria.multiplayer.ui.R;
import com.ixdaria.multiplayer.ui.UserImageService;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Network multiplayer Friend menu UI.
 * </p>
 */
public abstract class FriendMenuFragment extends MultiplayerMenuFragment {
    /**
     * Created in the constructor, before any view exists, and attached to the list view in
     * onViewCreated.
     */
    protected MultiplayerFriendStatusAdapter friendStatusAdapter;
    /**
     * The latest friend list from a successful refresh. It stays null until the first one, and
     * while it is null foundFriends ignores status replies.
     */
    protected List<FriendInfo> friendInfos;
    /**
     * Holds the same list object that was last passed to the adapter.
     */
    protected List<MultiplayerFriendStatus> friendStatuses;
    protected NotificationCenter notificationCenter;
    protected ServerConnection roomServerConnection;
    protected MessageFactory messageFactory;
    protected FriendService friendService;
    protected MultiplayerUiDelegate<?> multiplayerUIDelegate;
    protected MultiplayerFriendController multiplayerFriendController;
    private boolean refreshing = false;

    public FriendMenuFragment() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "RoomServerConnection", "roomServerConnection");
        DependencyInjector.requestInjection(this, "MessageFactory", "messageFactory");
        DependencyInjector.requestInjection(this, "FriendService", "friendService");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerFriendController", "multiplayerFriendController");

        // Observers are registered here, so the injected notification center must already be set.
        // Each call pairs a handler method name with the name of the notification it receives.
        notificationCenter.addObserver(this, "foundFriends", "FoundFriendStatusesNotification");
        notificationCenter.addObserver(this, "tableJoinFailed", "MultiplayerTableJoinFailedNotification");

        // Calls an abstract method from the constructor, so a subclass's implementation runs
        // before that subclass's own field initialisers.
        friendStatusAdapter = createFriendStatusAdapter();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.join_friend, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.actionRefresh) {
            refreshFriendsList();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called when the server responds with the statuses of our friends.
     */
    public void foundFriends(Notification notification) {
        // The flag is cleared even when the reply is ignored, so a new refresh can start.
        refreshing = false;
        // Replies that arrive while this fragment is not the active menu, or before any friend
        // list has loaded, change nothing.
        if (isActiveMenuFragment() && friendInfos != null) {

            Map<String, Object> statuses = notification.getUserData();

            // We have friend data, so turn it into friend status data.
            List<MultiplayerFriendStatus> friendStatuses = new ArrayList<>();
            for (FriendInfo info : friendInfos) {
                // Statuses are keyed by the friend's user id.
                String userStatusKey = Long.toString(info.getUserId());
                // A friend missing from the reply gets a null map here. The cast is unchecked, so
                // a value that is not a map fails with a ClassCastException.
                Map<String, Object> userInfo = (Map<String, Object>) statuses.get(userStatusKey);
                friendStatuses.add(new MultiplayerFriendStatus(info, userInfo));
            }

            // Sorted before being stored and shown, so the adapter only ever receives the ordered
            // list.
            sortFriendStatuses(friendStatuses);

            this.friendStatuses = friendStatuses;
            friendStatusAdapter.setStatuses(friendStatuses);
        }
    }

    /**
     * Uses the status type's natural ordering; subclasses can override this to order the list
     * differently.
     */
    protected void sortFriendStatuses(List<MultiplayerFriendStatus> friendStatuses) {
        Collections.sort(friendStatuses);
    }

    /**
     * Called when joining a table fails. Refreshes the friend list with the latest info.
     */
    public void tableJoinFailed(Notification notification) {
        if (isActiveMenuFragment()) {
            refreshFriendsList();
        }
    }

    /**
     * The refreshing flag keeps one refresh in flight at a time. foundFriends, onResume and a
     * failed refresh clear it. A refresh that completes while inactive blocks further refreshes
     * until one of those runs.
     */
    public void refreshFriendsList() {
        if (!refreshing) {
            refreshing = true;
            friendService.refreshFriends(new FriendService.FriendCompletionHandler() {
                @Override
                public void onComplete(boolean success, List<FriendInfo> friendInfos) {
                    if (success) {
                        // The friend list is stored whatever the fragment's state; the ids are
                        // then collected in list order for the status request.
                        FriendMenuFragment.this.friendInfos = friendInfos;

                        if (isActiveMenuFragment()) {
                            List<Long> friendIds = new ArrayList<>();
                            for (FriendInfo friendInfo : friendInfos) {
                                friendIds.add(friendInfo.getUserId());
                            }
                            roomServerConnection.sendMessage(messageFactory.createGetFriendStatusesMessage(friendIds));
                        }
                    } else {
                        refreshing = false;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first forces a refresh on every resume, even if an earlier refresh
        // never received its reply.
        refreshing = false;
        refreshFriendsList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, Android does not call onCreateOptionsMenu and the refresh action never
        // appears.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView friendStatusListView = view.findViewById(R.id.listViewFriendStatus);
        friendStatusListView.setAdapter(friendStatusAdapter);
    }

    public void sendFriendRequests() {
        multiplayerFriendController.sendFriendRequests(this);
    }

    protected abstract MultiplayerFriendStatusAdapter createFriendStatusAdapter();

    public ListView getFriendStatusListView() {
        // getView() is null before the view is created and after it is destroyed, so this works
        // only while the view exists.
        return getView().findViewById(R.id.listViewFriendStatus);
    }

    /**
     * Subclasses still implement getCount and getView and can build their rows with the helpers
     * below. getItem and getItemId return fixed values, so row data is read from statuses
     * directly.
     */
    protected abstract class MultiplayerFriendStatusAdapter extends BaseAdapter {
        protected List<MultiplayerFriendStatus> statuses;
        protected UserImageService userImageService;
        protected MultiplayerController<?> multiplayerController;

        public MultiplayerFriendStatusAdapter() {
            DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
            DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        }

        /**
         * The click listener is attached only when the row is inflated; a recycled row keeps the
         * listener it already has.
         */
        protected View getSendFriendRequestView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.send_friend_request, parent, false);

                Button sendFriendRequestsButton = convertView.findViewById(R.id.sendFriendRequestsButton);
                sendFriendRequestsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFriendRequests();
                    }
                });
            }

            return convertView;
        }

        /**
         * A recycled view is returned as is, since this row has no data to bind.
         */
        protected View getNoFriendsView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.no_friends, parent, false);
            }
            return convertView;
        }

        /**
         * position indexes statuses directly, so statuses must be set and position must be below
         * its size.
         */
        protected View getFriendStatusView(int position, View convertView, final ViewGroup parent) {
            return getFriendStatusView(statuses.get(position), convertView, parent);
        }

        /**
         * Every field is rebound on each call, because convertView may be a row last used for a
         * different friend.
         */
        protected View getFriendStatusView(final MultiplayerFriendStatus status, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.multiplayer_friend_status, parent, false);
            }

            ImageView playerImageView = convertView.findViewById(R.id.imageViewPlayer);
            // Goes through the image service's cache and request merging, so rows for the same
            // friend do not each start a download.
            userImageService.loadImage(status.getFriendInfo().getUserId(), true, playerImageView);

            TextView playerNameTextView = convertView.findViewById(R.id.textViewPlayerName);
            playerNameTextView.setText(status.getName());

            TextView playerStatusTextView = convertView.findViewById(R.id.textViewPlayerStatus);
            playerStatusTextView.setText(status.getStatus());

            TextView playerInfoTextView = convertView.findViewById(R.id.textViewPlayerInfo);
            String additionalInfo = status.getFriendInfo().getServiceUserName();
            playerInfoTextView.setText(additionalInfo);

            TextView offline = convertView.findViewById(R.id.textViewOffline);
            // GONE frees the offline label's space, whereas the join button below uses INVISIBLE
            // and keeps its place in the layout.
            offline.setVisibility(status.isOnline() ? View.GONE : View.VISIBLE);

            GameButton joinPlayerButton = convertView.findViewById(R.id.buttonJoinPlayer);
            joinPlayerButton.setVisibility(status.isJoinable() ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on each bind so it captures the current status; it joins
            // that status's room first and then its table.
            joinPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    multiplayerController.joinRoom(status.getRoomUniqueId());
                    multiplayerController.joinTable(status.getTableUuid());
                }
            });

            return convertView;
        }

        public void setStatuses(List<MultiplayerFriendStatus> statuses) {
            this.statuses = statuses;
            // Makes the list view redraw its rows from the new list.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setUserImageService(UserImageService userImageService) {
            this.userImageService = userImageService;
        }

        public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
            this.multiplayerController = multiplayerController;
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setRoomServerConnection(ServerConnection roomServerConnection) {
        this.roomServerConnection = roomServerConnection;
    }

    public void setMessageFactory(MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public void setFriendService(FriendService friendService) {
        this.friendService = friendService;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setMultiplayerFriendController(MultiplayerFriendController multiplayerFriendController) {
        this.multiplayerFriendController = multiplayerFriendController;
    }
}
