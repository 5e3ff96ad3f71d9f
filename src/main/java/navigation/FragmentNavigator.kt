package navigation

import actions.ActionTaker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorvebex.android.R
import history.MediaCallback

/** Puts screens into a single-fragment activity's content frame. */
object FragmentNavigator {
    /**
     * Shows [fragment] in place of the current screen. With [push] the outgoing taker is kept in
     * [history], so back returns to it, and the screen slides in; [addToBackStack] also puts the
     * transaction on the fragment back stack.
     */
    @JvmStatic
    fun replace(fragment: Fragment, fragmentManager: FragmentManager, tag: String, addToBackStack: Boolean,
                push: Boolean, history: MediaCallback?, current: ActionTaker?) {
        if (push && current != null) {
            history?.push(current)
        }
        show(fragment, fragmentManager, tag, push, addToBackStack)
    }

    @JvmStatic
    fun show(fragment: Fragment, fragmentManager: FragmentManager, tag: String?, animate: Boolean, addToBackStack: Boolean) {
        val transaction = fragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
        }
        transaction.replace(R.id.content_frame, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    /** Shows [fragment] as the only screen, dropping any fragment back stack. */
    @JvmStatic
    fun showRoot(fragment: Fragment, fragmentManager: FragmentManager, tag: String) {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        show(fragment, fragmentManager, tag, false, false)
    }
}
