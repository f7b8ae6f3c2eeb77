package spotx.env.api;

import java.util.concurrent.Future;

/** Schedules the SDK's network tasks; see spotx.env.TaskExecutor. */
public interface TaskScheduler {
    void setDebug(boolean debug);

    <T> Future<T> submit(DebuggableTask<T> task);
}
