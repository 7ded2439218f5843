package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import org.almworks.util.Collections15;

/**
 * Builds the selections that queries over a connection's issues run with.
 */
public class Queries {
  /**
   * The selection of the tree's conditions: each value that the items must have is a primary
   * value of its attribute. The selection's item is the connection's own item.
   */
  public static IssueSelection create(IssueTree tree, IssueSource source) {
    DefaultSelection selection = new DefaultSelection();
    for (Iterator ii = tree.getTerms().iterator(); ii.hasNext();) {
      Object[] term = (Object[]) ii.next();
      if (((Boolean) term[2]).booleanValue())
        selection.addPrimary(term[0], term[1]);
    }
    selection.addItem(source.getItem());
    return selection;
  }

  /**
   * Starts the tree with the condition that the items are the source's issues.
   */
  public static void initTree(IssueTree tree, IssueSource source) {
    addConstraint(tree, source.getConnection().getUser().createConstraint(new CommandFactory()));
  }

  /**
   * The selection of all the connection's items, with no further conditions.
   */
  /**
   * A query tree with the constraint of the connection's user.
   */
  public static IssueTree createTree(IssueSource source) {
    IssueTree tree = new IssueTree();
    initTree(tree, source);
    return tree;
  }

  /**
   * A query tree of the connection (see createTree).
   */
  public static IssueTree forConnection(Connection connection) {
    return createTree((IssueSource) connection);
  }

  public static IssueSelection create(IssueSource source) {
    return create(new IssueTree(), source);
  }

  /**
   * Adds the constraint to the tree's conditions; the empty constraint, which matches all, adds
   * none.
   */
  public static void addConstraint(IssueTree tree, Expression constraint) {
    if (constraint != null && constraint != Expression.EMPTY)
      tree.addConstraint(constraint);
  }

  /**
   * The selection with the user's item among its items.
   */
  public static IssueSelection select(DefaultSelection selection, ConnectionContext user) {
    selection.addItem(user.getItemKey());
    return selection;
  }

  /**
   * The selection as it is, but with the given values as the field's primary values.
   */
  public static IssueSelection restrict(final IssueSelection selection, final Object field, final Set values) {
    final DefaultSelection restricted = new DefaultSelection();
    restricted.setPrimary(field, values);
    return new IssueSelection() {
      public Collection getItems() {
        return selection.getItems();
      }

      public SortedSet getPrimary(Object f) {
        return field.equals(f) ? restricted.getPrimary(f) : selection.getPrimary(f);
      }

      public SortedSet getSecondary(Object f) {
        return selection.getSecondary(f);
      }

      public Collection getSelectedValues() {
        Collection all = Collections15.arrayList(selection.getSelectedValues());
        SortedSet old = selection.getPrimary(field);
        if (old != null)
          all.removeAll(old);
        all.addAll(values);
        return all;
      }
    };
  }
}
