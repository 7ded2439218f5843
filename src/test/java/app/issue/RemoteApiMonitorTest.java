package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Remote API monitor: the first sync of a connection finds out that the server's remote
 * API is off, and the monitor keeps that connection among those it warns about.
 */
public class RemoteApiMonitorTest {
  @Test
  public void syncFindsRemoteApiOffAndMonitorKeepsIt() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "noapi", "admin", RunningProgram.newServer(seed -> seed.replaceFirst("<tracker ", "<tracker remoteApi=\"false\" ")));
    RemoteApiMonitor monitor = (RemoteApiMonitor) source.getConnection().getAttribute(RemoteApiMonitor.ROLE);
    long end = System.currentTimeMillis() + 10000;
    while (monitor.isEnabled(source) && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertFalse(monitor.isEnabled(source));
  }
}
