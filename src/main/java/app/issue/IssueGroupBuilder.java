/*
 * Builds a section provider that groups the project entries selected under each group node by
 * their issue connection. groupByConnection walks the nodes, recursing into children for nodes
 * without a connection, and for each IssueSource collects the project entries named by or matching
 * the node's selection into one set per connection. build pairs that map with the expression split
 * into names.
 */
package app.issue;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.almworks.util.Collections15;

class IssueGroupBuilder implements GroupingBuilder {
  private final GroupingContext context;
  private final String expression;

  private static final boolean assertionsDisabled = !IssueKeyParser.class.desiredAssertionStatus();

  public IssueGroupBuilder(GroupingContext cx, String expr) {
    context = cx;
    expression = expr;
  }

  public GroupingContext getContext() {
    return context;
  }

  public String getExpression() {
    return expression;
  }

  public SectionProvider build(Collection groupNodes) {
    Map map = groupByConnection(groupNodes);
    // Splits on runs of commas, semicolons, spaces and tabs: "A, B;C" gives A, B and C; a leading
    // separator yields an empty first name.
    String[] names = expression.split("[,; \t]+");
    return new SuffixSectionProvider(expression, names, map);
  }

  private Map groupByConnection(Collection groupNodes) {
    HashMap result = Collections15.hashMap();
    for (GroupNode node : (Collection<GroupNode>) groupNodes) {
      Connection source = node.getSource();
      if (source == null) {
        // A node without a connection stands for its children, and the grouping of those children
        // is returned at once in place of the map built so far.
        Collection children = resolveChildren(node);
        return groupByConnection(children);
      }
      if (!(source instanceof IssueSource)) {
        if (!assertionsDisabled)
          throw new AssertionError(source);
        continue;
      }
      IssueFieldContext ctx = ((IssueSource) source).getCoreContext().getContainer();
      Artifact projectField = ctx.fieldBindings.projectField.getAttribute();
      IssueValues2 projectIndex = ctx.getValues(projectField);
      Selection selection = node.getSelection(false);
      if (selection == null)
        continue;
      SortedSet projectKeys = selection.getPrimary(projectField);
      List projects;
      // Explicit project keys are looked up one by one, unknown ones skipped; with none, the index
      // selects the projects matching the whole selection.
      if (projectKeys == null) {
        projects = projectIndex.select(selection);
      } else {
        projects = resolveEntries(projectKeys, projectIndex);
      }
      if (projects.isEmpty())
        continue;
      addToGroup(result, source, projects);
    }
    return result;
  }

  private Collection resolveChildren(GroupNode node) {
    ChildGroup childSpec = node.getChildren();
    if (childSpec == null) {
      if (!assertionsDisabled)
        throw new AssertionError(node);
      return Collections15.emptyCollection();
    }
    return childSpec.resolve(new CustomFilter(this));
  }

  private List resolveEntries(Collection keys, IssueValues2 index) {
    List entries = Collections15.arrayList();
    for (Object key : keys) {
      ColumnValue entry = index.getValue((Artifact) key);
      if (entry != null) {
        entries.add(entry);
      }
    }
    return entries;
  }

  /**
   * Unions projects into one set per connection, so a project selected by several nodes appears
   * once.
   */
  private void addToGroup(Map group, Connection source, Collection projects) {
    Set sink = (Set) group.get(source);
    if (sink == null) {
      sink = Collections15.hashSet();
      group.put((IssueSource) source, sink);
    }
    sink.addAll(projects);
  }

  /**
   * Returns a one-item list built from the children of the first node lacking a connection, or the
   * nodes unchanged when every node has one.
   */
  public Collection firstUnparented(Collection nodes) {
    for (Object o : nodes) {
      GroupNode node = (GroupNode) o;
      if (node.getSource() == null) {
        return Collections15.list(new GroupNode[] {node.getChildren()});
      }
    }
    return nodes;
  }
}
