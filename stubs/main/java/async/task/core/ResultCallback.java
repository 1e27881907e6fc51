/*
 * Stand-in for the task library that the app was built with (not served by any registry): a small
 * working replacement. A ResultCallback receives a task's outcome on the main thread through
 * TaskRunner.post.
 */
package async.task.core;

public abstract class ResultCallback<T> {
    public abstract void onResult(T data);

    public abstract void onError(LoadError error);
}
