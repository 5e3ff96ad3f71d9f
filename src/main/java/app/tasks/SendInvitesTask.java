/*
 * Background task that sends invitations to a recipient list through one API call, with flags for
 * the SMS and social channels. doWork keeps only success and error, and dispatchResult posts them
 * as a PlainTask on TaskBus.
 */
package app.tasks;

import android.util.Pair;

import api.client.RequestResult;
import api.client.TournamentApi;
import app.leaderboard.responses.PlainTask;

import java.util.List;

public class SendInvitesTask extends BaseAsyncTask {


    private long sentAt;
    private String subject;
    private String message;
    private List recipients;
    private boolean sendSms;
    private boolean sendSocial;

    public SendInvitesTask(String identifier, long sentAt, boolean sendSms, boolean sendSocial, List recipients, String subject, String message)
    {
        super(identifier);
        this.sentAt = sentAt;
        this.subject = subject;
        this.message = message;
        this.recipients = recipients;
        this.sendSms = sendSms;
        this.sendSocial = sendSocial;
    }

    /**
     * SendEmailInvites is reported even when the SMS or social flag is set, because the type does
     * not change with the channels.
     */
    public TaskType getRequestType() {
        return TaskType.SendEmailInvites;
    }

    @Override
    protected void doWork(Object... args) {
        // Any payload in result.second is discarded; only a null result.first counts as success.
        Pair<RequestResult, ?> result = TournamentApi.sendInvites(sentAt, sendSms, sendSocial, recipients, subject, message);
        succeeded = (result.first == null);
        if (!succeeded) {
            error = result.first;
        }
    }

    @Override
    protected void dispatchResult() {
        TaskBus.post(new PlainTask(taskName, getClassName(), getRequestType(), succeeded, error));
    }

    @Override
    public String getClassName() {
        return "SendInvitesAsyncTask";
    }
}
