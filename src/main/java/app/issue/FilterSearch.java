package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * A form row that picks one value of a field from all its values, such as the issues' project or
 * status: the orderings list the values of the issues' tree, and the preset values are chosen at
 * first. An optional row is used only when the server asks for the field.
 */
class FilterSearch extends ValueChoiceEditor {
  private final FilterOperator operator;
  private final ColumnValue defaultValue;
  private final IssueValues2 values;
  private final String fieldKey;
  private final Ordering ordering;
  private final Ordering valuesOrdering;
  private final boolean optional;
  private final AbstractFilter filter;
  private final Comparator comparator;
  private final Set preset;

  FilterSearch(FilterOperator operator, ColumnValue defaultValue, IssueValues2 values, String fieldKey,
    Ordering ordering, Ordering valuesOrdering, boolean optional, AbstractFilter filter, Comparator comparator,
    Set preset)
  {
    this.operator = operator;
    this.defaultValue = defaultValue;
    this.values = values;
    this.fieldKey = fieldKey;
    this.ordering = ordering;
    this.valuesOrdering = valuesOrdering;
    this.optional = optional;
    this.filter = filter;
    this.comparator = comparator;
    this.preset = preset;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  protected IssueValues2 getValues() {
    return values;
  }

  /**
   * The attribute that the issues keep the field in: the one that its values belong to.
   */
  protected Artifact getAttribute() {
    return values.getItem();
  }

  /**
   * The first preset value is chosen when the issues share none.
   */
  protected ColumnValue getPreset() {
    return preset == null || preset.isEmpty() ? null : (ColumnValue) preset.iterator().next();
  }

  /**
   * The values of the issues' tree, in the ordering's order.
   */
  protected List getChoices() {
    List choices = Collections15.arrayList(values.collect((IssueTree) ordering.getValue()));
    if (ordering.isReverse())
      Collections.reverse(choices);
    return choices;
  }

  /**
   * With values ordering, such as the project row's, the rows that list the values of the choice
   * (the chosen project's types, components and versions) get the tree of the current choice.
   */
  public ComponentPair createEditor(Lifespan life, final Refreshable refreshable, LinkKey key, List items,
    SessionContext context)
  {
    if (valuesOrdering == null)
      return super.createEditor(life, refreshable, key, items, context);
    final CommentTextArea[] combo = new CommentTextArea[1];
    ComponentPair pair = super.createEditor(life, new Refreshable() {
      public void refresh() {
        choose(combo[0].getModel().getSelectedItem());
        if (refreshable != null)
          refreshable.refresh();
      }
    }, key, items, context);
    combo[0] = (CommentTextArea) pair.getFirst();
    choose(combo[0].getModel().getSelectedItem());
    return pair;
  }

  private void choose(Object chosen) {
    IssueTree tree = ((IssueTree) ordering.getValue()).copy();
    FieldValue value = chosen instanceof FieldValue2 ? ((FieldValue2) chosen).getFieldValue() : null;
    if (value != null)
      tree.add(fieldKey, value, true);
    valuesOrdering.setValue(tree);
  }

  /**
   * Writes the value of the field into the edited issue's handle.
   */
  public static void setValue(Context context, FilterOperator operator, FieldValue2 value) {
    SessionContext session = new SessionContext();
    operator.setValue(session, value);
    operator.save(context.getHandle(), session);
  }

  /**
   * As setValue, and the value's item goes under the attribute that the issues keep the field in,
   * when one is given.
   */
  public static void setValue(Context context, FilterOperator operator, FieldValue2 value, Artifact attribute) {
    setValue(context, operator, value);
    if (attribute == null)
      return;
    Object item = value instanceof ColumnValue ? ((ColumnValue) value).getArtifact() : null;
    // a field of several values gets the chosen one alone
    if (item != null && context.getHandle().getValue(attribute) instanceof Artifact[])
      item = new Artifact[] {(Artifact) item};
    context.getHandle().putValue(attribute, item);
  }

  /**
   * A selector of the field's value over the model's items, for the edited items: the value that
   * they all share is chosen at first, else the default value; the second of the pair tells
   * whether they share one. A required field offers no empty choice; the refreshable is told of
   * each change of the choice until the lifespan ends. The orderings, values and key are those that
   * the model's items were taken from.
   */
  public static ComponentPair createCombo(Lifespan life, final Refreshable refresh, List items, SelectionModel model,
    FieldValue2 defaultValue, Comparator order, Ordering ordering, Ordering valuesOrdering, boolean required,
    AbstractFilter filter, FilterOperator operator, IssueValues2 values, String fieldKey)
  {
    Object common = null;
    Boolean allEqual = Boolean.TRUE;
    boolean first = true;
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      Object value = operator.getValue(((CreateRequest) ii.next()).getSessionContext());
      if (first) {
        common = value;
        first = false;
      } else if (!Util.equals(common, value)) {
        allEqual = Boolean.FALSE;
        common = null;
        break;
      }
    }
    if (required && common == FieldValue2.NONE)
      common = null;
    CommentTextArea combo = new CommentTextArea();
    combo.setModel(model);
    model.setSelectedItem(common != null ? common : defaultValue);
    if (refresh != null) {
      final SelectionModel listened = model;
      final ListDataListener listener = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
        }

        public void intervalRemoved(ListDataEvent e) {
        }

        public void contentsChanged(ListDataEvent e) {
          refresh.refresh();
        }
      };
      listened.addListDataListener(listener);
      life.add(new Detach() {
        protected void doDetach() {
          listened.removeListDataListener(listener);
        }
      });
    }
    return ComponentPair.of(combo, allEqual);
  }

  /**
   * Lets the user change the choice of the selector or not.
   */
  public static void setComboEditable(CommentTextArea combo, boolean editable, SelectionModel model, Object reason) {
    combo.setEnabled(editable);
  }
}
