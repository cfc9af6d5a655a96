/*
 * Supplies the atomic update steps for AbstractResolvableFuture, guarding each compare-and-set
 * with the future's own monitor, plus plain field writes for waiter links and threads. getInstance
 * lazily builds one shared instance with double-checked locking on the volatile field. That
 * instance is kind 0, whose delegate is a fresh kind-1 instance owning a four-thread disk-IO pool.
 */
package sync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

import p.AbstractResolvableFuture;
import p.Listener;
import p.Waiter;

public final class AppExecutors extends AppUtils {
    public static volatile AppExecutors instance;
    public final Object delegate;
    /** The kind-1 instance's disk-IO pool; null on the wrapping kind. */
    public ExecutorService diskIO;

    public AppExecutors(int kind) {
        // Kind 1 is the default executor holding a lock; any other kind wraps a new default one.
        switch (kind) {
            case 1:
                delegate = new Object();
                // Four fixed workers made by WorkerThreadFactory; only kind-1 instances create a
                // pool.
                diskIO = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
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
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            if (instance == null) {
                instance = new AppExecutors(0);
            }
        }
        return instance;
    }

    // The future's lock guards each compare-and-set: waiters, value, then listeners (swapped for the tombstone).
    @Override
    public boolean matchesFrame(AbstractResolvableFuture future, Waiter expect, Waiter update) {
        synchronized (future) {
            if (future.waiters != expect) return false;
            future.waiters = update;
            return true;
        }
    }

    @Override
    public boolean matchesPair(AbstractResolvableFuture future, Object expect, Object update) {
        synchronized (future) {
            if (future.value != expect) return false;
            future.value = update;
            return true;
        }
    }

    @Override
    public void onEvent(Waiter waiter, Waiter next) {
        // Unlike the compare-and-set methods, this and onThreadEvent write without taking the
        // future's lock.
        waiter.next = next;
    }

    @Override
    public void onThreadEvent(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public boolean shouldRetry(AbstractResolvableFuture future, Listener expect) {
        synchronized (future) {
            if (future.listeners != expect) return false;
            // On success listeners becomes Listener.TOMBSTONE, so a second call with the same
            // expect returns false.
            future.listeners = Listener.TOMBSTONE;
            return true;
        }
    }
}
