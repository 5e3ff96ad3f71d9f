package app.host;

import androidx.appcompat.app.AppCompatActivity;

import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;

import com.lorvebex.android.model.Tournament;

/** The activity as its retained state keeper and its screens reach it. */
public interface ActivityHost {
    /** Task results are addressed to this name. */
    String getName();

    AppCompatActivity activity();

    Tournament getTournament();

    /** The flags a screen of this name saved before it was recreated, taken once. */
    BaseFlags getSavedState(String name);

    boolean isReadyForResults();

    /** Routes a finished task to its receiver; false when nobody here takes it. */
    boolean deliverTaskResult(RemoteTask result);

    void notifyConnectionChanged(boolean connected);
}
