package sync;

import java.util.concurrent.Executors;

import app.util.AppUtils;

public final class AppExecutors extends AppUtils {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    public static volatile AppExecutors instance;
    public final Object delegate;

    public AppExecutors(int kind) {
        // Kind 1 is the default executor holding a lock; any other kind wraps a new default one.
        switch (kind) {
            case 1:
                delegate = new Object();
                Executors.newFixedThreadPool(4, new WorkerThreadFactory());
                return;
            default:
                delegate = new AppExecutors(1);
                return;
        }
    }

    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutors.class) {
            if (instance == null) {
                // Kind 0 is not 1, so the singleton wraps a newly built kind-1 instance as its
                // delegate.
                instance = new AppExecutors(0);
            }
        }
        return instance;
    }
}
