package app.adapters

import android.content.Context
import com.lorvebex.android.model.Division

/** The divisions of the divisions page; rows and callbacks as in CategoryAdapter. */
class DivisionAdapter(
    context: Context,
    listener: CategoryListeners.CategoryListener<Division>,
    divisions: MutableList<Division>,
    proceedListener: CategoryListeners.ProceedListener
) : CategoryAdapter<Division>(context, divisions, listener, proceedListener) {

    fun getItems(): List<Division> = categories
}
