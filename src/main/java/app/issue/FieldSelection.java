package app.issue;

import org.almworks.util.TypedKey;

/**
 * The field selected in an edit form, offered to actions under ROLE; a merge applies its result
 * back through it.
 */
public interface FieldSelection extends MergeSource {
  TypedKey ROLE = TypedKey.create("fieldSelection", FieldSelection.class);

  FilterOperator getField();
}
