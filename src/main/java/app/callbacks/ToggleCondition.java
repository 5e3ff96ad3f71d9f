package app.callbacks;

import kotlin.jvm.functions.Function0;

public interface ToggleCondition extends Function0 {

    /**
     * Reports whether the condition holds; as a Function0 it can be passed where one is expected.
     */
    public boolean isReady();
}
