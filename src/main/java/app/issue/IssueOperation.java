package app.issue;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.almworks.util.Collections15;

/**
 * An action that edits the selected issues in a form. updateState sets its presentation, and
 * computeState sets it for the selected issues that getSelectedIssues keeps. When it is run,
 * buildResult works out its parameter, buildChanges gives the form's editor items for the issues,
 * under the title that getLabel gives and the form id that getActionId gives, and apply applies
 * the form to the edit of each issue.
 */
public abstract class IssueOperation extends BaseIssueAction {
  public void update(PresentationContext context) {
    super.update(context);
    if (context.getPresentationProperty(ActionTextKey.VALIDATION) == ValidationResult.DISABLED)
      return;
    try {
      computeState(context, getSelectedIssues(context.getSourceCollection(CreateRequest.KEY)));
    } catch (ActionException e) {
      context.setEnabled(false);
    }
  }

  /**
   * Sets the presentation for the selected issues; by default it stays as updateState left it.
   */
  protected void computeState(PresentationContext context, List issues) {
  }

  /**
   * The issues of the selection that the form edits; by default all of them.
   */
  protected List getSelectedIssues(List selection) {
    return selection;
  }

  /**
   * The parameter that the form is built and applied with; none by default.
   */
  protected Object buildResult(ActionContext context, List issues, LinkKey key) {
    return null;
  }

  /**
   * The form's editor items for the issues; settings keep the user's choices between runs.
   */
  protected abstract List buildChanges(List issues, LinkSource settings, Object param);

  protected abstract String getLabel(List issues);

  protected abstract String getActionId(Object param);

  /**
   * Shows the form of the selected issues in a dialog; its OK applies the form to each issue and
   * writes each edit into the local store, where it waits for the upload.
   */
  protected void execute(ActionContext context) {
    final List issues = getSelectedIssues(context.getSourceCollection(CreateRequest.KEY));
    final Object param = buildResult(context, issues, (LinkKey) null);
    final List queries = buildChanges(issues, LinkSource.DEFAULT.getSubset(getActionId(param)), param);
    if (queries == null || queries.isEmpty())
      throw new ActionException();
    final ActionDialog dialog = ((DialogManager) context.getSourceObject(DialogManager.KEY)).newDialog(getActionId(param));
    final List edits = Collections15.arrayList();
    for (Iterator ii = issues.iterator(); ii.hasNext();)
      edits.add(new IssueEdit((Issue) ii.next()));
    final Map components = Collections15.linkedHashMap();
    final Map boxes = Collections15.hashMap();
    final JLabel error = new JLabel(" ");
    JPanel form = new JPanel(new GridBagLayout());
    form.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    // The rows after a hint, up to the next gap, are used only when the user asks for them.
    boolean hints = false;
    for (Iterator ii = queries.iterator(); ii.hasNext(); c.gridy++) {
      QueryClause row = (QueryClause) ii.next();
      c.gridx = 0;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      if (row instanceof FieldEditor) {
        final FieldEditor editor = (FieldEditor) row;
        ComponentPair pair = editor.createEditor(dialog.getLifespan(), new Refreshable() {
          public void refresh() {
            dialog.updateOperation();
          }
        }, null, issues, new SessionContext());
        if (pair == null || pair.getFirst() == null)
          continue;
        // The flag beside the component tells whether the row is used at first; only used rows are
        // checked and applied.
        final Object component = pair.getFirst();
        FieldLabel label = editor.getLabel(null);
        final JCheckBox used =
          new JCheckBox(label == null ? "" : label.toString(), !hints && !Boolean.FALSE.equals(pair.getSecond()));
        editor.setEnabled(component, used.isSelected());
        used.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            editor.setEnabled(component, used.isSelected());
            dialog.updateOperation();
          }
        });
        components.put(editor, component);
        boxes.put(editor, used);
        c.gridwidth = 1;
        c.weightx = 0;
        form.add(used, c);
        c.gridx = 1;
        c.weightx = 1;
        form.add((Component) pair.getFirst(), c);
      } else if (row == QueryClause.EMPTY) {
        hints = false;
        form.add(Box.createVerticalStrut(8), c);
      } else if (row instanceof HintItem || row instanceof SingleValueClause) {
        hints |= row instanceof HintItem;
        form.add(new JLabel(row.toString()), c);
      }
    }
    c.gridx = 0;
    c.gridwidth = 2;
    form.add(error, c);
    dialog.setTitle(getLabel(issues));
    dialog.setContent(form);
    dialog.setModal(true);
    dialog.setOperation(new BaseIssueAction("OK") {
      public void update(PresentationContext presentation) {
        String text = null;
        for (Iterator ii = components.entrySet().iterator(); ii.hasNext() && text == null;) {
          Map.Entry e = (Map.Entry) ii.next();
          if (((JCheckBox) boxes.get(e.getKey())).isSelected())
            text = ((FieldEditor) e.getKey()).validate(e.getValue(), null);
        }
        error.setText(text == null ? " " : text);
        presentation.setEnabled(text == null);
      }

      protected void execute(ActionContext context) {
        Factory factory = (Factory) ActionException.notNull(ServiceLocator.get(Factory.class));
        for (Iterator ii = edits.iterator(); ii.hasNext();) {
          IssueEdit edit = (IssueEdit) ii.next();
          for (Iterator jj = components.entrySet().iterator(); jj.hasNext();) {
            Map.Entry e = (Map.Entry) jj.next();
            if (((JCheckBox) boxes.get(e.getKey())).isSelected())
              ((FieldEditor) e.getKey()).apply(edit, e.getValue());
          }
          apply(edit, queries, param);
          edit.commit(factory);
        }
        dialog.close();
      }
    });
    dialog.pack();
    dialog.show();
  }

  /**
   * Runs when the form is applied to the context of an issue, after its editor items have written
   * their values; nothing more by default.
   */
  protected void apply(Context context, List queries, Object param) {
  }
}
