package app.issue;

import java.util.List;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * The values that one field can take on a connection, such as its priorities or versions, as
 * column values for lists, filters and queries. The empty value stands for "none". A list column
 * takes its items from them, as from an item source.
 */
public interface IssueValues2 extends ItemSource {
  /**
   * The values chosen for a query, kept in its session context.
   */
  TypedKey VALUES_KEY = TypedKey.create("values", List.class);

  /**
   * The column value for the item, or null when the item is not one of these values.
   */
  ColumnValue getValue(Artifact item);

  ColumnValue getEmptyValue();

  String getDisplayName();

  ColumnValue getProject();

  FieldValue getFieldValue();

  Object getMetaKey();

  ClauseFactory getClauseFactory();

  /**
   * The values that match the selection.
   */
  List select(IssueSelection selection);

  /**
   * The values of the selection whose id is the given one.
   */
  default List getValuesById(String id, IssueSelection selection) {
    List result = new java.util.ArrayList();
    for (Object value : select(selection)) {
      if (id.equals(((ColumnValue) value).getId()))
        result.add(value);
    }
    return result;
  }

  /**
   * All values known on the connection.
   */
  List selectAll(IssueSource source);

  /**
   * The values whose name or id equals the text, among those that match the selection.
   */
  List findVariants(String text, IssueSelection selection);

  /**
   * Follows the values that match the selection for the lifespan.
   */
  Subscription subscribe(Lifespan life, IssueSelection selection);

  /**
   * Blocks until the values have been read from the store.
   */
  void ensureLoaded();

  void dispose();

  /**
   * The values that stand for the key: its item, or else the values whose id or name equals its
   * id, among those that the tree allows.
   */
  List lookup(FieldValue2 key, IssueTree tree);

  /**
   * The values that stand for the selected value, among those that the tree allows.
   */
  List select(FieldValue2 selected, IssueTree tree);

  /**
   * The values that the tree allows.
   */
  List collect(IssueTree tree);

  List readValues(IssueTree tree);

  /**
   * The values that the tree allows, under VALUES_KEY.
   */
  FieldValues createValues(IssueSource source, IssueTree tree);

  /**
   * The values whose name or id is among the names.
   */
  List collect(List names, Lifespan life);

  /**
   * The values that the tree allows, kept current while the lifespan lasts.
   */
  ValueList watchValues(Lifespan life, IssueTree tree);

  /**
   * As watchValues, without the values that have a parent value.
   */
  ValueList watchTopLevelValues(Lifespan life, IssueTree tree);

  /**
   * The text of a search value of the field type: the type's name, empty without one.
   */
  static String format(FieldType type) {
    return type == null ? "" : Util.NN(type.getName());
  }

  /**
   * The values of a field for searching: the stored items of the value type that match the search
   * term, with the field's own clause factory, or a plain one when it is null; the renderer of the
   * values, when there is one, makes their column values.
   */
  static FieldContent create(FieldType owner, String name, String id, String displayName, FieldType valueType,
    Artifact field, Expression searchTerm, LinkRelation mapping, String label, ClauseFactory clauseFactory,
    ValueWriter writer, boolean multiValue, FieldType3 renderer)
  {
    return new StoredIssueValues(new DetachComposite(), name, displayName, valueType, field, searchTerm, clauseFactory, renderer);
  }
}
