/*
 * Holds the outcome of a remote task: its receiver, name and TaskType, a success flag, an optional
 * RequestResult describing the error, and an optional payload. Subclasses call the five-argument
 * constructor and add their own typed result fields. The error accessors handle a missing
 * RequestResult themselves, so callers can ask for a message or type without a null check.
 */
package app.leaderboard.responses;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;

import api.client.HttpRequests;
import api.client.RequestResult;
import app.tasks.TaskType;

public class RemoteTask {

	private String receiver;
	private String taskName;
	private TaskType type;

	private boolean success;
    private RequestResult error;

    /**
     * Stay 0 and null unless the seven-argument constructor is used.
     */
    private int code = 0;
    private String message = null;

	// optional request-specific result object
	private Object payload;


    /**
     * Builds the base state first, then sets code and message.
     */
    public RemoteTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error, int code, String message) {
        this(receiver, taskName, type, success, error);

        this.code = code;
        this.message = message;
    }

	/**
	 * Here payload comes before error, unlike the other constructors. This is the only constructor
	 * that sets payload; elsewhere it stays null.
	 */
	public RemoteTask(String receiver, String taskName, TaskType type, boolean success, Object payload, RequestResult error) {
		super();

		this.receiver = receiver;
		this.taskName = taskName;
		this.type = type;
		this.success = success;
		this.error = error;
		this.payload = payload;
	}

    public RemoteTask(String receiver, String taskName, TaskType type, boolean success, RequestResult error) {
        super();

        this.receiver = receiver;
        this.taskName = taskName;
        this.type = type;
        this.success = success;
		this.error = error;
    }

    public Object getPayload() {
		return payload;
	}

	/**
	 * With no RequestResult, returns the app's localized generic server error string rather than
	 * null, so a message is available to show.
	 */
	public String getErrorMessage() {
		if(this.error == null) {
			return FDApplication.getInstance().getString(R.string.error_server);
		}
		return this.error.message;
	}

	public String getReceiver() {
		return receiver;
	}

	public HttpRequests.ResponseType getErrorType() {
		// Returns null, not a default type, when no RequestResult is set.
		if(this.error == null) {
			return null;
		}
		return this.error.responseType;
	}

	public String getTaskName() {
		return taskName;
	}

	public TaskType getType() {
		return type;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		// Leaves out code, message and payload.
		return "Success: " + success + " receiver: " + receiver + " error: " + error + " taskName: " + taskName
				+ " type: " + type;
	}

}
