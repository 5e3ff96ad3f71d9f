package app.queue;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.QueueFuseable;

/**
 * Combines QueueFuseable with Disposable and declares nothing of its own.
 */
public interface TaskQueue extends QueueFuseable, Disposable {

}
