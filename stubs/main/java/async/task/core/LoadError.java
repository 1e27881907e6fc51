/*
 * Stand-in for the task library that the app was built with (not served by any registry): a small
 * working replacement. LoadError is the failure that a task reports to its ResultCallback.
 */
package async.task.core;

public class LoadError extends Exception {
    public LoadError(String message) {
        super(message);
    }
}
