/*
 * Shows a congratulation message naming the joined tournament, whose name and id come from the
 * arguments set by newInstance. Each choice goes to the inherited listener as an integer code: 1
 * for OK, 0 for joining another tournament and 2 for emailing friends. The share button is handled
 * here by passing the tournament id to AppUtils.shareTournament.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.lorvebex.android.R
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.CrashReporter

class CongratsJoinDialogFragment : BaseDialogFragment(), View.OnClickListener {

    companion object {

        /**
         * Logs the id and name before storing them. The is_congrats_join flag is stored but not
         * read in this class.
         */
        fun newInstance(tournamentName: String?, id: Long): CongratsJoinDialogFragment {
            val frag = CongratsJoinDialogFragment()
            val args = Bundle()
            args.putBoolean("is_congrats_join", true)
            args.putString("tournament_name", tournamentName)
            args.putLong("tournament_id", id)
            CrashReporter.log2("CongratsJoinDialogFragment tournament ID " + id + " [" + tournamentName + "]")

            frag.arguments = args
            return frag
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val tournamentName = requireArguments().getString("tournament_name")
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity,
                R.style.AppTheme_Light))

        val inflater = LayoutInflater.from(activity)
        val v: View
        v = inflater.inflate(R.layout.dialog_fragment_congrats_join, null)

        builder.setView(v)

        val msgTxtView = v.findViewById(R.id.msg) as TextView
        // The string resource is a format pattern that the name fills. A null name is rendered by
        // String.format as the text null.
        msgTxtView.text = String.format(getString(R.string.tourney_joined_congrats_msg), tournamentName)

        v.findViewById<View>(R.id.tell_on_facebook).setOnClickListener(this)
        v.findViewById<View>(R.id.email_friends).setOnClickListener(this)

        builder.setTitle(R.string.tourney_created_congrats)
        builder.setPositiveButton(R.string.dialog_ok) { di: DialogInterface, i: Int ->
            listener.handleIndex(this@CongratsJoinDialogFragment, 1)
        }

        builder.setNeutralButton(R.string.dialog_join_another_tourney) { di: DialogInterface, i: Int ->
            listener.handleIndex(this@CongratsJoinDialogFragment, 0)
        }.setCancelable(false)

        val myDialog = builder.create()

        return myDialog
    }

    override fun onClick(v: View) {
        val id = v.id
        // These two views sit in the custom layout rather than among the dialog's own buttons, so
        // clicking them does not close the dialog.
        if (id == R.id.email_friends) {
            listener.handleIndex(this@CongratsJoinDialogFragment, 2)
        } else if (id == R.id.tell_on_facebook) {
            // Long.MIN_VALUE is the fallback when the id argument is missing.
            AppUtils.shareTournament(activity, requireArguments().getLong("tournament_id", Long.MIN_VALUE))
        }
    }
}
