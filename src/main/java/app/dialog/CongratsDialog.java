/*
 * Shows the tournament-created dialog. Its title and message depend on approval status: "ap" (any
 * case) for either the current user or the tournament gives the congratulations text. Anything
 * else gives the pending text and hides the invite button. An invite-past-participants button is
 * shown only when requested. Button presses report index 0 or 1 to the host handler. The dialog is
 * not cancelable, so back presses and outside taps leave it open, and OK calls canHandle.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.lorvebex.android.R;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.ToolbarHelper;

public class CongratsDialog extends BaseDialogFragment implements View.OnClickListener  {

    public static CongratsDialog newInstance(boolean showInvitePastBtn, String tournamentApproveStatus) {
        CongratsDialog congratsFragment = new CongratsDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_congrats", true);
        args.putBoolean("show_participants_btn", showInvitePastBtn);
        args.putString("tournament_approval_status", tournamentApproveStatus);
        congratsFragment.setArguments(args);
        return congratsFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_participants:
                listener.handleIndex(this, 0);
                break;
            case R.id.invite_past_participants:
                listener.handleIndex(this, 1);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Defaults to false when the argument is missing, which leaves the past-participants
        // button at its layout visibility.
        boolean showInvitePastBtn = getArguments().getBoolean("show_participants_btn", false);
        String tournamentApprovalStatus = getArguments().getString("tournament_approval_status");

        AlertDialog.Builder builder = new
                AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        R.style.AppTheme_Light));
        View v = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_fragment_congrats, null);

        builder.setView(v);

        Button inviteParticipantsBtn = (Button) v.findViewById(R.id.invite_participants);
        Button invitePastParticipantsBtn = (Button) v.findViewById(R.id.invite_past_participants);

        TextView congratsMsg = (TextView) v.findViewById(R.id.congrats_msg);

        String title;
        String msg;
        // Either source being approved is enough. For example, user status "AP" with a null
        // tournament status still takes the congratulations branch, because
        // "ap".equalsIgnoreCase(null) returns false rather than throwing.
        if ("ap".equalsIgnoreCase(UserManager.getUserApprovalStatus()) ||
                "ap".equalsIgnoreCase(tournamentApprovalStatus)) {

            title = getString(R.string.tourney_created_congrats);
            msg = getString(R.string.tourney_created_congrats_msg);
        } else {
            title = getString(R.string.tourney_created_pending_title);
            msg = getString(R.string.tourney_created_pending_msg);
            // Only the invite button is hidden for a pending tournament; the past-participants
            // button still follows showInvitePastBtn.
            inviteParticipantsBtn.setVisibility(View.GONE);
        }



        ToolbarHelper.setMessageText(congratsMsg, msg);

        inviteParticipantsBtn.setOnClickListener(this);
        // The past-participants button gets its click listener only when it is made visible, so a
        // hidden button never reports index 1.
        if(showInvitePastBtn) {
            invitePastParticipantsBtn.setVisibility(View.VISIBLE);
            invitePastParticipantsBtn.setOnClickListener(this);
        }

        builder.setTitle(title)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.canHandle(CongratsDialog.this);
                    }
                }).setCancelable(false);

        return builder.create();
    }
}
