/*
 * Describes the host activity to its screens: it extends ActivityHost with navigation, back
 * handling, dialog listeners, background tasks and dialogs. Implementers supply the abstract
 * members, and the default members at the end only forward under other names. A change to
 * submitTask, isTaskPending, showDialogFragment or showInfoOnce therefore reaches every alias too.
 */
package app.host

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import app.listeners.ActivityListener
import app.tasks.BaseAsyncTask

/** The host activity as its screens and the navigator see it. */
interface ActivityCallbacks : ActivityHost {
    val isActive: Boolean
    val toolbar: Toolbar?

    fun goBack()

    /** After logging out: back to the start screen. */
    fun navigateToStart() {}
    fun onBackPressed()

    fun setListener(listener: ActivityListener)
    fun removeListener(listener: ActivityListener)
    fun onLoadingChanged(showDialog: Boolean)

    fun submitTask(task: BaseAsyncTask)
    fun cancelTask(task: BaseAsyncTask)
    fun isTaskPending(receiver: String, taskName: String): Boolean

    fun showDialogFragment(fragment: DialogFragment, tag: String)
    fun showInfoDialog(fragment: DialogFragment)
    fun showMessageDialog(title: String, msg: String, isSuccess: Boolean)
    fun showAlert(title: String, msg: String)
    fun showSimpleInfoDialog(msg: String)
    fun showResultDialog(msg: String, newSubmission: Int)
    fun showInfoOnce(msg: String)
    fun showConfirmDialog(title: String, msg: String, positiveBtn: String, negativeBtn: String, tag: String)

    // Other names the screens call these by.
    fun isReady(): Boolean = isActive
    fun execute(task: BaseAsyncTask) = submitTask(task)
    fun executeTask(task: BaseAsyncTask) = submitTask(task)
    fun startTask(task: BaseAsyncTask) = submitTask(task)
    fun isTaskRunning(receiver: String, taskName: String) = isTaskPending(receiver, taskName)
    /**
     * The tag is the dialog's simple class name, so two dialogs of the same class shown this way
     * get the same tag.
     */
    fun showDialog(dialog: DialogFragment) = showDialogFragment(dialog, dialog.javaClass.simpleName)
    fun showDialog(dialog: DialogFragment, tag: String) = showDialogFragment(dialog, tag)
    /**
     * Errors and messages both go through showInfoOnce, so the user sees them the same way.
     */
    fun showError(msg: String) = showInfoOnce(msg)
    fun showMessage(msg: String) = showInfoOnce(msg)
}
