package spotx.env;

import spotx.env.api.DebuggableTask;
import spotx.env.api.SdkEnvironment;
import spotx.env.api.TaskScheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The TaskExecutor is responsible for scheduling asynchronous {@link DebuggableTask}s with
 * a shared thread pool.
 *
 * The debug flag for this class is inherited by tasks scheduled using this instance.
 */
public class TaskExecutor implements TaskScheduler {
    public final String tag;
    public final ExecutorService executor;
    public boolean debug;
    public int poolSize;
    public SdkEnvironment context;


    /**
     * Creates a new executor with the given context.
     *
     * @param context A context used for fetching the pool size for scheduling tasks.
     */
    public TaskExecutor(SdkEnvironment context) {
        this.tag = TaskExecutor.class.getSimpleName();
        this.debug = false;
        this.context = context;
        // Read once at construction, default 7; later preference changes do not resize the pool,
        // and a value of zero or less makes newFixedThreadPool throw.
        this.poolSize = context.getPrefs().getInt("dnm.thread_pool_size", 7);
        this.executor = Executors.newFixedThreadPool(this.poolSize);
    }

    /**
     * Set the debug flag for this executor. It will be inherited by all task instances scheduled.
     *
     * @param debug Whether the executor should set the debug flag when submitting tasks.
     */
    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Assign the executor's debug flag to a given task, schedule it for execution, and return the
     * result of the scheduling.
     *
     * @param task The task to schedule.
     * @return A handle to the task which can be used to cancel it or retrieve its result.
     */
    @Override
    public <T> Future<T> submit(DebuggableTask<T> task) {
        // The flag's value is passed at submit time, so a later setDebug call does not change
        // tasks already submitted.
        task.setDebug(debug);
        return executor.submit(task);
    }
}
