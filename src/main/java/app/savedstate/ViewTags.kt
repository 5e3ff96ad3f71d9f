package app.savedstate

import android.view.View

/** Stores the given [owner] as a tag on this view. */
fun View.setOwner(owner: StateOwner?) {
    // Passing null clears the owner stored under this key.
    setTag(ViewTagKeys.owner, owner)
}
