package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * A form row that picks one value of a field from the values it offers: the value that the edited
 * issues share is chosen at first. Applying it writes the chosen value into the edit through the
 * row's operator, and the chosen item under the attribute that the issues keep the field in.
 */
abstract class ValueChoiceEditor implements FieldEditor<CommentTextArea> {
  public abstract FilterOperator getOperator();

  /**
   * The attribute that the issues keep the field's value in; null when the row has none.
   */
  protected abstract Artifact getAttribute();

  /**
   * The values offered, in the order shown.
   */
  protected abstract List getChoices();

  /**
   * The field's values, whose name is the row's caption.
   */
  protected abstract IssueValues2 getValues();

  public ComponentPair createEditor(Lifespan life, Refreshable refreshable, LinkKey key, List items, SessionContext context) {
    List choices = getChoices();
    ColumnValue common = null;
    boolean first = true;
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      ColumnValue value = findChoice(choices, ii.next());
      if (first)
        common = value;
      else if (!Util.equals(common, value))
        common = null;
      first = false;
    }
    if (common == null)
      common = getPreset();
    SelectionModel model = SelectionModel.create(life, choices, common);
    return FilterSearch.createCombo(life, refreshable, Collections.EMPTY_LIST, model, common, null, null, null, false,
      null, getOperator(), null, null);
  }

  /**
   * The offered value that the issue keeps under the attribute, or null.
   */
  private ColumnValue findChoice(List choices, Object item) {
    Artifact attribute = getAttribute();
    if (attribute == null)
      return null;
    Object stored = ((CreateRequest) item).getValue(attribute);
    for (Iterator ii = choices.iterator(); ii.hasNext();) {
      Object choice = ii.next();
      if (choice instanceof ColumnValue && stored instanceof Artifact) {
        Artifact artifact = ((ColumnValue) choice).getArtifact();
        if (artifact != null && artifact.getId() == ((Artifact) stored).getId())
          return (ColumnValue) choice;
      }
    }
    return null;
  }

  /**
   * The value chosen at first when the issues share none; none by default.
   */
  protected ColumnValue getPreset() {
    return null;
  }

  public FieldLabel getLabel(LinkKey key) {
    return FieldLabel.of(getValues().getDisplayName() + ":");
  }

  public void collectFields(List keys) {
    if (getAttribute() != null)
      keys.add(getAttribute());
  }

  public void apply(Context context, CommentTextArea component) {
    Object chosen = component.getModel().getSelectedItem();
    if (chosen instanceof ColumnValue)
      FilterSearch.setValue(context, getOperator(), (ColumnValue) chosen, getAttribute());
  }

  public String validate(CommentTextArea component, LinkKey key) {
    return null;
  }

  public JComponent getComponent(CommentTextArea component) {
    return component.getFocusComponent();
  }

  public boolean hasChanges(CommentTextArea component) {
    return component.getModel().getSelectedItem() != null;
  }

  public void setEnabled(CommentTextArea component, boolean enabled) {
    component.setEnabled(enabled);
  }
}
