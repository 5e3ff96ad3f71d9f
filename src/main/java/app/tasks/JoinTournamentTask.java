/*
 * Joins the current user to a tournament. It sends the user id, the payment reference, the fee's
 * total price and the first division of the payment fee to TournamentApi.joinTournament. On
 * success it records a Participation on the user, syncs user data and requests a refresh of
 * tournaments. It then reports a plain RemoteTask of type JoinTournament.
 */
package app.tasks;

import android.util.Pair;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.model.Division;
import com.lorvebex.android.model.payment.Payment;
import com.lorvebex.android.remoteapi.responses.JoinTournamentJSONResponse;
import com.lorvebex.android.user.User;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.SyncUtils;

import java.util.List;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.RemoteTask;
import app.sync.SyncAdapter2;

public class JoinTournamentTask extends BaseAsyncTask{

    private long tournamentId;
    private Payment payment;
    private String paymentReference;

    public JoinTournamentTask(String taskName,long tournamentId, Payment payment, String paymentReference) {
        super(taskName);
        this.tournamentId = tournamentId;
        this.payment = payment;
        this.paymentReference = paymentReference;
    }

    @Override
    protected void dispatchResult() {
        callback.onTaskCompleted(new RemoteTask(taskName, getClassName() ,
                getRequestType(), succeeded, error));
    }

    @Override
    protected void doWork(Object... vars) {

        //Pick the id of the first division
        List<Division> divisions = payment.getPaymentFee().getDivisions();
        // The division list must have at least one entry. An empty list throws here, and the base
        // class reports that as the generic completion error.
        long divisionId = divisions.get(0).getId();

        Pair<?, ?> result =
            TournamentApi.joinTournament(tournamentId, UserManager.getUserId(), paymentReference, payment.getPaymentFee().getTotalPrice(), divisionId);

        Object request = result.first;
        succeeded = request == null;
        if (!succeeded) {
            error = (RequestResult) request;
            // Returning here on failure means no participation is recorded and no sync or refresh
            // is requested.
            return;
        }

        //Add the tournament to the user participation list
        com.lorvebex.android.user.User.Participation participation = new User.Participation();
        // The participation pairs the tournament and the chosen division with the id from
        // JoinTournamentJSONResponse.
        participation.tournament = tournamentId;
        participation.division = divisionId;
        participation.id = ((JoinTournamentJSONResponse) result.second).id;

        //Save this info to the user
        UserManager.addParticipation(participation);

        // The sync error is stored, but succeeded stays true. The callback can therefore get
        // succeeded true with a non-null error.
        error = SyncUtils.syncUserData();

        FDApplication application = FDApplication.getInstance();
        // The tournaments refresh is requested whatever the sync returned.
        SyncAdapter2.requestTournamentsRefresh(application);
    }

    @Override
    public String getClassName() {
        return "JoinTournamentAsyncTask";
    }

    public TaskType getRequestType() {
        return TaskType.JoinTournament;
    }

}
