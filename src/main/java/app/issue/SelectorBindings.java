package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Binds a drop-down selector of a form to a field of the shown issue: the selector shows the
 * field's value and a choice is stored back.
 */
class SelectorBindings {
  /**
   * The selector offers the field's current value and the values that the accessor loads for the
   * issue, such as the types of its project. A nullable selector offers no value too, and one in
   * filter mode any value.
   */
  public static void bind(CommentTextArea selector, final FilterOperator operator, final boolean nullable,
    final boolean filterMode, FieldAccessor accessor)
  {
    bind(selector, operator, new ItemSource() {
      public List getItems(ObservableHandle handle) {
        List items = Collections15.arrayList();
        if (filterMode)
          items.add(FieldValue2.ANY);
        if (nullable)
          items.add(FieldValue2.NONE);
        Object value = operator.getValue(handle);
        if (value != null && !items.contains(value))
          items.add(value);
        return items;
      }
    }, accessor);
  }

  /**
   * The selector offers the values known on the issue's connection, shown as the source converts
   * them; a nullable selector offers no value too.
   */
  public static void bind(CommentTextArea selector, FilterOperator operator, final IssueValues2 values,
    final FieldSetSource source, final boolean nullable)
  {
    bind(selector, operator, new ItemSource() {
      public List getItems(ObservableHandle handle) {
        List items = Collections15.arrayList();
        if (nullable)
          items.add(FieldValue2.NONE);
        items.addAll(source.collectList(knownValues(handle, values)));
        return items;
      }
    }, null);
  }

  /**
   * The values known on the connection of the shown issue; none when it has no tracker connection.
   */
  static List knownValues(ObservableHandle handle, IssueValues2 values) {
    ConnectionHolder holder = (ConnectionHolder) ConnectionHolder.KEY.getFromHandle(handle);
    Connection connection = holder == null ? null : holder.getConnection();
    if (!(connection instanceof IssueSource))
      return Collections15.emptyList();
    return values.selectAll((IssueSource) connection);
  }

  /**
   * The values of the field that a loader names, as its connection knows them.
   */
  static List loadedValues(ObservableHandle handle, ValueLoader loader) {
    ConnectionHolder holder = (ConnectionHolder) ConnectionHolder.KEY.getFromHandle(handle);
    if (!(loader instanceof FieldValueLoader) || holder == null || !(holder.getConnection() instanceof IssueSource))
      return Collections15.emptyList();
    return knownValues(handle, ((IssueSource) holder.getConnection()).getFieldContext().getBindingByField(((FieldValueLoader) loader).field));
  }

  private static void bind(final CommentTextArea selector, final FilterOperator operator, final ItemSource itemSource,
    final FieldAccessor accessor)
  {
    ViewListener.DEFAULT.attach(selector, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        Object value = operator.getValue(handle);
        List items = itemSource.getItems(handle);
        final SelectionModel model = SelectionModel.create(life, items, value);
        selector.setModel(model);
        model.addChangeListener(life, new Refreshable() {
          public void refresh() {
            Object chosen = model.getSelectedItem();
            if (chosen == FieldValue2.NONE || chosen == FieldValue2.ANY)
              chosen = null;
            if (!Util.equals(chosen, operator.getValue(handle)))
              TextBindings.store(handle, operator, chosen);
          }
        });
        if (accessor != null)
          accessor.fetch(new ValueSource(life, handle), new CellSink() {
            public void setResult(ValueLoader loader, Object key) {
              List items = itemSource.getItems(handle);
              for (Iterator ii = loadedValues(handle, loader).iterator(); ii.hasNext();) {
                Object value = ii.next();
                if (!items.contains(value))
                  items.add(value);
              }
              model.setItems(items);
            }

            public void setValue(CellState state, Object value) {
              model.setItems(itemSource.getItems(handle));
            }
          });
      }
    });
  }

  private interface ItemSource {
    List getItems(ObservableHandle handle);
  }
}
