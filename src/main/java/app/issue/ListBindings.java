package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Binds a multiple-choice list of a form to a list field of the shown issue: the list offers the
 * given values, shows the field's values as chosen, and each change of the choice is stored back.
 */
class ListBindings {
  public static void bind(final MultiSelectList list, final FilterOperator operator, final Collection values, FieldAccessor accessor) {
    list.setItems(values == null ? Collections.EMPTY_LIST : Collections15.arrayList(values));
    final ObservableHandle[] shown = {null};
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ObservableHandle handle = shown[0];
        if (handle == null || e.getValueIsAdjusting())
          return;
        List chosen = list.getSelectedItems();
        if (!Util.equals(chosen, operator.getValue(handle)))
          TextBindings.store(handle, operator, chosen);
      }
    });
    ViewListener.DEFAULT.attach(list, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        shown[0] = null;
        // the stored items of the issue's project are offered as the values of the field's list,
        // which show their names; anew when the project changes
        ConnectionHolder holder = (ConnectionHolder) handle.getValue(ConnectionHolder.KEY);
        final IssueFieldContext context = holder != null && holder.getConnection() instanceof IssueSource && values != null
          ? ((IssueSource) holder.getConnection()).getFieldContext() : null;
        final Object names = context == null ? null : IssueModel.references(context).get(operator);
        final List[] offered = {null};
        Refreshable show = new Refreshable() {
          public void refresh() {
            List items = names == null ? null
              : IssueModel.ofProject(context, handle, IssueModel.valuesOf(names, (Artifact[]) values.toArray(new Artifact[values.size()])));
            if (items != null && !items.equals(offered[0])) {
              ObservableHandle listened = shown[0];
              shown[0] = null;
              list.setItems(offered[0] = items);
              shown[0] = listened;
            }
            Object value = operator.getValue(handle);
            List chosen = value instanceof List ? (List) value : Collections.EMPTY_LIST;
            if (!chosen.equals(list.getSelectedItems()))
              list.setSelectedItems(chosen);
          }
        };
        show.refresh();
        shown[0] = handle;
        handle.addListener(life, show);
      }
    });
  }
}
