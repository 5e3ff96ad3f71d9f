package app.screens;

/**
 * Each screen the activities host. Travels in intents and bundles as the "fragment_type" extra;
 * the screen factory creates the fragment whose type accessor returns it.
 */
public enum ScreenType {
    Start, SignIn, Register, ForgotPassword,
    Home, FishInATournament,
    TournamentDetails, TournamentPhotos, TournamentPrizes, TournamentSponsors, Participants,
    EmailFragment,
    PhotosChoose, HostPhotosChoose, Instructions,
    MySubmissions, MySingleSubmission, MySingleSubmissionFromApi,
    CategoryLeaderboard, SubTabsCategoryLeaderboard, SubTabsRoundsCategoryLeaderboard,
    BracketWinnerLeaderboard, LeaderboardDetails, LeaderboardDetailsForHost, LeaderboardProxy,
    SettingsHost, SettingsPersonal, SettingsChangePassword, SettingsSettings, SettingsContactUs,
    SetUpATournament, SetUpTournamentContactInfo, TournamentTypeSelect, DivisionsFragment,
    SpeciesFragment, CategoriesFragment, BracketRounds, NewTournamentSummary,
    TournamentFee, CheckoutFragment
}
