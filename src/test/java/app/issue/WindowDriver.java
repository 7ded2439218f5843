package app.issue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The main window as a user drives it in a test (on a display: CI runs the tests under Xvfb): the
 * window made and shown as Main.main makes it, its issues selected in its list, its menu items
 * clicked and the dialogs they open found and filled, all on the event thread.
 */
class WindowDriver {
  final MainWindow window;

  private WindowDriver(MainWindow window) {
    this.window = window;
  }

  static WindowDriver open(final Main main) throws Exception {
    return new WindowDriver(onEdt(() -> {
      MainWindow window = new MainWindow(main);
      window.show();
      return window;
    }));
  }

  /**
   * Runs the call on the event thread and gives its result.
   */
  static <T> T onEdt(Callable<T> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> failure = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(call.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null)
      throw failure.get();
    return result.get();
  }

  /**
   * Waits (at most 10 seconds) until the value is the expected one; gives the value.
   */
  static Object await(Object expected, Callable value) throws Exception {
    Object found = value.call();
    for (long end = System.currentTimeMillis() + 10000; !expected.equals(found) && System.currentTimeMillis() < end; Thread.sleep(100))
      found = value.call();
    return found;
  }

  /**
   * Selects the issues of these keys in the window's list, once it lists them (within 20 seconds),
   * as a user does with ctrl-click; gives them, one issue once its details have come (within 15
   * seconds, as on a loaded machine).
   */
  List<ListedIssue> select(String... keys) throws Exception {
    for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(100)) {
      List<ListedIssue> found = onEdt(() -> {
        ListModel model = window.issueList.getModel();
        List<Integer> indices = new ArrayList<>();
        List<ListedIssue> issues = new ArrayList<>();
        for (String key : keys)
          for (int i = 0; i < model.getSize(); i++)
            if (key.equals(String.valueOf(model.getElementAt(i)))) {
              indices.add(i);
              issues.add((ListedIssue) model.getElementAt(i));
            }
        if (indices.size() < keys.length)
          return null;
        // a selection that is already so is left as it is
        if (!indices.equals(Arrays.stream(window.issueList.getSelectedIndices()).boxed().collect(Collectors.toList())))
          window.issueList.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
        return issues;
      });
      if (found != null && (found.size() != 1 || found.get(0).isNew() || details(found.get(0)) != null
        || System.currentTimeMillis() > end - 5000))
        return found;
      if (System.currentTimeMillis() > end)
        throw new AssertionError("the window does not list " + Arrays.toString(keys));
    }
  }

  /**
   * Types the text into the window's search field and presses Enter, as a user does; gives the
   * status line once the search is over (within 30 seconds).
   */
  String search(String text) throws Exception {
    onEdt(() -> {
      window.search.setText(text);
      window.search.postActionEvent();
      return null;
    });
    for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(100)) {
      String status = onEdt(() -> window.status.getText());
      if (!status.startsWith("Loading ") && !status.startsWith("Counting ") || System.currentTimeMillis() > end)
        return status;
    }
  }

  /**
   * The keys of the issues that the window lists.
   */
  List<String> listed() throws Exception {
    return onEdt(() -> {
      List<String> keys = new ArrayList<>();
      for (int i = 0; i < window.issueList.getModel().getSize(); i++)
        keys.add(String.valueOf(window.issueList.getModel().getElementAt(i)));
      return keys;
    });
  }

  /**
   * The links that the window's links tree shows, as "group key" (such as "duplicates TST-2"),
   * sorted.
   */
  List<String> links() throws Exception {
    return onEdt(() -> {
      List<String> shown = new ArrayList<>();
      LinkTree tree = find(window.frame.getContentPane(), LinkTree.class, t -> true);
      for (int g = 0; tree != null && g < tree.getRoot().getChildCount(); g++)
        for (int i = 0; i < tree.getRoot().getChild(g).getChildCount(); i++)
          shown.add(tree.getRoot().getChild(g) + " " + ((ItemDescriptor) ((ComponentPair) tree.getRoot().getChild(g).getChild(i).getUserObject()).getFirst()).getKey());
      Collections.sort(shown);
      return shown;
    });
  }

  /**
   * The links that the window's links tree shows once they are the expected ones, or as they are
   * after 20 seconds.
   */
  List<String> links(List<String> expected) throws Exception {
    List<String> shown = links();
    for (long end = System.currentTimeMillis() + 20000; !expected.equals(shown) && System.currentTimeMillis() < end; Thread.sleep(100))
      shown = links();
    return shown;
  }

  /**
   * Selects the link ("group key") in the window's links tree, as a user clicks it.
   */
  void selectLink(String link) throws Exception {
    onEdt(() -> {
      LinkTree tree = find(window.frame.getContentPane(), LinkTree.class, t -> true);
      for (int row = 0; row < tree.getRowCount(); row++) {
        LinkTreeNode node = (LinkTreeNode) tree.getPathForRow(row).getLastPathComponent();
        Object value = ((ComponentPair) node.getUserObject()).getFirst();
        if (value instanceof ItemDescriptor && link.equals(node.getParent() + " " + ((ItemDescriptor) value).getKey()))
          tree.setSelectionRow(row);
      }
      return null;
    });
  }

  /**
   * What the issue's details download brings (its workflow actions), as a user waits for the page
   * of an issue before editing it; null until then.
   */
  private static Object details(ListedIssue issue) {
    return issue.getValue(((IssueSource) issue.getConnection()).getFieldContext().getFields().availableActions);
  }

  /**
   * Clicks the item of the window's menu (by its text, or by its action's id) as a user does; what
   * it opens is left open.
   */
  void menu(String menu, String item) throws Exception {
    final JMenuItem found = onEdt(() -> {
      for (int i = 0; i < window.frame.getJMenuBar().getMenuCount(); i++) {
        JMenu bar = window.frame.getJMenuBar().getMenu(i);
        if (menu.equals(bar.getText()))
          for (Component c : bar.getMenuComponents())
            if (c instanceof JMenuItem && (item.equals(((JMenuItem) c).getText()) || item.equals(c.getName())))
              return (JMenuItem) c;
      }
      return null;
    });
    if (found == null)
      throw new AssertionError("no menu item " + menu + " > " + item);
    SwingUtilities.invokeLater(found::doClick);
    onEdt(() -> null);
  }

  /**
   * The showing dialog whose title holds the text, once it is open (within 10 seconds).
   */
  static JDialog dialog(String title) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      JDialog found = onEdt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null && ((JDialog) w).getTitle().contains(title))
            return (JDialog) w;
        return null;
      });
      if (found != null)
        return found;
    }
    throw new AssertionError("no dialog " + title);
  }

  /**
   * The first text component in the window's form or fields panel that the label of that text
   * (such as "Summary:") is for; given once the issue's panel shows it (within 10 seconds).
   */
  JTextComponent field(String label) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      JTextComponent found = onEdt(() -> {
        JLabel shown = find(window.frame.getContentPane(), JLabel.class, l -> label.equals(l.getText()) && l.getLabelFor() != null);
        if (shown == null)
          return null;
        Component labelled = shown.getLabelFor();
        return labelled instanceof JTextComponent ? (JTextComponent) labelled
          : find((Container) labelled, JTextComponent.class, t -> true);
      });
      if (found != null)
        return found;
    }
    throw new AssertionError("no field " + label);
  }

  /**
   * The text of the shown issue's details page as it reads, its white space made single blanks.
   */
  String details() throws Exception {
    return onEdt(() -> {
      Document page = find(window.frame.getContentPane(), JEditorPane.class, p -> true).getDocument();
      return page.getText(0, page.getLength()).replaceAll("\\s+", " ");
    });
  }

  /**
   * Replaces the text of the window's field of that label as a user types it.
   */
  void type(String label, String text) throws Exception {
    JTextComponent field = field(label);
    onEdt(() -> {
      field.requestFocusInWindow();
      field.setText(text);
      return null;
    });
  }

  /**
   * The popup menu that is showing, once one shows (within 5 seconds), such as the one that the
   * Workflow item opens.
   */
  static JPopupMenu popup() throws Exception {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      JPopupMenu found = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          JPopupMenu menu = w instanceof RootPaneContainer
            ? find(((RootPaneContainer) w).getLayeredPane(), JPopupMenu.class, Component::isShowing) : null;
          if (menu != null)
            return menu;
        }
        return null;
      });
      if (found != null)
        return found;
    }
    throw new AssertionError("no popup menu");
  }

  /**
   * The first component of the type below the container that the test accepts, or null.
   */
  static <T> T find(Container container, Class<T> type, Predicate<T> test) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c) && test.test(type.cast(c)))
        return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container) c, type, test);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Selects the row of the window's list (such as its comments or work log) as a user clicks it,
   * once the list shows it (within 20 seconds).
   */
  void row(JList list, int index) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; onEdt(() -> list.getModel().getSize()) <= index; Thread.sleep(100))
      if (System.currentTimeMillis() > end)
        throw new AssertionError("the window shows no row " + index);
    onEdt(() -> {
      list.setSelectedIndex(index);
      return null;
    });
  }

  /**
   * The texts of the rows that the window's list shows.
   */
  List<String> rows(JList list) throws Exception {
    return onEdt(() -> {
      List<String> texts = new ArrayList<>();
      for (int i = 0; i < list.getModel().getSize(); i++)
        texts.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)).getText());
      return texts;
    });
  }

  /**
   * Answers the dialog of that title as a user does: types the text (when not null) over its first
   * text field and presses OK; gives the text that the field showed before.
   */
  static String answer(String title, String text) throws Exception {
    JDialog dialog = dialog(title);
    String shown = onEdt(() -> {
      JTextComponent field = find(dialog, JTextComponent.class, f -> f.isEditable());
      String before = field == null ? null : field.getText();
      if (text != null)
        field.setText(text);
      return before;
    });
    press(dialog, "OK");
    return shown;
  }

  /**
   * Clicks the button of that text below the container, as a user does; what it opens is left open.
   */
  static void press(Container container, String text) throws Exception {
    AbstractButton button = onEdt(() -> find(container, AbstractButton.class, b -> text.equals(b.getText())));
    if (button == null)
      throw new AssertionError("no button " + text);
    SwingUtilities.invokeLater(button::doClick);
    onEdt(() -> null);
  }
}
