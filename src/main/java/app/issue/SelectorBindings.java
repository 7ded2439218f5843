package app.issue;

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
   * The selector offers the field's current value; its other items are filled by the binding of
   * the field it depends on. A nullable selector offers no value too, and one in filter mode any
   * value.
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
    });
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
    });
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

  private static void bind(final CommentTextArea selector, final FilterOperator operator, final ItemSource itemSource) {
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
      }
    });
  }

  private interface ItemSource {
    List getItems(ObservableHandle handle);
  }
}
