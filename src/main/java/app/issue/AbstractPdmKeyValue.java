/*
 * Computes a text value for an issue editor from a session context. It resolves the context's
 * connection and takes the item picked by one operator. It reads the values stored with that item
 * as parent, narrows them with the filter when one is set, and passes them, with a second
 * operator's value, to the subclass's describeMismatch. getChange runs this on two contexts and
 * reports the new text only when it differs, and the two create overloads choose a subclass by
 * whether a constraint is given.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Log;

public abstract class AbstractPdmKeyValue<T> implements FieldEditorComponent {
  private final FilterOperator valueSource;
  private final IssueValues2 reader;
  private final FilterOperator itemSource;
  private final AbstractFilter filter;
  private static final String DEFAULT_NAME = "Value";

  protected AbstractPdmKeyValue(FilterOperator viewpoint, IssueValues2 quantity, FilterOperator itemId, AbstractFilter constraint) {
    valueSource = viewpoint;
    reader = quantity;
    itemSource = itemId;
    filter = constraint;
  }

  public String getValue(SessionContext context) {
    Connection connection = getConnection(context);
    // A connection that is not an IssueSource gives null, after an assertion that fails when
    // assertions are enabled.
    if(!(connection instanceof IssueSource)) {
      assert false;
      Log.warn("PDMKV: connection is not JiraConnection (" + connection + ')');
      return null;
    }
    FieldValue2 item = (FieldValue2) itemSource.getValue(context);
    // No selected item means no value, and no query is built.
    if(item == null)
      return null;
    IssueTree snapshot = Queries.forConnection(connection);
    // The query gathers the entries whose parent is the selected item's artifact.
    snapshot.add(IssueAttributes.PARENT, item.getArtifact(), true);
    List values = reader.readValues(snapshot);
    if (filter != null) {
      values = Filters.apply(filter, values);
    }
    Object master = valueSource.getValue(context);
    String value = describeMismatch((T) master, values);
    return value;
  }

  public String getChange(SessionContext old, SessionContext current) {
    String oldValue = old == null ? null : getValue(old);
    String newValue = getValue(current);
    // Null from the current context, or text equal to the old one, is no change. A null old
    // context makes any non-null current value a change.
    return newValue != null && !newValue.equals(oldValue) ? newValue : null;
  }

  private Connection getConnection(SessionContext context) {
    IssueFields2 fields = (IssueFields2) context.getValue(IssueFields2.KEY);
    return fields.getConnection();
  }

  protected abstract String describeMismatch(T value, Collection data);

  public static AbstractPdmKeyValue create(FilterOperator c, IssueValues2 columnId, FilterOperator columnNameForTitle) {
    return new SingleItemCheck(c, columnId, columnNameForTitle, null, c);
  }

  public static AbstractPdmKeyValue create(FilterOperator c, IssueValues2 columnId, FilterOperator columnNameForTitle, AbstractFilter constraint) {
    return new MultiValueCheck(c, columnId, columnNameForTitle, constraint, c);
  }

  static String nameOf(FilterOperator columnNameForTitle) {
    String name = columnNameForTitle.getName();
    // An empty column name falls back to "Value".
    return name.isEmpty() ? "Value" : name;
  }

  public String toString() {
    return "PDMKV(" + valueSource +')';
  }
}
