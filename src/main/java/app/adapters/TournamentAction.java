package app.adapters;

/**
 * values(), and the entries field built from it, follow this declaration order.
 */
public enum TournamentAction {
    REHOST,
    RESULTS,
    INVITE;

    private static final q9.a_2 entries = q9.b_2.a(values());
}
