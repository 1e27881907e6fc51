/*
 * Stand-in for the task library that the app was built with (not served by any registry): a small
 * working replacement. Runs work on background threads and delivers results and errors to their
 * callbacks on the main thread.
 */
package async.task.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    private static TaskRunner instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    /**
     * The context is not kept: callers may pass an activity that is not attached yet.
     */
    public static synchronized TaskRunner getInstance(Context context) {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Raw types: the app hands in raw callbacks too, and a LoadError must go to the error overload.
     */
    @SuppressWarnings("unchecked")
    public void post(final ResultCallback callback, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data);
            }
        });
    }

    public void post(final ResultCallback callback, final LoadError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
