package app.savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner

/** Stores the given [owner] as a tag on this view. */
fun View.setOwner(owner: SavedStateRegistryOwner?) {
    // Passing null clears the owner stored under this key.
    setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, owner)
}
