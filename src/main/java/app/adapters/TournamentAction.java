/*
 * Actions offered for a tournament: rehost, results and invite.
 */
package app.adapters;

public enum TournamentAction {
    REHOST,
    RESULTS,
    INVITE;

    private static final kotlin.enums.EnumEntries<TournamentAction> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
