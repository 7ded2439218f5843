package app.issue;

import java.util.List;

/**
 * A query over the items of the local store, narrowed step by step: to the items made for a
 * source, and to a filter.
 */
public class ItemQuery {
  private final Factory factory;
  private Expression filter = Expression.EMPTY;
  private Artifact field;

  private ItemQuery(Factory factory) {
    this.factory = factory;
  }

  public static ItemQuery create(Factory factory) {
    return new ItemQuery(factory);
  }

  /**
   * The field whose values are looked for; the caller's filter picks its items, so this only
   * names the query.
   */
  public void forField(Artifact field) {
    this.field = field;
  }

  /**
   * Keeps the items made for the source (IssueAttributes.SOURCE).
   */
  public ItemQuery under(Artifact source, boolean reference) {
    return where(IssueAttributes.SOURCE, source, reference);
  }

  /**
   * Keeps the items whose value under the attribute is the given one.
   */
  public ItemQuery where(Object attribute, Object value, boolean reference) {
    CommandFactory commands = factory.getCommandFactory();
    setFilter(commands.and(filter, commands.equalTo(attribute, value, reference)));
    return this;
  }

  public void setFilter(Expression filter) {
    this.filter = filter == null ? Expression.EMPTY : filter;
  }

  public Query result() {
    return factory.getQuery().filter(filter);
  }

  public CommandFactory getCommandFactory() {
    return factory.getCommandFactory();
  }

  /**
   * The first item of the query that matches the expression, or null.
   */
  public ArtifactValue loadOne(Expression expression) {
    return result().findFirst(expression);
  }

  public List getResults() {
    return result().toList();
  }

  /**
   * The items made for the source that also match the filter.
   */
  public Query select(Artifact source, boolean reference) {
    under(source, reference);
    return result();
  }

  public String toString() {
    return "query(" + field + ")";
  }
}
