// Plain stand-in for the host app's task service (service 4).
package tcs;

public class ThreadPoolService {
    /** Runs the task on a new worker thread with the given name (a default one when null). */
    public void addTask(Runnable task, String name) {
        new Thread(task, name == null ? "host-task" : name).start();
    }
}
