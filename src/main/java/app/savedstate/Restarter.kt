package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

/** Saved state and state recreation tool. */
class Restarter private constructor(private val owner: StateOwner) {

    private var attached = false

    /** The registry that holds the owner's saved state. */
    val controller = SavedStateRegistry()

    /**
     * Adds a [Recreator] to the owner's lifecycle and attaches the registry to it.
     * Must be called during the owner's initialization.
     * @see [Recreator]
     */
    fun attach() {
        val lifecycle = owner.lifecycle
        // Attaching is allowed only while the lifecycle is still INITIALIZED, so the Recreator
        // observer is added before any lifecycle event is sent.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        lifecycle.addObserver(Recreator(owner))
        controller.performAttach(lifecycle)
        attached = true
    }

    /** Performs state restoration, attaching first if that has not been done yet. */
    fun performRestore(savedState: Bundle?) {
        // An implicit attach here is still subject to the INITIALIZED check, so a late first
        // restore fails there.
        if (!attached) attach()
        val state = owner.lifecycle.currentState
        // Restoring is allowed only before the owner reaches STARTED.
        check(!state.isAtLeast(Lifecycle.State.STARTED)) { "performRestore cannot be called when owner is $state" }
        controller.f(savedState)
    }

    /** Writes the state to the given [outBundle]. */
    fun saveState(outBundle: Bundle) {
        controller.g(outBundle)
    }

    companion object {
        /** Instantiates a new [Restarter] for the owner instance. */
        @JvmStatic
        fun create(owner: StateOwner): Restarter = Restarter(owner)
    }
}
