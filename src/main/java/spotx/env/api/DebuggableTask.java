package spotx.env.api;

import java.util.concurrent.Callable;

/** A task that the TaskScheduler runs, taking the scheduler's debug flag when submitted. */
public interface DebuggableTask<T> extends Callable<T> {
    void setDebug(boolean debug);
}
