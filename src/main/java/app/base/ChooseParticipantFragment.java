/*
 * Adds a required participant choice on top of the photo-choosing screen that PhotoChooseFragment
 * provides. Tapping the participant label opens a participants dialog. The dialog's result comes
 * back through onFragmentEvent, is kept in selectedUser and is shown in the label.
 * getParticipationId derives the id from that selection, and submit refuses to reach the parent's
 * submit until a participant has been chosen.
 */
package app.base;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ParticipantsDialog;
import app.model.DatedFlags;

import com.lorvebex.android.R;
import com.lorvebex.android.remoteapi.responses.ParticipantListJSONResponse;

public class ChooseParticipantFragment extends PhotoChooseFragment {

    private long participantId = -1;
    /**
     * Holds the user picked in the dialog; null means nothing has been picked yet, which
     * getParticipationId maps to -1.
     */
    private ParticipantListJSONResponse.UserWrapper selectedUser = null;
    private TextView participantView;

    @Override
    protected void initFromState(app.model.BaseFlags loadingState) {
        super.initFromState(loadingState);
        participantView =
                (TextView) getView().findViewById(R.id.participant);
        participantView.setOnClickListener(this);
        // Refreshes the label from whatever selection this instance already holds, with null
        // giving the not-specified text.
        this.showParticipant(selectedUser);
    }

    @Override
    protected long getParticipationId() {
        if (this.selectedUser == null) {
            return -1;
        }
        return this.selectedUser.id;
    }

    private void showParticipant(ParticipantListJSONResponse.UserWrapper selectedUser) {
        if (selectedUser == null) {
            participantView
                    .setText(R.string.settings_not_specified);
        } else {
            participantView
                    .setText(selectedUser.user.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // The parent still handles its own click targets, and the participant label is handled on
        // top of them.
        super.onClick(v);
        if (v.getId() == R.id.participant) {
            this.openParticipantPicker();
        }
    }

    private void openParticipantPicker() {
        // Passes the current participation id, which is -1 when nothing is picked, together with
        // the tournament id.
        controller.showDialog(
                ParticipantsDialog.newInstance(getParticipationId(), requireTournament2().getId()), "ParticipantsDialog");
    }

    @Override
    protected void submit() {
        // A negative id means no selection, so the user gets a warning toast and the parent's
        // submit is never reached.
        if (getParticipationId() < 0) {
            Toast.makeText(getActivity(),
                    R.string.error_participant_please_choose,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        super.submit();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_photos_choose_host;
    }

    @Override
    public void onFragmentEvent(androidx.fragment.app.DialogFragment dialog, Object value) {
        // The dialog result is cast to a UserWrapper; a null result clears the selection back to
        // the not-specified text.
        this.selectedUser = (ParticipantListJSONResponse.UserWrapper) value;
        this.showParticipant(selectedUser);
    }
}
