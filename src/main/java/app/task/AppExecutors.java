package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide executors.
 */
public final class AppExecutors {

    public static final AppExecutors INSTANCE = null;

    public static final Executor threadPool;

    static {
        // The single-thread executor and the main-thread handler are created but not kept
        Executors.newSingleThreadExecutor();
        // Three threads shared through threadPool; any task beyond three waits in the pool's
        // queue.
        threadPool = Executors.newFixedThreadPool(3);
        new Handler(Looper.getMainLooper());
    }
}
