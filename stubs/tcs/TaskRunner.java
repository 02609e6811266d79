// Plain stand-in for the host app's task service (service 4, see TaskExecutor).
package tcs;

public class TaskRunner {
    /** Runs the task on a new worker thread with the given name (a default one when null). */
    public void execute(Runnable task, String name) {
        new Thread(task, name == null ? "host-task" : name).start();
    }
}
