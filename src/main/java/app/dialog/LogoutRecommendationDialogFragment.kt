/*
 * Asks the user to close the app or log out, and reports the answer to the inherited listener as a
 * flag: false for close, true for log out.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.lorvebex.android.R

class LogoutRecommendationDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = activity!!
        val inflater = ctx.layoutInflater

        val builder = AlertDialog.Builder(ContextThemeWrapper(ctx, R.style.DialogTheme))
        val view = inflater.inflate(R.layout.dialog_fragment_logout_recommendation, null)
        builder.setView(view)

        val closeBtn = view.findViewById(R.id.close_the_app) as Button
        val logoutBtn = view.findViewById(R.id.log_out) as Button

        // Here dialog is the fragment's own dialog property, read at click time. The local
        // declared below can't be seen by a lambda written before it. Close cancels and log out
        // dismisses, so only the close path triggers cancel handling.
        closeBtn.setOnClickListener { v ->
            listener.handleFlag(this@LogoutRecommendationDialogFragment, false)
            dialog?.cancel()
        }

        logoutBtn.setOnClickListener { v ->
            listener.handleFlag(this@LogoutRecommendationDialogFragment, true)
            dialog?.dismiss()
        }

        val dialog = builder.create()
        return dialog
    }

    companion object {
        fun newInstance(tag: String): LogoutRecommendationDialogFragment {

            // The tag argument is not read in this class.
            val args = Bundle()
            args.putString("tag", tag)

            val frag = LogoutRecommendationDialogFragment()
            frag.arguments = args

            return frag
        }
    }
}
