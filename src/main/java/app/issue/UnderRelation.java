/*
 * The "under" relation for issue link filters. `createExpression` ORs together one
 * `IssueLinkMatcher` per listed issue, starting from `Expression.EMPTY`. `evaluate` builds one
 * `LinkFilter` per listed issue and combines them with `anyOf`, so matching any one listed issue
 * is enough. Editing uses a single-value clause.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

class UnderRelation implements LinkRelation {
  final SelectTypeField descriptor;

  UnderRelation(SelectTypeField descriptor2) {
    descriptor = descriptor2;
  }


  public Expression createExpression(CommandFactory commandFactory, List collection, Artifact left) {
    // An empty list leaves the expression as `Expression.EMPTY`.
    Expression filter = Expression.EMPTY;
    for (Iterator iterator = collection.iterator(); iterator.hasNext();)
    {
      FieldValue issue = (FieldValue) iterator.next();
      filter = commandFactory.or(filter, new IssueLinkMatcher(this, left, issue));
    }
    return filter;
  }

  public FilterResult evaluate(List collection, Artifact issue) {
    // One filter slot per listed issue; an empty list gives `anyOf` a zero-length array.
    LinkFilter[] params = new LinkFilter[collection.size()];
    for (int i = 0; i < collection.size(); i++)
    {
      FieldValue remoteIssue = (FieldValue) collection.get(i);
      params[i] = LinkFilterFactory.create(issue, remoteIssue);
    }
    return FilterResults.anyOf(params);
  }

  public String getLabel()
  {
    return "under";
  }

  public Icon getIcon() {
    return IssueIcons.UNDER;
  }

  @Override
  public QueryClause createEditor(
    FilterOperator descriptor, ColumnValue field, Artifact fieldDiscriminator, boolean active, boolean firstLoadEditor)
  {
    return new SingleValueClause(descriptor, field, fieldDiscriminator);
  }
}
