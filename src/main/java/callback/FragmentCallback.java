package callback;

/** State an activity leaves with its retained state keeper, to be taken back once. */
public interface FragmentCallback {
}
