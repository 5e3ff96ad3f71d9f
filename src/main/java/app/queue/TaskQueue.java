package app.queue;

import app.disposables.Disposable;

/**
 * Combines BaseQueue with Disposable and declares nothing of its own.
 */
public interface TaskQueue extends BaseQueue, Disposable {

}
