/*
 * Keeps its constructor argument in a private final field and defines no other behaviour.
 */
package wrappers;

public final class SingleWrapper extends v8.c_2 {

    private final v8.f_2 single;

    public SingleWrapper(v8.f_2 s) {
        this.single = s;
    }
}
