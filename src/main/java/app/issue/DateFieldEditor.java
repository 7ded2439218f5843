/*
 * Edits one date value across a set of issues. createEditor builds a DateToggle, prefills it only
 * when every given context holds the same date, and returns it paired with a flag saying whether
 * they agreed. apply writes the toggle's date through the filter operator into a fresh
 * SessionContext and saves it against the context's handle. validate always returns null, so this
 * editor reports no errors.
 */
package app.issue;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class DateFieldEditor implements FieldEditor<DateToggle> {
  private final FilterOperator field;
  private final IssueField attribute;

  public DateFieldEditor(FilterOperator field, IssueField attribute) {
    this.field = field;
    this.attribute = attribute;
  }

  @Override
  public void collectFields(List list) {
    list.add(attribute);
  }
  public boolean isResizable() {
    return true;
  }

  @Override
  public void apply(Context context, DateToggle dateToggle) {
    // A disabled toggle writes and saves nothing, so the stored date stays as it was.
    if (dateToggle.isEnabled()) {
      Date value = (Date) dateToggle.getValueHolder().getValue();
      // Each apply uses a new SessionContext that carries the date from setValue into save.
      SessionContext sessionContext = new SessionContext();
      field.setValue(sessionContext, value);
      field.save(context.getHandle(), sessionContext);
    }
  }

  @Override
  public String validate(DateToggle selector, LinkKey linkKey) {
    return null;
  }

  public ComponentPair createEditor(Lifespan lifespan, final Refreshable cell, LinkKey link, List sessionContexts, SessionContext sessionContext) {
    DateToggle toggle = new DateToggle();

    // Example: dates A, A, B keep common at A and clear same at the third element, which ends the
    // loop; A, A keep same true. An empty list keeps same true with common null.
    boolean same = true;
    boolean first = true;
    Date common = null;
    for (Iterator it = sessionContexts.iterator(); it.hasNext();) {
      // Every element must be a CreateRequest; each supplies its date for the filter operator.
      CreateRequest givenContext = (CreateRequest) it.next();
      Date thisDate = (Date) givenContext.getValue(field);
      if (first) {
        common = thisDate;
        first = false;
      } else {
        if (!Util.equals(common, thisDate)) {
          same = false;
          break;
        }
      }
    }
    // When the contexts disagree the toggle keeps whatever date it was created with.
    if (same)
      toggle.setDate(common);
    // The Boolean tells the caller whether the shown date is shared by every context.
    return ComponentPair.of(toggle, Boolean.valueOf(same));
  }

  public FieldLabel getLabel(LinkKey linkKey) {
    return FieldLabel.of(field.getName() + ":");
  }

  @Override
  public boolean hasChanges(DateToggle component) {
    return false;
  }

  @Override
  public JComponent getComponent(DateToggle component) {
    return null;
  }

  @Override
  public void setEnabled(DateToggle component, boolean state) {
    component.setEnabled(state);
  }

  public double getWeight() {
    return 0.0f;
  }
}
