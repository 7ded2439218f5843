package app.issue;

import java.util.Collection;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Detach;

/**
 * Binds the form panels to the fields of the issue that the form edits.
 */
class FieldPanels {
  /**
   * The panel shows the field's value in the source and offers the values that the field may take
   * (the field's value itself when it is a list); a value picked in the panel is written back.
   * With allowNone the panel offers no value as a choice; a read-only panel writes nothing back.
   * The panels of the form are kept enabled together.
   */
  public static void bind(final ValueSource source, final List panels, final FieldPanel panel,
    final FilterOperator field, final boolean allowNone, final boolean readOnly, final PanelBuilder builder)
  {
    final boolean[] updating = {false};
    final Refreshable show = new Refreshable() {
      public void refresh() {
        Object value = field.getValue(source.getHandle());
        Collection options = value instanceof Collection ? (Collection) value : Collections15.emptyList();
        // a field whose values are items of a list offers the values of its list
        ConnectionHolder holder = (ConnectionHolder) source.getHandle().getValue(ConnectionHolder.KEY);
        Object list = holder == null || !(holder.getConnection() instanceof IssueSource) ? null
          : IssueModel.references(((IssueSource) holder.getConnection()).getFieldContext()).get(field);
        if (list instanceof IssueValues2) {
          options = IssueModel.ofProject(((IssueSource) holder.getConnection()).getFieldContext(), source.getHandle(),
            ((IssueValues2) list).select((IssueSelection) null));
          // and its value for no value where that is an item, as SecurityLevelField's None is
          if (((IssueValues2) list).getEmptyValue().getArtifact() != null)
            options.add(((IssueValues2) list).getEmptyValue());
        }
        Object selected = value instanceof Collection ? panel.getValue() : value;
        if (allowNone && !options.contains(FieldValue2.NONE)) {
          options = Collections15.arrayList(options);
          options.add(FieldValue2.NONE);
        }
        updating[0] = true;
        try {
          panel.setOptions(options, selected);
        } finally {
          updating[0] = false;
        }
        for (int i = 0; i < panels.size(); i++)
          ((FieldPanel) panels.get(i)).getSelector().setEnabled(!readOnly);
      }
    };
    source.addListener(show);
    show.refresh();
    if (readOnly)
      return;
    final SelectionModel model = panel.getSelector().getModel();
    final ListDataListener writer = new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
      }

      public void intervalRemoved(ListDataEvent e) {
      }

      public void contentsChanged(ListDataEvent e) {
        Object value = field.getValue(source.getHandle());
        if (updating[0] || value instanceof Collection || Util.equals(value, model.getSelectedItem()))
          return;
        SessionContext edit = new SessionContext();
        field.setValue(edit, model.getSelectedItem());
        field.save(source.getHandle(), edit);
      }
    };
    model.addListDataListener(writer);
    source.getLifespan().add(new Detach() {
      protected void doDetach() {
        model.removeListDataListener(writer);
      }
    });
  }
}
