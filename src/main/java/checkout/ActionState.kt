package checkout

/** The outcome of a step the user started: whether it worked, and a message when it did not. */
class ActionState(val success: Boolean, val message: String? = null)
