package app.callbacks;

import functions.Callback;

public interface Mapper {

    /**
     * Maps input to a result; an invalidator callback is passed with every call.
     */
    Object transform(Object input, Callback invalidator);
}
