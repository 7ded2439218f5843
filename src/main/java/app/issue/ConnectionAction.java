package app.issue;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * The tab that tests the connection: a button that runs refresh, and the messages of the test.
 */
public abstract class ConnectionAction extends SettingsTab {
  private final DefaultListModel messages = new DefaultListModel();
  private final JButton button = new JButton("Test Connection");
  private final Object[] progress = {Boolean.FALSE, ConnectionState.TESTING.getMessage() + "...", null};
  private JPanel panel;

  protected ConnectionAction(ConnectionBase dialog) {
    super(dialog);
    button.addActionListener(e -> reload());
  }

  /**
   * Runs the test.
   */
  protected abstract void refresh();

  public void reload() {
    messages.clear();
    refresh();
  }

  /**
   * True while a test runs: the button is off and a progress line shows until the test has
   * finished.
   */
  public void setEnabled(boolean running) {
    button.setEnabled(!running);
    if (running)
      messages.addElement(progress);
    else
      messages.removeElement(progress);
  }

  /**
   * Adds a message, red when it reports an error; the details show as its tooltip.
   */
  public void showMessage(boolean error, String message, String details) {
    messages.addElement(new Object[] {Boolean.valueOf(error), message, details});
  }

  /**
   * Drops the progress line: the test passed, and its messages stay.
   */
  public void clear() {
    messages.removeElement(progress);
  }

  public String getTabName() {
    return "Test";
  }

  public JComponent getComponent() {
    if (panel == null) {
      JList list = new JList(messages);
      ListCellRenderer renderer = (l, value, index, selected, focus) -> {
        Object[] message = (Object[]) value;
        JLabel label = new JLabel(String.valueOf(message[1]));
        if (Boolean.TRUE.equals(message[0]))
          label.setForeground(Color.RED);
        label.setToolTipText((String) message[2]);
        return label;
      };
      list.setCellRenderer(renderer);
      panel = new JPanel(new BorderLayout(0, 8));
      panel.add(button, BorderLayout.NORTH);
      panel.add(new JScrollPane(list), BorderLayout.CENTER);
    }
    return panel;
  }
}
