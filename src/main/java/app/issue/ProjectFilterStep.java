package app.issue;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;

/**
 * The tab that chooses the projects to synchronize: all of them, or those selected in the list of
 * the server's projects. Load Projects runs the dialog's connection test, whose end gives the
 * "wizard.newConnection.test" command that fills the list; a saved choice is loaded at once.
 */
public abstract class ProjectFilterStep extends SettingsTab {
  private final Page page = new Page();
  private final JCheckBox filterBox = new JCheckBox("Synchronize only the selected projects");
  private JPanel panel;
  private int maxProjects;

  protected ProjectFilterStep(ConnectionBase dialog) {
    super(dialog);
  }

  protected abstract void restoreSelection();

  protected abstract void saveSelection();

  public void onCommand(String propertyName) {
  }

  public Page getPage() {
    return page;
  }

  /**
   * At most this many projects may be chosen; zero or less is no limit.
   */
  public void selectMatchingProjects(int maxProjects) {
    this.maxProjects = maxProjects;
  }

  public List getProjectOptions() {
    return page.options;
  }

  public List getCheckedOptions() {
    return page.list.getSelectedValuesList();
  }

  public boolean isFilteringProjects() {
    return filterBox.isSelected();
  }

  public void setVisible(boolean visible) {
    getComponent().setVisible(visible);
  }

  /**
   * The choice is valid unless it filters by projects beyond the limit, or by none. Until the
   * server's projects are listed, the saved choice stands.
   */
  public boolean isValid() {
    if (!isFilteringProjects())
      return true;
    Set saved = new ConnectionSettings(dialog.settings).getProjectKeys();
    int count = page.options.isEmpty() && saved != null ? saved.size() : getCheckedOptions().size();
    return count > 0 && (maxProjects <= 0 || count <= maxProjects);
  }

  /**
   * The names of the chosen projects; empty when all projects are synchronized.
   */
  public List getList() {
    return isFilteringProjects() ? OptionValueConvertor.INSTANCE.collectList(getCheckedOptions()) : Collections15.emptyList();
  }

  public String getTabName() {
    return "Projects";
  }

  public JComponent getComponent() {
    if (panel == null) {
      filterBox.setSelected(dialog.settings.getString("projects", null) != null);
      JButton load = new JButton("Load Projects");
      load.addActionListener(e -> ((IssueEditorView) dialog).refresh());
      panel = new JPanel(new BorderLayout(0, 8));
      panel.add(filterBox, BorderLayout.NORTH);
      panel.add(new JScrollPane(page.list), BorderLayout.CENTER);
      panel.add(load, BorderLayout.SOUTH);
      if (filterBox.isSelected())
        ((IssueEditorView) dialog).refresh();
    }
    return panel;
  }

  public String check() {
    return isValid() ? null : (maxProjects > 0 ? "Please select from 1 to " + maxProjects + " projects."
      : "Please select the projects to synchronize.");
  }

  /**
   * A saved choice that the unlisted projects can't change is kept as it is.
   */
  public void save() {
    if (!isFilteringProjects() || !page.options.isEmpty())
      saveSelection();
  }

  /**
   * The list of the server's projects.
   */
  public class Page {
    private final DefaultListModel model = new DefaultListModel();
    private final ProjectList list = new ProjectList(model);
    private List options = Collections.EMPTY_LIST;

    /**
     * Shows the projects; with restore, the stored choice is selected again.
     */
    public void update(List projects, boolean restore) {
      options = projects == null ? Collections.EMPTY_LIST : projects;
      model.clear();
      for (Object option : options)
        model.addElement(option);
      if (restore)
        restoreSelection();
    }

    public ProjectList getProjectList() {
      return list;
    }
  }

  public static class ProjectList extends JList {
    ProjectList(DefaultListModel model) {
      super(model);
    }

    public void setSelectedValues(List values) {
      clearSelection();
      for (Object value : values) {
        int index = ((DefaultListModel) getModel()).indexOf(value);
        if (index >= 0)
          addSelectionInterval(index, index);
      }
    }
  }
}
