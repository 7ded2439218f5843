package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * A form row that picks several values of a list field, such as components or versions, from the
 * values that the ordering's tree allows; reversed, when given, lists them last first. allowEmpty
 * offers the empty value, and the primary values are preset when the issues share no values. A
 * field that the issues keep one value of, such as the security level, takes one.
 */
class ListFieldClause implements FieldEditor<MultiSelectList> {
  private final FilterOperator operator;
  private final ColumnValue defaultValue;
  private final IssueValues2 values;
  private final Artifact field;
  private final Ordering ordering;
  private final Ordering reversed;
  private final boolean allowEmpty;
  private final ListGrouping grouping;
  private final List primary;
  private final List secondary;

  ListFieldClause(FilterOperator operator, ColumnValue defaultValue, IssueValues2 values, Artifact field,
    Ordering ordering, Ordering reversed, boolean allowEmpty, ListGrouping grouping, List primary, List secondary)
  {
    this.operator = operator;
    this.defaultValue = defaultValue;
    this.values = values;
    this.field = field;
    this.ordering = ordering;
    this.reversed = reversed;
    this.allowEmpty = allowEmpty;
    this.grouping = grouping;
    this.primary = primary;
    this.secondary = secondary;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  public Artifact getField() {
    return field;
  }

  /**
   * The values that the tree allows and that belong to the issues' projects; no row without any.
   * The values that all the issues have are chosen at first; the row is used at first only when
   * they have the same.
   */
  public ComponentPair createEditor(Lifespan life, final Refreshable refreshable, LinkKey key, List items, SessionContext context) {
    FieldBinding project = projectOf(((CreateRequest) items.get(0)).getConnection());
    List projects = Collections15.arrayList();
    for (Iterator ii = items.iterator(); ii.hasNext();)
      projects.add(((CreateRequest) ii.next()).getValue(project.getRef()));
    List choices = Collections15.arrayList();
    for (Iterator ii = values.collect((IssueTree) ordering.getValue()).iterator(); ii.hasNext();) {
      ColumnValue choice = (ColumnValue) ii.next();
      if (ofProject(project, choice.getArtifact(), projects))
        choices.add(choice);
    }
    if (reversed != null)
      Collections.reverse(choices);
    if (allowEmpty && values.getEmptyValue() != null && !choices.contains(values.getEmptyValue()))
      choices.add(0, values.getEmptyValue());
    if (choices.isEmpty())
      return null;
    MultiSelectList list = new MultiSelectList();
    list.setItems(choices);
    List common = null;
    boolean several = false;
    boolean shared = true;
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      Object stored = ((CreateRequest) ii.next()).getValue(field);
      several |= stored instanceof Object[];
      List chosen = Collections15.arrayList();
      for (Iterator jj = choices.iterator(); jj.hasNext();) {
        ColumnValue choice = (ColumnValue) jj.next();
        for (Object item : stored instanceof Object[] ? (Object[]) stored : new Object[] {stored})
          if (item instanceof Artifact && FieldUtils.equal(choice.getArtifact(), (Artifact) item))
            chosen.add(choice);
      }
      shared &= common == null || Util.equals(common, chosen);
      common = shared ? chosen : Collections.EMPTY_LIST;
    }
    if (!several)
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedItems(common != null && !common.isEmpty() || primary == null ? common : primary);
    list.addListSelectionListener(e -> refreshable.refresh());
    return ComponentPair.of(list, Boolean.valueOf(shared));
  }

  public FieldLabel getLabel(LinkKey key) {
    return FieldLabel.of(values.getDisplayName() + ":");
  }

  public void collectFields(List keys) {
    keys.add(field);
  }

  /**
   * The chosen values of the issue's project go under the field's attribute: all of them for a
   * field of several values, else the one chosen.
   */
  public void apply(Context context, MultiSelectList component) {
    FieldBinding project = projectOf((Connection) context.getSource());
    List own = Collections.singletonList(context.getHandle().getValue(project.getRef()));
    List items = Collections15.arrayList();
    for (Iterator ii = component.getSelectedItems().iterator(); ii.hasNext();) {
      Artifact item = ((ColumnValue) ii.next()).getArtifact();
      if (ofProject(project, item, own))
        items.add(item);
    }
    Object stored = context.getHandle().getValue(field);
    if (stored instanceof Object[]) {
      // None, the empty value, has no item: chosen in a field of several values, it leaves none
      items.remove(null);
      context.getHandle().putValue(field, items.toArray(new Artifact[items.size()]));
    } else if (!items.isEmpty())
      context.getHandle().putValue(field, items.get(0));
  }

  /**
   * The binding that the issues of the connection, and the values that belong to a project, keep
   * their project in.
   */
  static FieldBinding projectOf(Connection connection) {
    return ((IssueSource) connection).getIssueContext().fieldBindings.projectField.getBinding();
  }

  /**
   * Whether the value's item belongs to none of the projects or to one of them.
   */
  static boolean ofProject(FieldBinding project, Artifact item, List projects) {
    Object own = item == null ? null : project.loadValue(item);
    for (Iterator ii = projects.iterator(); own != null && ii.hasNext();)
      if (FieldUtils.equal(own, ii.next()))
        return true;
    return own == null;
  }

  public String validate(MultiSelectList component, LinkKey key) {
    return null;
  }

  public JComponent getComponent(MultiSelectList component) {
    return component;
  }

  public boolean hasChanges(MultiSelectList component) {
    return !component.getSelectedItems().isEmpty();
  }

  public void setEnabled(MultiSelectList component, boolean enabled) {
    component.setEnabled(enabled);
  }
}
