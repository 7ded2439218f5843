/*
 * Edits one link filter field for a set of selected issues, holding the working value in a private
 * handle. The constructor seeds that handle with the project value when exactly one project is
 * selected. `createEditor` overwrites it with the items' common value when all selected items
 * agree. `apply` copies the handle's value to the target context's handle, but only for an enabled
 * component. Passing a field list or options switches on summary mode: `getSummaryText` then
 * formats the value and `createEditor` reports equality as unknown.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JComponent;

import org.almworks.util.Log;
import org.almworks.util.detach.Lifespan;

public class LinkFieldEditor implements FieldEditor<JComponent> {

  private final ConfiguredField factory;
  final IssueSelection selection;
  private final List fieldList;
  private final List fieldOptions;
  private final FilterOperator valueAccessor;
  private final ObservableHandle valueKey = new ObservableHandle();

  public LinkFieldEditor(ConfiguredField factory2, IssueSelection selection2) {
    this(factory2, selection2, null, null);
  }

  public LinkFieldEditor(ConfiguredField factory2, IssueSelection selection2, List list, List options) {
    factory = factory2;
    selection = selection2;
    fieldList = list;
    fieldOptions = options;
   valueAccessor = factory.getRenderer();
    IssueFieldContext is = factory2.getSettings();
    ReferenceField projectField = is.fieldBindings.projectField;
    SortedSet projectSet = selection2.getPrimary(projectField.getKey());
    // preselect the project when exactly one is selected
    if(projectSet != null && projectSet.size() == 1) {
      Artifact project = (Artifact) projectSet.first();
      IssueValues2 descriptor = is.getBinding(projectField);
      // A missing project binding is only logged; the editor is still built, just without the
      // preset.
      if(descriptor == null) {
        Log.error("No project descriptor");
      } else {
        ColumnValue cv = descriptor.getValue(project);
        // A project without a column value leaves the handle unset.
        if(cv != null) {
          FilterOperator descriptor2 = is.getLinkContext().projectOperator;
          SessionContext sourceContext = new SessionContext();
          descriptor2.setValue(sourceContext, cv);
          descriptor2.save(valueKey, sourceContext);
        }
      }
    }
  }

  @Override
  public void collectFields(List list) {
    list.add(factory.getKey2());
  }

  public ComponentPair createEditor(Lifespan lifespan, Refreshable refreshable,
    LinkKey editContext, List selectedItems, SessionContext defaultValues)
  {
    ContextProvider context = new ContextProvider(this);
    SessionContext firstValue = null;
    Boolean allEqual = true;
    ItemGroup firstTeamgroup = null;
    // `state` 0 means every item so far shares one group; 1 means the groups differ or one is
    // missing, and `firstTeamgroup` stays null from then on.
    int state = 0;
    for (Iterator iterator = selectedItems.iterator(); iterator.hasNext();)
    {
      EditItem currentItem = (EditItem)iterator.next();
      if(state == 0) {
        ItemGroup currentTeamgroup = currentItem.getGroup();
        if(currentTeamgroup == null) {
          firstTeamgroup = null;
          state = 1;
        }
        else if(firstTeamgroup == null)
          firstTeamgroup = currentTeamgroup;
        else if(firstTeamgroup != currentTeamgroup) {
          firstTeamgroup = null;
          state = 1;
        }
      }
      SessionContext sessionContext = currentItem.getContext();
      // The first item's context is the reference that later items are compared against.
      if(firstValue == null) {
        firstValue = sessionContext;
        continue;
      }
      // The loop stops early only once values differ and the group is already settled as mixed.
      // For example, groups G, G, H with values a, b, b: the difference appears at item two, but
      // the loop goes on until item three sets state 1 and then stops.
      if(!valueAccessor.isEqual(sessionContext, firstValue)) {
        allEqual = false;
        if(state != 0)
          break;
      }
    }
    // Only a common value is saved; otherwise the handle keeps whatever the constructor put there.
    if(allEqual && firstValue != null)
      valueAccessor.save(valueKey, firstValue);
    JComponent ui =
      factory.createComponent(new ValueSource(lifespan, valueKey,
        firstTeamgroup), refreshable, context, fieldList, fieldOptions);
    // A null component is logged, and `createEditor` returns null instead of a pair.
    if(ui == null) {
      Log.warn("cannot edit " + factory);
      return null;
    } else {
      // In summary mode equality is reported as null rather than true or false.
      if(fieldList != null || fieldOptions != null)
        allEqual = null;
      return ComponentPair.of(ui, allEqual);
    }
  }

  public void setEnabled(JComponent editor, boolean enabled) {
    ComponentUtils.setEnabled(editor, enabled);
  }

  public FieldLabel getLabel(LinkKey linkContext) {
    return FieldLabel.of(valueAccessor.getName() + ":");
  }

  /**
   * Text is produced only in summary mode: a single value or null goes through `formatValue`, and
   * a list through `formatList`.
   */
  public String getSummaryText(JComponent _component, LinkKey linkContext) {
    if(fieldList != null || fieldOptions != null) {

      Object valueObj = valueAccessor.getValue(valueKey);
      if(valueObj == null || valueObj instanceof FieldValue2) {
        FieldValue2 value = (FieldValue2) valueObj;
        return SummaryFormatter.formatValue(valueAccessor, value, fieldList, fieldOptions);
      } else if(valueObj instanceof List) {
        List valueList = (List) valueObj;
        return SummaryFormatter.formatList(valueAccessor, valueList, fieldList, fieldOptions);
      } else {
        // Any other value type trips this assertion; with assertions off, the method falls through
        // to null.
        assert false : valueObj;
      }
    }
    return null;
  }

  public boolean hasChanges(JComponent _component) {
    return false;
  }

  public boolean isCommittable() {
    return true;
  }

  public double getWeight() {
    return 0;
  }

  public void apply(Context context, JComponent component) {
    // The double negation means this runs only for a non-null, enabled component.
    if(!(component == null || !(component.isEnabled()))) {
      SessionContext sessionContext = new SessionContext();
      valueAccessor.load(sessionContext, valueKey);
      valueAccessor.save(context.getHandle(), sessionContext);
    }

  }

  public JComponent getComponent(JComponent component) {
    return component;
  }

  /**
   * Any input of the field's own editor is accepted, as isCommittable says.
   */
  public String validate(JComponent component, LinkKey key) {
    return null;
  }


}
