// Plain stand-in for the host app's shell service (service 11).
package tcs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs commands for real through Runtime.exec. */
public class ShellCommander {
    /** True when a shell runs a command. */
    public boolean isSupported() {
        return runAsShell(-1, Collections.singletonList("true")) != null;
    }

    /** True when an "su" binary is on the PATH. */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path != null)
            for (String dir : path.split(File.pathSeparator))
                if (new File(dir, "su").exists())
                    return true;
        return false;
    }

    /** Runs the commands in "su"; see run. */
    public String runAsRoot(int timeoutMs, List<String> commands) {
        return run("su", timeoutMs, commands);
    }

    /** Runs the commands in "sh"; see run. */
    public String runAsShell(int timeoutMs, List<String> commands) {
        return run("sh", timeoutMs, commands);
    }

    /**
     * Feeds the commands to the shell and returns its output; null when the shell cannot start,
     * exits non-zero or outlives timeoutMs (a negative timeout waits until it ends).
     */
    protected String run(String shell, int timeoutMs, List<String> commands) {
        Process p = null;
        try {
            p = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream in = p.getOutputStream();
            for (String c : commands)
                in.write((c + "\n").getBytes(StandardCharsets.UTF_8));
            in.write("exit\n".getBytes(StandardCharsets.UTF_8));
            in.close();
            if (timeoutMs >= 0 && !p.waitFor(timeoutMs, TimeUnit.MILLISECONDS))
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream is = p.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0;)
                out.write(buf, 0, n);
            return p.waitFor() == 0 ? out.toString("UTF-8") : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (p != null)
                p.destroy();
        }
    }
}
