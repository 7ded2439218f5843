package app.issue;

import java.awt.*;
import javax.swing.*;
import org.junit.Test;

public class ScratchH31Test {
  static void shot(String n) throws Exception {
    Runtime.getRuntime().exec(new String[]{"import", "-display", System.getenv("DISPLAY"), "-window", "root", "/tmp/h31/" + n + ".png"}).waitFor();
  }
  static void server(JiraClient c) {
    IssueBuilder i = c.getIssue("TST-1", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
    System.out.println("SERVER spent " + i.getValue(IssueField.TIMESPENT_SECONDS) + " remaining " + i.getValue(IssueField.ESTIMATE_SECONDS) + " orig " + i.getValue(IssueField.ORIGINAL_ESTIMATE_SECONDS));
    for (Object o : c.getRemoteIssue("TST-1", null, c.getState()).getValues())
      System.out.println("SERVER WL " + ((WorklogKeys) o).get(WorklogKeys.WORKLOG_COMMENT) + " " + ((WorklogKeys) o).get(WorklogKeys.TIME_SPENT_MILLISECONDS));
  }
  static void log(WindowDriver w, String time, String remaining) throws Exception {
    w.select("TST-1");
    w.menu("Actions", "Log Work\u2026");
    JDialog d = WindowDriver.dialog("Log Work");
    JTextField spent = WindowDriver.find(d, JTextField.class, f -> true);
    System.out.println("SPENT [" + spent.getText() + "]");
    WindowDriver.onEdt(() -> { spent.setText(time); return null; });
    if (remaining != null) {
      WindowDriver.press(d, "Set to:");
      JTextField r = WindowDriver.find(d, JTextField.class, f -> f.getColumns() == 8);
      WindowDriver.onEdt(() -> { r.setText(remaining); return null; });
    }
    JTextArea comment = WindowDriver.find(d, JTextArea.class, f -> true);
    WindowDriver.onEdt(() -> { comment.setText("work " + time); return null; });
    shot("log-" + time.replace(' ', '_'));
    WindowDriver.press(d, "Add to Log");
    Thread.sleep(1500);
    System.out.println("DIALOG showing " + d.isShowing());
  }
  @Test
  public void look() throws Exception {
    String url = RunningProgram.newServer(s -> s);
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("john");
    settings.setString("baseURL", url);
    main.getWorkspace().updateConfiguration("w", settings);
    IssueSource source = RunningProgram.awaitSync((IssueSource) main.getWorkspace().findConnection("w"));
    JiraClient c = new JiraClient(url, false, "john", "john", new RemoteSettings(), JiraConnector.getUserAgent());
    c.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    server(c);
    WindowDriver w = WindowDriver.open(main);
    w.select("TST-1");
    Thread.sleep(3000);
    log(w, "1h 30m", null);
    Thread.sleep(1500);
    shot("after");
    System.out.println("PAGE1 " + ((JEditorPane) WindowDriver.find(w.window.frame, JEditorPane.class, e -> true)).getText().replaceAll("\\s+", " "));
    shot("after");
    w.select("TST-1");
    w.menu("Connection", "Upload selected");
    Thread.sleep(5000);
    shot("uploaded");
    System.out.println("PROBLEMS " + w.window.problems.getText());
    server(c);
    Thread.sleep(3000);
    w.select("TST-2"); w.select("TST-1");
    Thread.sleep(500);
    shot("synced");
    System.out.println("PAGE2 " + ((JEditorPane) WindowDriver.find(w.window.frame, JEditorPane.class, e -> true)).getText().replaceAll("\\s+", " "));
  }
}
