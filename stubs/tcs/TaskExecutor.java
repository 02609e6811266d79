// Plain stand-in for the host app's task service (service 4): the one object behind TaskRunner and ThreadPoolService.
package tcs;

public class TaskExecutor extends ThreadPoolService {
}
