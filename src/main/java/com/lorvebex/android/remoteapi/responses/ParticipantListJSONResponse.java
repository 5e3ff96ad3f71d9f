/*
 * Holds a page of participations and exposes them either as wrappers through getResults or as the
 * users they wrap through getUsers.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.user.OtherUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParticipantListJSONResponse extends BaseJSONResponse {

    public List<UserWrapper> results;


    /**
     * Builds a new list sized to results and copies each wrapper's user in order; results must not
     * be null, and a null user is added as null.
     */
    public List<OtherUser> getUsers() {

        List<OtherUser> participants = new ArrayList<>(results.size());

        for (UserWrapper curParticipation: results) {

            participants.add(curParticipation.user);

        }
        return participants;
    }


    public List<UserWrapper> getResults() {
        return results;
    }

    public static class UserWrapper {

        public long id;
        public Date create_date;
        public OtherUser user;
        public Long tournament;
        public Long division;
        public boolean isHighlighted;


        /**
         * An id of -1 marks a wrapper with no participation id yet.
         */
        public UserWrapper() {
            id = -1;
        }


        /**
         * The tournament and division ids are autoboxed into the Long fields, so this constructor
         * never leaves them null.
         */
        public UserWrapper(long participantId, OtherUser user, long tournamentId, long divisionId) {
            this.id = participantId;
            this.user = user;
            this.tournament = tournamentId;
            this.division = divisionId;
        }
    }
}
