package events;

/**
 * Posted when the user cancels setting up a tournament; the set-up pages stop saving it.
 */
public class TournamentSetupCancelledEvent {
}
