/*
 * Drives the in-game chat panel. It fills the canned-phrase buttons from config, lists table
 * messages through an adapter, sends typed or canned messages through the chat controller, and
 * slides its content in and out. Canned phrases are throttled through one static state object that
 * all instances share: each send disables the phrase buttons for a configured number of seconds
 * and, while matchmaking, counts toward a per-hand limit that notifications reset. Each instance
 * registers itself as the current one in onResume and clears that in onPause, so delayed timers
 * and resets update whichever instance is on screen.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ChatController;
import com.ixdaria.multiplayer.ChatMessage;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatFragment extends AstarFullscreenFragment {

    /**
     * Posted with this fragment as sender from onPause and onResume, so other code can tell when
     * the chat panel leaves or returns to the foreground.
     */
    public static final String ChatFragmentDidPauseNotification = "ChatFragmentDidPauseNotification";
    public static final String ChatFragmentDidResumeNotification = "ChatFragmentDidResumeNotification";
    /**
     * Config keys whose defaults the constructor registers: the phrase list, the cooldown in
     * seconds after a canned phrase, and the per-hand canned-phrase limit applied in the limited
     * interface.
     */
    private static final String MultiplayerChatPhrasesKey = "MultiplayerChatPhrases";
    private static final String MultiplayerChatCannedPhraseDeactiveSeconds = "MultiplayerChatCannedPhraseDeactiveSeconds";
    private static final String MultiplayerChatCannedPhraseLimitPerHand = "MultiplayerChatCannedPhraseLimitPerHand";

    /** Caches some fragment state (canned chat phrase counts, etc.) so it can persist across instances. */
    private static ChatFragmentPersistentState chatFragmentState = new ChatFragmentPersistentState();

    /**
     * Collaborators requested from the dependency injector in the constructor; the setters at the
     * end of the class assign the same fields.
     */
    AppConfig appConfig;
    NotificationCenter notificationCenter;
    AccountService accountService;
    MultiplayerState multiplayerState;
    ChatController chatController;
    MultiplayerUiDelegate<?> multiplayerUIDelegate;

    /**
     * Created in the constructor rather than with the view, because the observer registered there
     * can call chatMessagesDidUpdate before the list view exists.
     */
    ChatMessagesAdapter chatMessagesAdapter;
    /**
     * Set by animateIn when no activity is attached yet; onViewCreated checks it and runs the
     * deferred slide-in.
     */
    boolean needsAnimateIn;

    public ChatFragment() {
        // Each request names a dependency and the field to fill. The lines after these use
        // notificationCenter and appConfig at once, so they depend on these requests having filled
        // those fields.
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "ChatController", "chatController");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");

        // The method name given here must match chatMessagesDidUpdate below. The registration is
        // made once per instance at construction, not tied to the view lifecycle.
        notificationCenter.addObserver(this, "chatMessagesDidUpdate", "ChatMessagesDidUpdateNotification");

        // Set up the defaults for some standard configs used in the chat interface.
        appConfig.registerDefaultValue(MultiplayerChatPhrasesKey, Arrays.asList("Good Luck", "Let's Go!", "Nice One!", "Ouch.", "No Way!", "Good Game"));
        appConfig.registerDefaultValue(MultiplayerChatCannedPhraseDeactiveSeconds, 5);
        appConfig.registerDefaultValue(MultiplayerChatCannedPhraseLimitPerHand, 3);

        chatMessagesAdapter = new ChatMessagesAdapter();
        needsAnimateIn = false;
    }
    /** {@inheritDoc} */
    @Override
    public int getLayoutId() {
        return R.layout.chat_fragment;
    }

    /**
     * Worked example: a passed bottom inset of 24 and an IME bottom inset of 300 give a bottom
     * inset of 300, while a side where the IME inset is 0 keeps the passed value.
     */
    @Override
    protected void applyInsets(Rect insets) {
        // Treat the IME as an implicit inset for this fragment: for each side, use whichever is
        // larger of the passed-in inset and the IME inset.
        Rect implicitInsetForImeAdjustment = new Rect(
                Math.max(insets.left, LayoutUtils.ImeInsets.left),
                Math.max(insets.top, LayoutUtils.ImeInsets.top),
                Math.max(insets.right, LayoutUtils.ImeInsets.right),
                Math.max(insets.bottom, LayoutUtils.ImeInsets.bottom)
        );

        super.applyInsets(
                implicitInsetForImeAdjustment
        );
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The unchecked cast expects the config value under this key to be a list of strings, like
        // the registered default.
        List<String> phrases = (List<String>) appConfig.getObject(MultiplayerChatPhrasesKey);

        // Update the phrase buttons with the phrases from the config.
        final List<GameButton> phraseButtons = getPhraseButtons();
        // Buttons beyond the phrase count are hidden. With six phrases and eight phrase buttons,
        // buttons 6 and 7 become GONE; if there are more phrases than buttons, the extra phrases
        // are not shown. Listeners are attached to the hidden buttons too.
        for (int i = 0; i < phraseButtons.size(); i++) {
            GameButton button = phraseButtons.get(i);

            if (i < phrases.size()) {
                button.setVisibility(View.VISIBLE);
                button.setText(phrases.get(i));
            }
            else {
                button.setVisibility(View.GONE);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessageFromButton(button);

                    // In the limited chat interface, hide the chat after sending the message.
                    if (showLimitedChatInterface()) {
                        // getActivity returns null once the fragment is detached, so the call is
                        // guarded; the cast expects the host to be a ChatActivity.
                        ChatActivity ownerActivity = (ChatActivity)getActivity();
                        if (ownerActivity != null) {
                            ownerActivity.hideChat();
                        }
                    }
                }
            });
        }

        // Hook up the message list.
        ListView listView = view.findViewById(R.id.listViewMessages);
        listView.setAdapter(chatMessagesAdapter);

        // Hook up the message edit box.
        final EditText messageEditText = view.findViewById(R.id.editTextMessage);

        // Handle the action for when the user completes their message - e.g. send it, and hide the keyboard.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled; returning false for every other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    boolean sendingMessage = false;
                    // Empty text is not sent, yet the box is still cleared and the keyboard
                    // hidden. The return value is true only when a message actually went out.
                    if (v.getText().length() > 0) {
                        sendingMessage = true;
                        sendMessage(v.getText().toString());
                    }

                    messageEditText.setText("");
                    messageEditText.clearFocus();

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);

                    return sendingMessage;
                }

                return false;
            }
        });

        // Hook up the chat enable/disable button.
        GameButton chatButton = getView().findViewById(R.id.buttonEnableChat);
        // Toggling flips the controller's flag, then re-syncs the buttons, hint, message list and
        // label from it.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatController.setChatEnabled(!chatController.isChatEnabled());
                updateEnabledViewState();
            }
        });

        // Both updates run after all listeners are set, so the view starts out matching the
        // current chat-enabled and matchmaking state.
        updateEnabledViewState();
        updateViewForLimitedInterface(view);

        // Completes an animateIn that was requested before the view existed.
        if (needsAnimateIn) {
            performAnimateIn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this instance the one that the shared state's cooldown timer and hand-reset
        // callbacks update.
        chatFragmentState.currentChatFragment = this;
        notificationCenter.postNotification(ChatFragmentDidResumeNotification, this, null);

        // Re-applied on every resume, so the layout matches the matchmaking state at that moment
        // and not only at view creation.
        updateViewForLimitedInterface(getView());
    }

    /**
     * In limited mode the root stops taking clicks and turns transparent, and the message list
     * becomes INVISIBLE, keeping its space. The toggle becomes GONE and the canned button row gets
     * its own background; in the full interface, 0 clears that background.
     */
    private void updateViewForLimitedInterface(View view) {
        boolean isLimited = showLimitedChatInterface();

        view.setClickable(!isLimited);
        view.setBackgroundColor(isLimited ? Color.TRANSPARENT : getResources().getColor(R.color.multiplayer_game_options_overlay_background));
        view.findViewById(R.id.layoutMessages).setVisibility(isLimited ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.layoutCannedButtons).setBackgroundResource(isLimited ? R.drawable.chat_canned_buttons_background : 0);
        view.findViewById(R.id.buttonEnableChat).setVisibility(isLimited ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Only set this to null if we're the currently active fragment - this is just in
        // case something else has gotten in the way (e.g. the order between pausing this and starting
        // another.)
        if (chatFragmentState.currentChatFragment == this) {
            chatFragmentState.currentChatFragment = null;
        }

        notificationCenter.postNotification(ChatFragmentDidPauseNotification, this, null);
    }

    /** Called to initiate the 'animate-in' process, where we slide this UI elements of the chat fragment in from the side. */
    public void animateIn() {
        needsAnimateIn = true;

        // We can immediately perform the animation if we have a UI activity to actually
        // trigger off of - otherwise, wait until we have one (e.g. onViewCreated).
        if (getActivity() != null) {
            performAnimateIn();
        }
    }

    /**
     * Clears the pending flag first, so each request animates at most once. Limited mode slides in
     * from 150 dp right of the resting position over 250 ms; otherwise the content starts one full
     * parent width to the right and slides to rest over 500 ms. Both decelerate.
     */
    protected void performAnimateIn() {
        needsAnimateIn = false;

        // If we have a view to actually animate in, do so.
        if (getView() != null) {
            View contentView = getView().findViewById(R.id.layoutContent);

            Animation animateIn;
            // In limited chat UI mode, use a short slide instead of sliding in across the whole parent.
            if (showLimitedChatInterface()) {
                animateIn = new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, AndroidUtils.convertDpToPixel(150),  TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                );
                animateIn.setDuration(250);
            }
            else {
                animateIn = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                );
                animateIn.setDuration(500);
            }
            animateIn.setInterpolator(new DecelerateInterpolator());

            // Clearing any running animation first lets the new slide replace an unfinished one
            // instead of competing with it.
            contentView.clearAnimation();
            contentView.setAnimation(animateIn);
            animateIn.startNow();
        }
    }

    /** Called to initiate the 'animate-out' process. */
    public void animateOut() {
        if (getView() != null) {
            View contentView = getView().findViewById(R.id.layoutContent);
            Animation animateOut;
            if (showLimitedChatInterface()) {
                animateOut = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,  TranslateAnimation.ABSOLUTE, AndroidUtils.convertDpToPixel(150),
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                );
                animateOut.setDuration(250);
            }
            else {
                animateOut = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                );
                animateOut.setDuration(500);
            }
            animateOut.setInterpolator(new AccelerateInterpolator());

            contentView.clearAnimation();
            contentView.setAnimation(animateOut);
            animateOut.startNow();
        }
    }

    /** Returns whether we're running in the limited chat UI mode (while matchmaking). */
    protected boolean showLimitedChatInterface() {
        // Limited mode is tied directly to matchmaking and is read fresh on every call, so callers
        // always see the current state.
        return multiplayerState.isMatchmaking();
    }

    /** Updates the view state to match whether or not chat is enabled or not. */
    protected void updateEnabledViewState() {
        // Called from the toggle listener and onViewCreated; without a view there is nothing to
        // update.
        if (getView() == null) {
            return;
        }

        boolean chatEnabled = chatController.isChatEnabled();

        updateEnabledStateForPhraseButtons();

        // Update the text entry box.
        EditText editTextMessage = getView().findViewById(R.id.editTextMessage);
        editTextMessage.setEnabled(chatEnabled);
        editTextMessage.setHint(chatEnabled ? "Tap here to send message" : "Chat turned off");

        // If chat is enabled, prepopulate the message list with current messages.
        if (chatEnabled) {
            // Disabling chat shows an empty list, and chatMessagesDidUpdate ignores updates while
            // chat is off; turning chat back on reloads the controller's current messages.
            chatMessagesAdapter.setMessages(chatController.getMessages());
        }
        else {
            chatMessagesAdapter.setMessages(new ArrayList<ChatMessage>());
        }

        ((GameButton)getView().findViewById(R.id.buttonEnableChat)).setText(chatEnabled ? "Turn Off Chat" : "Turn On Chat");
    }

    /** Returns all of the phrase buttons visible in the UI. */
    protected List<GameButton> getPhraseButtons() {
        // Every child of the canned button row is cast to GameButton, so the row must hold only
        // GameButtons. The enable-chat toggle is compared by identity and left out.
        GameButton buttonEnableChat = getView().findViewById(R.id.buttonEnableChat);
        List<GameButton> phraseButtons = new ArrayList<>();

        ViewGroup layoutCannedButtons = getView().findViewById(R.id.layoutCannedButtons);
        for (int i = 0; i < layoutCannedButtons.getChildCount(); i++) {
            GameButton buttonView = (GameButton)layoutCannedButtons.getChildAt(i);
            // Don't bother with the button responsible for toggling the table chat.
            if (buttonView != buttonEnableChat) {
                phraseButtons.add(buttonView);
            }
        }

        return phraseButtons;
    }

    /**
     * A phrase button is enabled only when the cooldown has ended, chat is on, and either the full
     * interface is shown or fewer canned phrases than the per-hand limit were sent this hand. With
     * the default limit of 3 while matchmaking, counts 0 to 2 allow a send and count 3 disables
     * the buttons; outside matchmaking the count is ignored.
     */
    protected void updateEnabledStateForPhraseButtons() {
        if (getView() != null) {
            for (GameButton button : getPhraseButtons()) {
                button.setEnabled(
                    chatFragmentState.phraseButtonsEnabled &&
                    chatController.isChatEnabled() &&
                    (
                        !showLimitedChatInterface() ||
                        chatFragmentState.currentHandCannedPhraseCount < appConfig.getInteger(MultiplayerChatCannedPhraseLimitPerHand)
                    )
                );
            }
        }
    }

    protected void sendMessageFromButton(GameButton button) {
        // Drops a call for a button already disabled by the cooldown or the limit.
        if (button.isEnabled()) {
            // Phrase buttons are used for sending canned messages, so they can have more stringent restriction about
            // when and how often people can send messages (e.g. no spamming.)

            // Don't allow the button to be enabled until after the timeout period expires.
            chatFragmentState.phraseButtonsEnabled = false;
            // The buttons are disabled before sending, so a second tap cannot send during the
            // cooldown.
            updateEnabledStateForPhraseButtons();
            sendMessage(button.getText().toString());
            // Counted for every canned send, including outside matchmaking, though the limit only
            // applies in the limited interface.
            chatFragmentState.currentHandCannedPhraseCount++;

            // Re-enable the phrase buttons after the configured time period.
            int timeoutPeriodSeconds = appConfig.getInteger(MultiplayerChatCannedPhraseDeactiveSeconds);
            // The delay is in milliseconds, so the default of 5 seconds gives 5000. The runnable
            // goes through the shared state rather than this instance, because this fragment may
            // have been paused or replaced when it fires. With no current fragment only the flag
            // is reset, and the next updateEnabledStateForPhraseButtons call applies it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatFragmentState.phraseButtonsEnabled = true;
                    // Only the currently active chat fragment (tracked in the persistent state), if any, is updated.
                    if (chatFragmentState.currentChatFragment != null) {
                        chatFragmentState.currentChatFragment.updateEnabledStateForPhraseButtons();
                    }
                }
            }, timeoutPeriodSeconds * 1000);
        }
    }

    /**
     * Observer for ChatMessagesDidUpdateNotification. The list under the user-info key replaces
     * the adapter's list as a whole; while chat is off, updates are dropped and the list stays
     * empty.
     */
    public void chatMessagesDidUpdate(Notification notification) {
        if (chatController.isChatEnabled()) {
            List<ChatMessage> messages = (List<ChatMessage>)notification.getUserInfoKey("UserInfoChatMessagesKey");
            chatMessagesAdapter.setMessages(messages);
        }
    }

    /** Sends the specified chat message to the table. */
    protected void sendMessage(String message) {
        // Chat is checked only here, when the call is made; the completion below sends without
        // checking again.
        if (chatController.isChatEnabled()) {
            // The sender's name and id are read from the account service at the moment of sending.
            final ChatMessage chatMessage = new ChatMessage(
                    accountService.getCurrentUserDisplayName(),
                    message,
                    accountService.getCurrentUserIdString()
            );

            // Attach the sender's user image first, then send the message once that completes.
            multiplayerUIDelegate.updateSenderUserImageForChatMessage(chatMessage, new CompletionHandler() {
                @Override
                public void onCompleted() {
                    chatController.sendMessage(chatMessage);
                }
            });
        }
    }

    /**
     * Adapter over a list of ChatMessage with a single row type; each row shows the message's
     * toString text and its sender image.
     */
    protected static class ChatMessagesAdapter extends BaseAdapter {
        List<ChatMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in. Recycled rows have both
            // the text and the image rebound, so nothing stale remains.
            if (convertView == null) {
                convertView = ((LayoutInflater)(parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                    .inflate(R.layout.chat_message, parent, false);
            }

            ((TextView)convertView.findViewById(R.id.textViewMessage)).setText(messages.get(position).toString());
            ((ImageView)convertView.findViewById(R.id.imageViewSender)).setImageBitmap(messages.get(position).getSenderUserImage());

            return convertView;
        }

        /**
         * Keeps the passed list itself as the backing data, with no copy made, then refreshes the
         * list view.
         */
        public void setMessages(List<ChatMessage> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the cooldown flag, the per-hand canned count and the instance on screen. Its single
     * static instance is built when ChatFragment initializes and is shared by all of its
     * instances.
     */
    private static class ChatFragmentPersistentState {
        private boolean phraseButtonsEnabled = true;
        private int currentHandCannedPhraseCount = 0;
        private ChatFragment currentChatFragment = null;

        private NotificationCenter notificationCenter;

        /**
         * Listens for hand end and for table join, so the per-hand count restarts at both points.
         */
        public ChatFragmentPersistentState() {
            DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

            notificationCenter.addObserver(this, "resetCurrentHandCannedPhraseCount", "HandDidEndNotification");
            notificationCenter.addObserver(this, "resetCurrentHandCannedPhraseCount", "MultiplayerTableJoinedNotification");
        }

        /**
         * Resets the count to 0 and, if a fragment is on screen, right away re-enables phrase
         * buttons that the limit had disabled, still subject to the cooldown and the chat state.
         */
        public void resetCurrentHandCannedPhraseCount(Notification notification) {
            currentHandCannedPhraseCount = 0;
            if (currentChatFragment != null) {
                currentChatFragment.updateEnabledStateForPhraseButtons();
            }
        }

        public void setNotificationCenter(NotificationCenter notificationCenter) {
            this.notificationCenter = notificationCenter;
        }
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setChatController(ChatController chatController) {
        this.chatController = chatController;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }
}
