package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import trackerstub.TrackerServer;

/**
 * Job 22, remote API monitor: the first sync of a connection finds out that the server's remote
 * API is off, and the monitor keeps that connection among those it warns about.
 */
public class RemoteApiMonitorTest {
  /**
   * A stand-in server of the usual data with its remote API turned off.
   */
  private static String serverWithoutRemoteApi() throws Exception {
    String seed = new String(Files.readAllBytes(Paths.get("stubs/trackerstub/seed.xml")), StandardCharsets.UTF_8);
    File file = new File(RunningProgram.newFolder(), "seed.xml");
    Files.write(file.toPath(), seed.replaceFirst("<tracker ", "<tracker remoteApi=\"false\" ").getBytes(StandardCharsets.UTF_8));
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    TrackerServer.main(new String[] {String.valueOf(port), file.getPath()});
    return "http://localhost:" + port;
  }

  @Test
  public void syncFindsRemoteApiOffAndMonitorKeepsIt() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("admin");
    settings.setString("baseURL", serverWithoutRemoteApi());
    main.getWorkspace().updateConfiguration("noapi", settings);
    IssueSource source = (IssueSource) main.getWorkspace().findConnection("noapi");
    RemoteApiMonitor monitor = (RemoteApiMonitor) source.getConnection().getAttribute(RemoteApiMonitor.ROLE);
    long end = System.currentTimeMillis() + 10000;
    while (monitor.isEnabled(source) && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertFalse(monitor.isEnabled(source));
  }
}
