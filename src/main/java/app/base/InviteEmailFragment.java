/*
 * Composes an email or SMS invitation for a tournament's participants and sends it as a
 * SendInvitesTask. Fragment arguments choose the mode: is_sms picks SMS or email, to_all sends to
 * every participant instead of picked recipients, past_participants targets the rehost parent's
 * participants, and users_list pre-fills the recipients. initFromState builds the recipient field
 * from the prefetched contacts and that list. keepAlive validates the recipients and the message
 * and starts the task, and onEvent reports the result in a toast. Back and the toolbar option both
 * navigate through openEmailBack.
 */
package app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.HostAdapter;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.tasks.SendInvitesTask;

import com.lorvebex.android.R;
import com.lorvebex.android.model.Host;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Emailable;
import com.lorvebex.android.views.ContactsCompletionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteEmailFragment extends TournamentFragment<BaseFlags> {
    private EditText subjectField;
    private EditText messageField;
    private ContactsCompletionView recipientsView;
    private HostAdapter recipientsAdapter;

    /**
     * Raw list from the users_list argument; its elements are cast to Emailable when they are
     * added as recipients.
     */
    private List participants;

    /**
     * Closes the loading dialog, then shows a confirmation matching the mode on success, or the
     * task's error message on failure.
     */
    private void onInviteResult(RemoteTask remoteTask) {
        dismissDialog();

        if (remoteTask.isSuccess()) {
            if (isSms()) {
                Toast.makeText(getActivity(), getString(R.string.sms_sent),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.email_sent),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), remoteTask.getErrorMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With picked recipients the field gets a To prefix; in to-all mode its text is instead
     * replaced by a fixed all or all-past label.
     */
    private void setRecipientPrefix() {
        if (!isToAll()) {
            recipientsView.setPrefix(getString(R.string.email_to));
        } else {
            if (isPastParticipants()) {
                recipientsView.setText(getString(R.string.email_to_all_past));
            } else {
                recipientsView.setText(getString(R.string.email_to_all));
            }
        }
    }

    /**
     * Maps each host by its email; when two hosts share an email the later one wins, because put
     * overwrites.
     */
    private Map indexByEmail(Emailable[] hosts) {
        Map returnValue = new HashMap();
        for (Emailable host : hosts) {
            returnValue.put(host.getEmail(), host);
        }
        return returnValue;
    }

    private List getParticipantsArg() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Returns null when the key is absent, which initFromState treats as having no
            // pre-filled recipients.
            return arguments.getParcelableArrayList("users_list");
        }
        return null;
    }

    /**
     * Like isToAll and isPastParticipants, this defaults to false when there are no arguments or
     * no such key.
     */
    private boolean isSms() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        return arguments.getBoolean("is_sms", false);
    }

    private boolean isToAll() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        return arguments.getBoolean("to_all", false);
    }

    private boolean isPastParticipants() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        return arguments.getBoolean("past_participants", false);
    }

    @Override
    public void applyToolbarColors(Toolbar toolbar) {
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    public boolean keepAlive() {
        if (controller == null) {
            return false;
        }
        if (!controller.isReady()) {
            return false;
        }

        //manually add last item if typed
        recipientsView.performCompletion();
        List<Emailable> recipients = recipientsView.getObjects();
        boolean allPast = isPastParticipants();

        // Recipients are required only in picked-recipients mode, and to-all or all-past sends may
        // have an empty list. Example: no tokens, with to_all and past_participants both false,
        // shows the no-receivers toast and returns false.
        if (recipients.size() == 0 && !allPast && !isToAll()) {
            Toast.makeText(getActivity(), getString(R.string.email_error_no_receivers),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // The subject may be empty; only an empty message blocks sending.
        String subject = subjectField.getText().toString();
        String message = messageField.getText().toString();

        if (TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), getString(R.string.email_error_message_empty),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        AppUtils.hideKeyboard(getActivity());
        showLoadingDialog();
        // All-past mode addresses the tournament returned by getRehost_parent; every other mode
        // uses the current tournament id.
        long tournamentId = allPast ?
                requireTournament2().getRehost_parent() : requireTournament2().getId();
        controller.startTask(new SendInvitesTask(getName(), tournamentId,
                isSms(), isToAll(), recipients, subject, message));
        return true;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_email;
    }

    @Override
    public void onEvent(RemoteTask remoteTask) {
        switch (remoteTask.getType()) {
            case SendEmailInvites:
                onInviteResult(remoteTask);
                break;
        }
    }

    @Override
    protected void initFromState(BaseFlags loadingState) {
        // toAll is read before the parent initialises, and is later used to grey out and disable
        // the recipient field.
        boolean toAll = isToAll();
        super.initFromState(loadingState);
        participants = getParticipantsArg();

        recipientsView = (ContactsCompletionView) getView().findViewById(R.id.contacts_completion);
        subjectField = (EditText) getView().findViewById(R.id.subject);
        messageField = (EditText) getView().findViewById(R.id.content);
        // The prefetched contacts supply both the autocomplete adapter and the hosts matched by
        // email below.
        Host[] hosts = this.loadingState.getPrefetchedUserContacts();

        // In to-all mode no adapter is attached, so the field offers no suggestions.
        if (!isToAll()) {
            recipientsAdapter = new HostAdapter(getActivity(), hosts);
            recipientsView.setAdapter(recipientsAdapter);
        }
        recipientsView.allowDuplicates(false);

        // This checks the parameter, not the field, so the prefix or all label is set only when no
        // saved state was passed in.
        if (loadingState == null) {
            setRecipientPrefix();
        }
        // Each pre-filled participant becomes a token: the matching prefetched Host when its email
        // is known, otherwise a new Host built from the participant.
        if (participants != null && !this.isToAll()) {
            Map hostsIndex = this.indexByEmail(hosts);

            for (Object participant : participants) {
                Emailable user = (Emailable) participant;
                if (hostsIndex.containsKey(user.getEmail())) {
                    Host host = (Host) hostsIndex.get(user.getEmail());
                    recipientsView.addObject(host);
                } else {
                    recipientsView.addObject(new Host(user));
                }
            }
        }

        if (toAll) {
            recipientsView.setBackgroundResource(R.color.grayed_out_to_field);
            recipientsView.setEnabled(false);
        }
        subjectField.requestFocus();
        // The default subject is filled in only when the user's full name is known.
        if (UserManager.getFullName() != null) {
            subjectField.setText(String.format(getString(R.string.email_default_subject),
                    UserManager.getFullName()));
        }
    }

    @Override
    public String getName() {
        return "EmailFragment";
    }

    @Override
    protected boolean onBackPressedHandled() {
        // Returns false when the controller is missing or not ready; otherwise it hides the
        // keyboard, navigates with openEmailBack and returns true.
        if (controller == null) {
            return false;
        }
        if (!controller.isReady()) {
            return false;
        }

        AppUtils.hideKeyboard(getActivity());
        TournamentNavigator.openEmailBack(controller, requireTournament2());
        return true;
    }

    @Override
    public void setHomeIcon(Toolbar toolbar) {
        //do nothing
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.EmailFragment;
    }

    @Override
    protected String getDialogTitle() {
        // The title is chosen from two flags: SMS or email first, then single, all or all-past,
        // and past_participants only matters when to_all is set. Example: is_sms true, to_all true
        // and past false gives sms_all_title.
        if (isSms()) {
            if (isToAll()) {
                if (isPastParticipants()) {
                    return getString(R.string.sms_all_past_title);
                }
                return getString(R.string.sms_all_title);
            } else {
                return getString(R.string.sms_title);
            }
        } else {
            if (isToAll()) {
                if (isPastParticipants()) {
                    return getString(R.string.email_all_past_title);
                }
                return getString(R.string.email_all_title);
            } else {
                return getString(R.string.email_title);
            }
        }
    }

    @Override
    public boolean isOptionEnabled() {
        // The toolbar option behaves exactly like the back key.
        return onBackPressedHandled();
    }
}
