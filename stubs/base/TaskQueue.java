package base;

import app.callbacks.ActionTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Stand-in for AndroidX's SerialExecutor: runs its tasks one at a time, in order, on an executor. */
public class TaskQueue implements Executor {
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(new ActionTask(this, command, 3));
        if (active == null) scheduleNext();
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
