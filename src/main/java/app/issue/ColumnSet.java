/*
 * Builds the editors for an issue's fields from the context's field set. The type, resolution,
 * affects-version and fix-version editors go into one EditorGroup, while the component and
 * dependent editors are kept as separate entries. Every editor is also recorded under its filter
 * operator, so getComponent can find it and getKeys can list the operators in registration order.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class ColumnSet extends EditorSet {
  private final List components = Collections15.arrayList();
  /**
   * A linked map keeps registration order: type, resolution, affects, fix, component, then
   * dependent.
   */
  private final Map byOperator = Collections15.linkedHashMap();

  public ColumnSet(IssueFieldContext context) {
    final IssueFieldSet source = context.getFieldSet();
    // Kept in a local because the DependentEditor built at the end receives this same type editor.
    AbstractPdmKeyValue extra = AbstractPdmKeyValue.create(source.typeOperator,
      context.getTypeBinding(), source.groupKey);
    AbstractPdmKeyValue resolution = AbstractPdmKeyValue.create(source.resolutionOperator,
      context.getResolutionBinding(), source.groupKey, null);

    EditorGroup resolutionGroup = new EditorGroup(source.groupKey);
    components.add(
      resolutionGroup
        .add(register(extra, source.typeOperator))
        .add(register(resolution, source.resolutionOperator))
        .add(register(AbstractPdmKeyValue.create(source.affectsOperator, context.getAffectsVersionsBinding(), source.groupKey,
          VersionEditor.DEFAULT_RENDERER), source.affectsOperator))
        .add(register(AbstractPdmKeyValue.create(source.fixOperator, context.getFixVersionsBinding(), source.groupKey,
          VersionEditor.DEFAULT_RENDERER), source.fixOperator)));

    components.add(register(ComponentEditors.create(source.componentOperator), source.componentOperator));
    components.add(register(new DependentEditor(source, extra), source.dependentOperator));
  }

  /**
   * Maps the operator to the editor and returns the editor, so calls can nest inside the add
   * chain; the assert trips when an operator already had an editor, which put would otherwise
   * replace silently.
   */
  private FieldEditorComponent register(FieldEditorComponent editor, FilterOperator prerequisite) {
    FieldEditorComponent old = (FieldEditorComponent) byOperator.put(prerequisite, editor);
    assert old == null : editor + " " + prerequisite;
    return editor;
  }

  /**
   * Read-only view of the top-level entries: the group plus two editors, so three entries, not one
   * per operator.
   */
  public Collection getComponents() {
    return Collections.unmodifiableList(components);
  }

  public FieldEditorComponent getComponent(FilterOperator prerequisite) {
    return (FieldEditorComponent) byOperator.get(prerequisite);
  }

  protected Set getKeys() {
    return byOperator.keySet();
  }
}
