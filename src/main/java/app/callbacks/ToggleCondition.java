package app.callbacks;

import functions.Callback;

public interface ToggleCondition extends Callback {

    /**
     * Reports whether the condition holds; as a Callback it can be passed where one is expected.
     */
    public boolean isReady();
}
