// Plain stand-in for the host app's task service (service 4, see TaskExecutor).
package tcs;

public class ThreadPoolService extends TaskRunner {
    public void addTask(Runnable task, String name) {
        execute(task, name);
    }
}
