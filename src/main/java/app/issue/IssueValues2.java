package app.issue;

import java.util.List;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * The values that one field can take on a connection, such as its priorities or versions, as
 * column values for lists, filters and queries. The empty value stands for "none".
 */
public interface IssueValues2 {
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
   * The text of a search value of the field type: the type's name, empty without one.
   */
  static String format(FieldType type) {
    return type == null ? "" : Util.NN(type.getName());
  }
}
