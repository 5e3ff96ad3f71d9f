package app.checkout;

import androidx.lifecycle.ViewModel;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.payment.Payment;
import com.lorvebex.android.user.User;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.SyncUtils;

import app.sync.SyncAdapter2;
import app.viewmodel.DivisionSelectionViewModel;
import app.viewmodel.JoinCheckoutViewModel;
import app.viewmodel.ParticipantsViewModel;
import app.viewmodel.PaymentStatusViewModel;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The join screen's shared state, scoped to JoinTournamentActivity: the tournament, the payment
 * being put together (participants and fee) and the sub-models of the steps. The screens reach
 * the same sub-model under several names; each alias below returns the one instance.
 */
public class CheckoutViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final JoinCheckoutViewModel joinCheckoutViewModel = new JoinCheckoutViewModel(this);
    private final PaymentStatusViewModel paymentStatusViewModel = new PaymentStatusViewModel(this);
    private final DivisionSelectionViewModel divisionSelectionViewModel = new DivisionSelectionViewModel(this);
    private final ParticipantsViewModel participantsViewModel = new ParticipantsViewModel(this);
    private Tournament tournament;
    private Payment paymentInfo = new Payment();

    public Tournament getTournament() {
        return tournament;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public Payment getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(Payment paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public Payment getPaymentState() {
        return paymentInfo;
    }

    public JoinCheckoutViewModel getJoinCheckoutViewModel() {
        return joinCheckoutViewModel;
    }

    public JoinCheckoutViewModel getCheckoutViewModel() {
        return joinCheckoutViewModel;
    }

    public JoinCheckoutViewModel getPayment() {
        return joinCheckoutViewModel;
    }

    public PaymentStatusViewModel getPaymentStatusViewModel() {
        return paymentStatusViewModel;
    }

    public PaymentStatusViewModel getPaymentStatus() {
        return paymentStatusViewModel;
    }

    public PaymentStatusViewModel getStatusState() {
        return paymentStatusViewModel;
    }

    public DivisionSelectionViewModel getDivisionSelectionViewModel() {
        return divisionSelectionViewModel;
    }

    public DivisionSelectionViewModel getDivisionSelection() {
        return divisionSelectionViewModel;
    }

    public ParticipantsViewModel participantsModel() {
        return participantsViewModel;
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * The server took the payment for this tournament. Called on the request's worker thread: the
     * participation is recorded on the user as a free join records it, then the user's data (with
     * the server's participation ids) and the tournaments are fetched again.
     */
    public void onParticipationPaid(long divisionId, long participationId) {
        if (UserManager.getParticipation(tournament.getId()) == null) {
            User.Participation participation = new User.Participation();
            participation.tournament = tournament.getId();
            participation.division = divisionId;
            participation.id = participationId;
            UserManager.addParticipation(participation);
        }
        SyncUtils.syncUserData();
        SyncAdapter2.requestTournamentsRefresh(FDApplication.getInstance());
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
