package sync;

import java.util.concurrent.ThreadFactory;

/** Stand-in for the thread factory of AndroidX's DefaultTaskExecutor (its disk-IO pool). */
public final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
