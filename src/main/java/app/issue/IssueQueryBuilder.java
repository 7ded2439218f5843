/*
 * Assembles an ordered list of query clause rows, one per load or add call, which getResults
 * returns in call order. The constructor builds an IssueTree from the source and the distinct
 * project keys of the given create requests, and derives a forward and a reverse ordering from it.
 * Most field loaders share one pattern: resolveValues turns the key selection set by setKeyOrder
 * into primary and secondary value lists held in fields, then a single preset becomes a one-value
 * clause and anything else a list or search clause that receives the lists.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class IssueQueryBuilder {
  private final IssueFields services;
  private final IssueFieldSet fieldIds;
  private final IssueFieldContext queryContext;
  private final List results = Collections15.arrayList();
  private final Ordering ordering;
  private final Ordering reverseOrdering;
  /**
   * Distinct project keys of the create requests; filled once by the constructor and handed to
   * every OrderedSearch.
   */
  private final Set seenKeys = Collections15.hashSet();
   private final IssueSource session;
  /**
   * Null until setKeyOrder; while null, resolveValues leaves both preset lists null.
   */
  private IssueSelection keyOrder;
  /**
   * Scratch results of the latest resolveValues call; each loader reads them right after
   * resolving, before the next loader overwrites them.
   */
  private List primaryValues;
  private List secondaryValues;
  private boolean exactMatch;
  private final IssueTree issueTree;
  /**
   * Index in results where the open field group begins, or -1 when no group is open.
   */
  private int fieldsStart = -1;

   private IssueQueryBuilder(IssueFields serviceContext,
                             IssueFieldSet queryContext, IssueFieldContext context, IssueSource issueSource, Collection items) {
    services = serviceContext;
    fieldIds = queryContext;
    this.queryContext = context;
    session = issueSource;
    IssueTree tree = new IssueTree();
    // The tree is seeded from the source before any project keys are added.
    Queries.initTree(tree, issueSource);
    // Every element must be a CreateRequest or the cast throws. Requests without a project value
    // are skipped, and the set check adds each project key to the tree only once, so two requests
    // in the same project add one node.
    for (Iterator it = items.iterator(); it.hasNext();) {
      CreateRequest cr = (CreateRequest) it.next();
      FieldValue2 keyValue = (FieldValue2) cr.getValue(queryContext.project);
      FieldValue key = keyValue != null ? keyValue.getFieldValue() : null;
      if (key != null) {
        if (seenKeys.add(key))
          tree.add(serviceContext.projectField.getKey(), key, true);
      }
    }
    this.issueTree = tree;
    // Both orderings come from the same tree and differ only in the reverse flag.
    ordering = Ordering.of(issueTree, false);
    reverseOrdering = Ordering.of(tree, true);
  }

  /**
   * Pulls the field bindings, the link field set and the field context from the source's issue
   * context; children become the create requests the constructor reads.
   */
  public static IssueQueryBuilder create(IssueSource dataSource, List children) {
    IssueFieldContext fieldContext = dataSource.getIssueContext();
    IssueFields services = fieldContext.fieldBindings;
    IssueFieldSet queryContext = fieldContext.getLinkContext();
    IssueQueryBuilder result = new IssueQueryBuilder(services, queryContext, fieldContext, dataSource, children);
    return result;
  }

  public List getResults() {
    return results;
  }

  public void addValue(ColumnValue cv) {
    addItem(new EmptyValueEditor(cv, fieldIds.emptyAttribute,
      services.statusField.getFieldStorage(), fieldIds.status));
  }

  public void loadDefault() {
    // Assignee row: forward ordering, not executed up front, current-top flag off, with the
    // current issue's entry looked up.
    fetchItems(fieldIds.assignee, queryContext.getAssigneeValues(), services.assigneeField, ordering, false, false, true);
  }

  public void reload(boolean sortReverse) {
    // Reporter row: reverse ordering, executed at once only when sortReverse is true, current-top
    // flag on.
    fetchItems(fieldIds.reporter, queryContext.getReporterValues(), services.reporterField, reverseOrdering, sortReverse, true, true);
  }

  /**
   * A single resolved primary value short-circuits to a one-value clause; otherwise a
   * SearchRequest carries the preset lists, ordering and flags.
   */
  private void fetchItems(FilterOperator operator, IssueValues2 values,
                          ColumnSpec fieldId, Ordering ordering, boolean expanded, boolean currentTop, boolean currentUserEntry) {
    Artifact valueRef = fieldId.getRef();
    resolveValues(valueRef, values);
    if (!tryAddSingle(operator, valueRef)) {
      ColumnValue currentTopEntry;
      // The entry is the value for the issue of the session's core context; the cast fails for any
      // other context type.
      if (currentUserEntry) {
        Artifact issue = ((JiraContext) session.getCoreContext()).getIssue();
        currentTopEntry = values.getValue(issue);
      } else
        currentTopEntry = null;
      SearchRequest fieldType = new SearchRequest(operator, values.getEmptyValue(),
        values, valueRef, ordering, this.primaryValues, this.secondaryValues, currentTop, currentTopEntry);
      // Only expanded requests run execute here; the others are added unexecuted.
      if (expanded) fieldType.execute();
      addItem(fieldType);
    }
  }

  private boolean tryAddSingle(FilterOperator status, Artifact ref) {
    // Exactly one preset value, for example a selection of one assignee key that resolves, gives
    // one SingleValueClause and no list row; zero, two or null values fall through.
    boolean singleUser = primaryValues != null && primaryValues.size() == 1;
    if (singleUser) {
      addItem(new SingleValueClause(status, (ColumnValue) primaryValues.get(0), ref));
      return true;
    } else
      return false;
  }

  private boolean tryAddFilter(FilterOperator scopeType, IssueValues2 values, Artifact field) {
    boolean pinned = primaryValues != null && primaryValues.size() == 1;
    if (pinned) {
      ColumnValue versionValue = (ColumnValue) primaryValues.get(0);
      // With exactMatch set, or when the one value equals the empty value, a ValueNotInClause is
      // used; any other single value gets a ListFieldBase.
      if (exactMatch || Util.equals(versionValue, values.getEmptyValue()))
        addItem(new ValueNotInClause(scopeType, Collections.singletonList(versionValue), field));
      else
        addItem(new ListFieldBase(scopeType, Collections.singletonList(versionValue), field));
      return true;
    } else
      return false;
  }

  private void resolveValues(Artifact fieldId, IssueValues2 values) {
    // Both lists are cleared first so presets resolved for an earlier field never carry over to
    // this one.
    this.secondaryValues = null;
    this.primaryValues = null;
    if (keyOrder != null) {
      SortedSet pKeys = keyOrder.getPrimary(fieldId);
      // An empty primary set yields an empty list rather than null.
      if (pKeys != null) {
        primaryValues = Collections15.arrayList();
        for (Iterator it = pKeys.iterator(); it.hasNext();) {
          Artifact key = (Artifact) it.next();
          ColumnValue value = values.getValue(key);
          // If any key has no value in values, the whole primary list becomes null rather than
          // staying partial.
          if (value == null) {
            primaryValues = null;
            break;
          }
          primaryValues.add(value);
        }
      }
      SortedSet sKeys = keyOrder.getSecondary(fieldId);
      // Unlike the primary set, an empty secondary set leaves the list null.
      if (sKeys != null && !sKeys.isEmpty()) {
        secondaryValues = Collections15.arrayList();
        for (Iterator it = sKeys.iterator(); it.hasNext();) {
          Artifact key = (Artifact) it.next();
          ColumnValue value = values.getValue(key);
          if (value == null) {
            secondaryValues = null;
            break;
          }
          secondaryValues.add(value);
        }
      }
    }
  }

  private QueryClause addItem(QueryClause su) {
    // Rows keep insertion order, which is the order the loaders were called in.
    results.add(su);
    return su;
  }

  public void addEmpty() {
    addItem(QueryClause.EMPTY);
  }

  /**
   * A fixed row that sets the link type of the links that the edit adds.
   */
  public void setLinkType(ColumnValue linkType) {
    addItem(new SingleValueClause(fieldIds.linksStore, linkType, queryContext.linkManager.linkTree.getTypeKey()));
  }

  /**
   * The rows added from here to finishFields are one group of fields.
   */
  public void startFields() {
    fieldsStart = results.size();
  }

  /**
   * Sets the group of fields since startFields apart from the rows before it; a group without
   * rows adds nothing.
   */
  public void finishFields() {
    // Example: three rows exist when startFields runs (fieldsStart 3) and two more are added;
    // EMPTY goes in at index 3, before the group. A group opened on an empty list (fieldsStart 0)
    // gets no separator, and a call without startFields (-1) does nothing.
    if (fieldsStart > 0 && fieldsStart < results.size())
      results.add(fieldsStart, QueryClause.EMPTY);
    // Reset so a repeated finishFields cannot insert a second separator.
    fieldsStart = -1;
  }

  /**
   * The comment that the user adds with the change.
   */
  public void loadByUser() {
    addItem(new CommentEditor(fieldIds.newComment, services.workflowField.getFieldStorage().getKey2(), queryContext));
  }

  public void addSummary() {
    addItem(new TextClause(fieldIds.summary, services.summaryField.getDescriptor()));
  }

  public void loadComponents() {
    // Components: forward ordering only, the binding's empty value as default, no empty entry and
    // no grouping.
    addListField(services.componentsField, queryContext.getComponentsBinding(), fieldIds.component, false,
      queryContext.getComponentsBinding().getEmptyValue(), false, null);
  }

  public void loadFixVersions() {
    // Fix versions: adds the reverse ordering, allows an empty entry and groups by version.
    addListField(services.fixVersionsField, queryContext.getFixVersionsBinding(), fieldIds.fixVersions, true,
      null, true, Groupings.BY_VERSION);
  }

  public void addComponent(ColumnValue value) {
    Artifact ref = services.componentsField.getRef();
    addItem(new SingleValueClause(fieldIds.component, value, ref));
  }

  private void addListField(ColumnSpec field, IssueValues2 values, FilterOperator operator, boolean reverse,
                            ColumnValue defaultValue, boolean allowEmpty, ListGrouping grouping) {
    resolveValues(field.getRef(), values);
    // A single preset wins before the empty-entry rule below is considered.
    if (!tryAddSingle(operator, field.getRef())) {
      // preset values replace the empty-value entry
      if (allowEmpty && (primaryValues != null || secondaryValues != null))
        allowEmpty = false;
      // Null when reverse is false, so the clause then only has the forward ordering.
      Ordering reversed = reverse ? reverseOrdering : null;
      addItem(new ListFieldClause(operator, defaultValue, values, field.getRef(), ordering, reversed, allowEmpty,
        grouping, primaryValues, secondaryValues));
    }
  }

  public void loadAffectedVersions() {
    addListField(services.affectsVersionsField, queryContext.getAffectsVersionsBinding(), fieldIds.affectsVersions,
      false, null, true, null);
  }

  public void loadSecurityLevels() {
    addListField(services.securityLevelField, queryContext.getSecurityLevelValues(), fieldIds.securityLevel,
      false, queryContext.getSecurityLevelValues().getEmptyValue(), true, null);
  }

  public void loadResolutions() {
    // Resolutions resolve presets like other fields but go through tryAddFilter; the fallback
    // OrderedSearch gets the project operator and key plus seenKeys, with no renderer or
    // comparator.
    resolveValues(services.resolutionField.getRef(), queryContext.getResolutionBinding());
    if (!tryAddFilter(fieldIds.resolution, queryContext.getResolutionBinding(), services.resolutionField.getRef())) {
      OrderedSearch dvsu = new OrderedSearch(fieldIds.resolution, queryContext.getResolutionBinding(),
        services.resolutionField.getRef(), fieldIds.project, services.projectField.getKey(), ordering, seenKeys,
        null, null, primaryValues, secondaryValues);
      addItem(dvsu);
    }
  }

  private void addSorted(FilterOperator filterOperator, ColumnSpec fieldId, IssueValues2 values, Comparator comparator) {
    Artifact field = fieldId.getRef();
    resolveValues(field, values);
    // Shared by type and priority: the same fallback as resolutions, but with the default version
    // renderer and the given comparator.
    if (!tryAddFilter(filterOperator, values, field)) {
      OrderedSearch dvsu = new OrderedSearch(filterOperator,
        values, field, fieldIds.project, services.projectField.getKey(),
        ordering, seenKeys, VersionEditor.DEFAULT_RENDERER, comparator, primaryValues, secondaryValues);
      addItem(dvsu);
    }
  }

  public void addFromNode(SelectionEvent eval) {
    // The node's key is the field, and the event's values must be IssueValues2 or the cast fails.
    Artifact field = eval.getNode().key;
    IssueValues2 values = (IssueValues2) eval.getValues();
    resolveValues(field, values);
    if (!tryAddFilter(SearchConstants.DEFAULT_OPERATOR, values, field)) {
      OrderedSearch dvsu = new OrderedSearch(SearchConstants.DEFAULT_OPERATOR, values, field, fieldIds.project,
        services.projectField.getKey(), ordering, seenKeys,
        null, null, primaryValues, secondaryValues);
      addItem(dvsu);
    }
  }

  public void loadOpen() {
    addSorted(fieldIds.type, services.typeField, queryContext.getTypeBinding(), VersionEditor.TYPE_ORDER);
  }

  public void loadPriorities() {
    addSorted(fieldIds.priority, services.priorityField, queryContext.getPriorityBinding(), VersionEditor.PRIORITY_ORDER);
  }

  public void addCreated() {
    addItem(new DateFieldEditor(fieldIds.created, services.createdField.getDescriptor()));
  }

  public void addDescription() {
    addItem(new MultiLineTextFieldType(fieldIds.description, services.descriptionField.getDescriptor()));
  }

  public void addDueDate() {
    addItem(new DateFieldEditor(fieldIds.dueDate, services.dueDateField.getDescriptor()));
  }

  public void addUpdated() {
    addItem(new DateFieldEditor(fieldIds.updated, services.updatedField.getDescriptor()));
  }

  public void addTimeTracking() {
    addItem(new EstimateField(fieldIds.originalEstimate, fieldIds.remainingEstimate,
      fieldIds.timeSpent, services.originalEstimateField.getDescriptor(),
      services.remainingEstimateField.getDescriptor(), services.timeSpentField.getDescriptor()));
  }

  public void addVotes() {
    addItem(new VotesClause(fieldIds.votes, services.votingField.getDescriptor()));
  }

  public void addEnvironment() {
    addItem(new EnvironmentClause(fieldIds.environment,
      services.environmentField.getFieldStorage().getDescriptor(), queryContext));
  }

  public void addCustomField(Artifact attribute) {
    IssueField builtInField = services.getBuiltInField(attribute);
    QueryClause clause;
    // An attribute that is a built-in field is rejected: the assert fires when assertions are on,
    // otherwise only a warning is logged and no row is added.
    if (builtInField != null) {
      assert false : builtInField;
      Log.warn("unknown key " + builtInField);
      clause = null;
    } else {
      ConfiguredField customField = session.getCacheContext().getField(attribute);
      if (customField != null) {
        FieldContent source = customField.getDescriptor();
        // Only value-list descriptors take presets; for example one resolved preset becomes the
        // factory's single clause, with isDefault true when it equals the empty value.
        if (source instanceof IssueValues2) {
          IssueValues2 values = (IssueValues2) source;
          resolveValues(attribute, values);
          if (primaryValues != null && primaryValues.size() == 1) {
            FilterOperator operator = customField.getRenderer();
            ColumnValue value = (ColumnValue) primaryValues.get(0);
            boolean isDefault = Util.equals(value, values.getEmptyValue());
            clause = values.getClauseFactory().createSingle(operator, value, attribute, exactMatch, isDefault);
          } else {
            clause = new CustomFieldClause(customField, issueTree, primaryValues, secondaryValues);
          }
        } else {
          // Other descriptors get a clause without preset lists.
          clause = new CustomFieldClause(customField, issueTree);
        }
      } else {
        assert false : attribute;
        Log.warn("unknown attribute " + attribute);
        clause = null;
      }
    }
    if (clause != null)
      addItem(clause);
  }

  public void addLinks(LinkSource linkSet) {
    // Both link rows use the subset named "link" of the given link set.
    addItem(new LinkViewer(queryContext.linkManager, linkSet.getSubset("link")));
  }

  public void addLinkQuery(LinkSource linkSet, LinkDirection direction) {
    addItem(new ReadOnlyTextEditor(queryContext.linkManager, linkSet.getSubset("link"), direction));
  }

  public void setKeyOrder(IssueSelection sel) {
    // Read by each later resolveValues call; rows already added keep the presets they were built
    // with.
    keyOrder = sel;
  }

  public void setExactMatch(boolean exactMatch) {
    // Read only by tryAddFilter and addCustomField, so it affects only rows added after this call.
    this.exactMatch = exactMatch;
  }
}
