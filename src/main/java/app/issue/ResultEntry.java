package app.issue;

import java.util.Comparator;
import java.util.List;

import org.almworks.util.detach.DetachComposite;

/**
 * A result of the model registry: the values of one field, read from the local store as items of
 * the field's type that match the filter, registered under the field's key.
 */
class ResultEntry extends StoredIssueValues implements RegistryEntry {
  ResultEntry(String name, String displayName, FieldKey ref, Expression filter) {
    super(new DetachComposite(), name, displayName, (FieldType) ref, ref, filter, null);
  }

  /**
   * The values of a field whose values are stored items of another type, such as users, rendered
   * by the renderer when one is given.
   */
  ResultEntry(String name, String displayName, FieldKey ref, Artifact valueType, Expression filter, FieldType3 renderer) {
    super(new DetachComposite(), name, displayName, (FieldType) valueType.getFieldValue(), ref, filter, null, renderer);
  }

  /**
   * The values of a reference field: the stored items of its renderer's kind, rendered by it.
   */
  ResultEntry(String name, String displayName, FieldKey ref, Expression filter, AbstractNamedIdItem renderer) {
    super(new DetachComposite(), name, displayName, (FieldType) renderer.getSourceArtifact(), ref, filter, null, renderer);
  }

  public static ResultEntry create(FieldKey ref, ValueModel model, String name, FieldType3 renderer, Artifact context,
    Expression filter, ContextFactory contextFactory, List mutators, Comparator sort, SortProvider sortProvider,
    boolean showInMenu)
  {
    if (renderer instanceof AbstractNamedIdItem)
      return new ResultEntry(name, name, ref, filter, (AbstractNamedIdItem) renderer);
    // the values of a list field such as components or versions: the stored items of its renderer's kind
    if (renderer instanceof ExcludedValueRenderer)
      return new ResultEntry(name, name, ref, ((ExcludedValueRenderer) renderer).source.rootLevel, filter, renderer);
    return new ResultEntry(name, name, ref, filter);
  }

  public static ResultEntry createOrdered(FieldKey ref, ValueModel model, String name, Artifact context,
    ContextFactory contextFactory, List mutators, Comparator sort, SortProvider sortProvider, boolean showInMenu,
    ColumnOrder order)
  {
    return new ResultEntry(name, name, ref, null);
  }
}
