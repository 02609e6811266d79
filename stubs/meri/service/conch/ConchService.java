// Plain stand-in for the host app's cloud push service (service 17).
package meri.service.conch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes come only from the host calling push(cmdId, params); each is handed to the listener
 * registered for its command. Reports are recorded, never sent.
 */
public class ConchService {
    public interface PushListener {
        void onPush(ConchPushInfo info);
    }

    /** One pushed command: its id and its body. */
    public static class Conch {
        public int cmdId;
        public byte[] params;
    }

    public static class ConchPushInfo {
        public Conch conch;
    }

    private final Map<Integer, PushListener> listeners = new HashMap<>();
    private final List<int[]> reports = Collections.synchronizedList(new ArrayList<int[]>());

    public synchronized void registerPush(List<Integer> cmdIds, PushListener listener) {
        for (Integer id : cmdIds)
            listeners.put(id, listener);
    }

    public synchronized void unregisterPush(List<Integer> cmdIds) {
        for (Integer id : cmdIds)
            listeners.remove(id);
    }

    /** Records {cmdId, type, result} for the push. */
    public void reportResult(ConchPushInfo info, int type, int result) {
        reports.add(new int[] { info.conch.cmdId, type, result });
    }

    /** The reports so far, each {cmdId, type, result}. */
    public List<int[]> getReports() {
        return reports;
    }

    /** Delivers a push on the calling thread; false when nothing listens for the command. */
    public boolean push(int cmdId, byte[] params) {
        PushListener listener;
        synchronized (this) {
            listener = listeners.get(cmdId);
        }
        if (listener == null)
            return false;
        ConchPushInfo info = new ConchPushInfo();
        info.conch = new Conch();
        info.conch.cmdId = cmdId;
        info.conch.params = params;
        listener.onPush(info);
        return true;
    }
}
