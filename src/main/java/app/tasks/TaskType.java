package app.tasks;

/** What a remote task does; results are told apart by it. */
public enum TaskType {
    Login, Register, FacebookLogin, ResetPassword, ChangePassword, CheckAndUpdateUser,
    UpdateAssets, GetTournament, GetTournamentList, NewTournament, DeleteTournament,
    JoinTournament, GetParticipantsList, DeleteParticipants, SendEmailInvites,
    GetLeaderboards, GetLeaderboardEntries, CountSubtabs, WildCardShuffle,
    GetEntryDetails, GetSubmissionsDetails, UpdateSubmission
}
