package app.issue;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The window offers the issue view's own toolbar and actions for the shown issue, each
 * once by its name, and hands them the selected comment or work log row.
 */
public class IssueViewActionsTest {
  /**
   * The items of the window's menu, with " (off)" after those that are disabled.
   */
  private static List<String> items(WindowDriver window, String menu) throws Exception {
    return WindowDriver.onEdt(() -> {
      List<String> items = new ArrayList<>();
      for (int i = 0; i < window.window.frame.getJMenuBar().getMenuCount(); i++) {
        JMenu bar = window.window.frame.getJMenuBar().getMenu(i);
        if (menu.equals(bar.getText()))
          for (Component c : bar.getMenuComponents())
            if (c instanceof JMenuItem)
              items.add(((JMenuItem) c).getText() + (c.isEnabled() ? "" : " (off)"));
      }
      return items;
    });
  }

  @Test
  public void issueViewActionsAreOfferedAndGetTheSelectedWorkLogRow() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    // a server of its own: other tests change the work log of TST-1
    RunningProgram.awaitSync(RunningProgram.connect(main, "view", "john", RunningProgram.newServer(seed -> seed)));
    WindowDriver window = WindowDriver.open(main);
    List<String> actions = items(window, "Actions");
    assertTrue(actions.toString(), actions.contains("Edit\u2026") && actions.indexOf("New Sub-Task") == actions.lastIndexOf("New Sub-Task"));
    window.select("TST-1");
    window.row(window.window.worklogs, 0);
    List<String> offered = items(window, "Issue");
    for (String name : new String[] {"Watch", "Vote", "Manage Watchers\u2026", "Log Work\u2026", "Delete Work Log", "Add Comment\u2026"})
      assertTrue(name + " in " + offered, offered.contains(name));
    // no comment is selected
    assertTrue(offered.toString(), offered.contains("Reply to Comment\u2026 (off)") && offered.contains("Edit Comment (off)"));
    window.menu("Issue", "Edit Work Log");
    JDialog dialog = WindowDriver.dialog("Edit Work Log");
    assertNotNull(WindowDriver.onEdt(() -> WindowDriver.find(dialog, JTextComponent.class, t -> t.getText().equals("Looked for the cause"))));
    WindowDriver.press(dialog, "Cancel");
  }
}
