/*
 * Shows a modal dialog for reporting another player. The user picks an abuse category in a
 * segmented radio group, types optional or required details, and sends. Collaborators arrive
 * through DependencyInjector and the setters at the end. Setup runs from the constructor, so the
 * views exist before any listener fires. Category changes and text edits both lead to
 * updateSendEnabled, which reads the live view state instead of cached fields, so the Send button
 * follows the rule that "Other" needs text. Send joins the recent chat lines, submits the report
 * and closes the dialog at once, without waiting for the server's answer.
 */
package com.ixdaria.multiplayer.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.dialog.GameDialog;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ChatController;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.state.PlayerInfo;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MultiplayerAbuseReportDialog extends GameDialog {

    /**
     * The player being reported: its user id goes into the report and its name into the header
     * label.
     */
    PlayerInfo reportedPlayerInfo;
    /**
     * When true, the first option of the segmented group is removed and the player-name option is
     * preselected.
     */
    boolean limitedChat;

    /**
     * Set through the setters at the end of the class, which the injection requests in setup name
     * by property.
     */
    AccountService accountService;
    ChatController chatController;
    MultiplayerUiDelegate<?> multiplayerUIDelegate;

    public MultiplayerAbuseReportDialog(Context context, PlayerInfo reportedPlayerInfo, boolean limitedChat) {
        super(context);

        this.reportedPlayerInfo = reportedPlayerInfo;
        this.limitedChat = limitedChat;

        setupAbuseReportDialog();
    }

    private void setupAbuseReportDialog() {
        // Injection is requested before any listener is wired because the Send handler
        // dereferences chatController, accountService and multiplayerUIDelegate.
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, "ChatController", "chatController");

        // Touching outside the dialog does not close it, so it is left only through Cancel or
        // Send.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.multiplayer_abuse_report_dialog);

        SegmentedGroup abuseTypeSegmentedGroup = findViewById(R.id.segmentedGroupAbuseType);

        if (limitedChat) {
            // Drops the group's first option view and then checks the player-name button, so that
            // some category is still selected after the removal.
            abuseTypeSegmentedGroup.removeViewAt(0);

            abuseTypeSegmentedGroup.check(R.id.radioButtonPlayerName);

            // Redraws the segment backgrounds so the remaining buttons are styled for their new
            // places in the group.
            abuseTypeSegmentedGroup.updateBackground();
        }

        // This listener is attached after the check() call above, so that preselection does not
        // reach selectedAbuseType; the hint and button state are set explicitly at the end of
        // setup instead.
        abuseTypeSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedAbuseType();
            }
        });

        GameButton cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiplayerAbuseReportDialog.this.dismiss();
            }
        });

        GameButton sendReportButton = findViewById(R.id.buttonSendReport);
        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list sends null rather than an empty string; for example ["hi", "gg"]
                // becomes "hi\ngg".
                List<String> recentMessages = chatController.getRecentMessages();

                String recentMessagesString = null;

                if (recentMessages.size() > 0) {
                    recentMessagesString = StringUtils.join(recentMessages,"\n");
                }

                // The completion handler alerts only on success, and a failed submission shows
                // nothing to the user.
                accountService.submitAbuseReport(reportedPlayerInfo.getUserId(),
                        getSelectedAbuseTypeName(),
                        getAdditionalInfoText(),
                        recentMessagesString,
                        new SuccessCompletionHandler() {
                            @Override
                            public void onCompleted(boolean successful) {
                                if (successful) {
                                    multiplayerUIDelegate.displayAlert("Thank you for reporting abuse!", "We're sorry you had this experience. Your report will be handled promptly.");
                                }
                            }
                        });

                // Dismiss runs right after the request is started, before the completion handler,
                // so the thank-you alert appears after the dialog has gone.
                dismiss();
            }
        });

        final EditText editText = findViewById(R.id.editTextAdditionalInfo);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendEnabled();
            }
        });

        // These two calls set the hint and the Send state for whatever category is checked
        // initially, because no change event has fired yet.
        updatePlaceholderText();

        updateSendEnabled();

        TextView reportedPlayerNameTextView = findViewById(R.id.textViewReportedPlayerName);
        reportedPlayerNameTextView.setText(reportedPlayerInfo.getName());
    }

    private void selectedAbuseType() {
        updatePlaceholderText();
        updateSendEnabled();
    }

    private boolean isAdditionalInfoRequired() {
        // "Other" is also what getSelectedAbuseTypeName returns when no known button is checked,
        // so an empty selection requires text too.
        return getSelectedAbuseTypeName().equals("Other");
    }

    private void updateSendEnabled() {
        GameButton sendReportButton = findViewById(R.id.buttonSendReport);
        // Disabled only when the category is "Other" and the text box is empty; for example
        // "Other" with "" is disabled, while "Chat" with "" is enabled.
        sendReportButton.setEnabled(!isAdditionalInfoRequired() || getAdditionalInfoText() != null);
    }

    /**
     * Maps the checked button id to the category name sent to the server; any other id, including
     * -1 for no selection, yields "Other".
     */
    private String getSelectedAbuseTypeName() {
        SegmentedGroup group = findViewById(R.id.segmentedGroupAbuseType);

        if (group.getCheckedRadioButtonId() == R.id.radioButtonChat) {
            return "Chat";
        } else if (group.getCheckedRadioButtonId() == R.id.radioButtonPlayerName) {
            return "DisplayName";
        } else {
            return "Other";
        }
    }

    /**
     * An empty box returns null, so callers and the server see absent details rather than "";
     * whitespace-only text still counts as present.
     */
    private String getAdditionalInfoText() {
        EditText editText = findViewById(R.id.editTextAdditionalInfo);

        String value = editText.getText().toString();

        if (value.length() > 0) {
            return value;
        }

        return null;
    }

    private void updatePlaceholderText() {
        EditText editText = findViewById(R.id.editTextAdditionalInfo);

        if (isAdditionalInfoRequired()) {
            editText.setHint("Additional Information (Required)");
        } else {
            editText.setHint("Additional Information (Optional)");
        }
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setChatController(ChatController chatController) {
        this.chatController = chatController;
    }
}
