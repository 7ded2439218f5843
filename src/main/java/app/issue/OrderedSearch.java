package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * A form row that picks one value of a field whose values depend on the issue's project, such as
 * its type, priority or resolution: the issues' keys (seenKeys) and project key select the values,
 * the comparator orders them, and the primary and secondary values are preset.
 */
class OrderedSearch extends ValueChoiceEditor {
  private final FilterOperator operator;
  private final IssueValues2 values;
  private final Artifact field;
  private final FilterOperator keyOperator;
  private final String projectKey;
  private final Ordering ordering;
  private final Set seenKeys;
  private final AbstractFilter filter;
  private final Comparator comparator;
  private final List primary;
  private final List secondary;
  /**
   * The binding that the values of the edited issues' connection keep their project in.
   */
  private FieldBinding project;

  OrderedSearch(FilterOperator operator, IssueValues2 values, Artifact field, FilterOperator keyOperator,
    String projectKey, Ordering ordering, Set seenKeys, AbstractFilter filter, Comparator comparator, List primary,
    List secondary)
  {
    this.operator = operator;
    this.values = values;
    this.field = field;
    this.keyOperator = keyOperator;
    this.projectKey = projectKey;
    this.ordering = ordering;
    this.seenKeys = seenKeys;
    this.filter = filter;
    this.comparator = comparator;
    this.primary = primary;
    this.secondary = secondary;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  protected IssueValues2 getValues() {
    return values;
  }

  public Artifact getField() {
    return field;
  }

  protected Artifact getAttribute() {
    return field;
  }

  /**
   * The row offers its choices anew whenever the ordering's tree changes, as the project row's
   * choice changes it.
   */
  public ComponentPair createEditor(Lifespan life, Refreshable refreshable, LinkKey key, List items, SessionContext context) {
    project = items.isEmpty() ? null : ListFieldClause.projectOf(((CreateRequest) items.get(0)).getConnection());
    final ComponentPair pair = super.createEditor(life, refreshable, key, items, context);
    ordering.getChanges().addListener(life, new ListCallback() {
      public void apply(ValueEvent event) {
        ((CommentTextArea) pair.getFirst()).getModel().setItems(getChoices());
      }
    });
    return pair;
  }

  /**
   * The values that the ordering's tree allows and that belong to no project or to one that the
   * tree names under the project key (the issues' own, seenKeys, when it names none), ordered by
   * the comparator when there is one.
   */
  protected List getChoices() {
    IssueTree tree = (IssueTree) ordering.getValue();
    Collection projects = tree.getProjects(projectKey) != null ? tree.getProjects(projectKey) : seenKeys;
    List choices = Collections15.arrayList();
    for (Iterator ii = values.collect(tree).iterator(); ii.hasNext();) {
      ColumnValue value = (ColumnValue) ii.next();
      if (project == null || ListFieldClause.ofProject(project, value.getArtifact(), Collections15.arrayList(projects)))
        choices.add(value);
    }
    if (comparator != null) {
      choices = Collections15.arrayList(choices);
      Collections.sort(choices, comparator);
    }
    return choices;
  }
}
