package app.issue;

import java.util.Comparator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Contains the fields used to represent issue information.
 */
public class IssueFieldSet {
  /**
   * The user's permissions on the issue's comments, as downloaded with its details.
   */
  public static final IssueField CAN_EDIT_ANY_COMMENTS = IssueField.CAN_EDIT_ALL_COMMENTS;
  public static final IssueField CAN_EDIT_OWN_COMMENTS = IssueField.CAN_EDIT_OWN_COMMENTS;
  /**
   * The value that a form's selector takes by default, the one chosen there last; kept with the
   * edited issue's values.
   */
  public static final FilterOperator LINK_TYPE = new FilterOperator("linkType", "Link Type");
  /**
   * Exposed only through getComparator.
   */
  private final Comparator comparator;
  public final FilterOperator attachments;
  public final FilterOperator summary;
  public final FilterOperator typeName;
  public final FilterOperator type;
  public final FilterOperator status;
  public final FilterOperator priority;
  public final FilterOperator component;
  public final FilterOperator project;
  public final FilterOperator reporter;
  public final FilterOperator key;
  public final FilterOperator assignee;
  public final FilterOperator resolution;
  public final FilterOperator assigner;
  public final FilterOperator created;
  public final FilterOperator updated;
  public final FilterOperator started;
  public final FilterOperator finished;
  public final FilterOperator activeField;
  public final FilterOperator environment;
  public final FilterOperator version;
  public final FilterOperator highlightedId;
  public final FilterOperator queries;
  public final FilterOperator dependentSecurityLevels;
  public final FilterOperator affectsVersions;
  public final FilterOperator affectsVersionsNames;
  public final FilterOperator fixVersions;
  public final FilterOperator fixVersionsNames;
  public final FilterOperator newComment;
  public final FilterOperator prevEstimate;
  public final FilterOperator timeEstimate;
  public final FilterOperator timeSpent;
  public final FilterOperator timeRemaining;
  public final FilterOperator newAttachments;
  public final FilterOperator form;
  public final FilterOperator customFields;
  public final FilterOperator linksStore;
  public final HistoryOperator history;
  public final DateOperator startDate;
  public final DateOperator dueDate;
  public final FilterOperator votes;
  public final FilterOperator days;
  public final FilterOperator downloads;
  public final FilterOperator subTasks;
  public final FilterOperator parent;
  /**
   * The time-tracking view: the estimates are timeEstimate and timeRemaining; the work log records
   * of the issue, and the name and color of the user that the connection logs in as.
   */
  public final FilterOperator originalEstimate;
  public final FilterOperator remainingEstimate;
  public final FilterOperator worklogs = new FilterOperator("worklogs", "Work Log");
  /**
   * The values resolved for issues, by the issue's item.
   */
  public final Map values = Collections15.hashMap();
  public final FilterOperator userName = new FilterOperator("userName", "User");
  public final FilterOperator userInfo = new FilterOperator("userInfo", "User Color");
  /**
   * The issue's description, edited in the issue form.
   */
  public final FilterOperator description = new FilterOperator("description", "Description");
  /**
   * The issue's queued, not yet uploaded update, and the workflow actions the server offers for it.
   */
  public final FilterOperator pendingUpdate = new FilterOperator("pendingUpdate", "Pending Update");
  public final FilterOperator availableActions = new FilterOperator("availableActions", "Workflow Actions");
  /**
   * The workflow action chosen in a transition form.
   */
  public final FilterOperator emptyAttribute = new FilterOperator("workflowAction", "Action");
  /**
   * Other names that the view and the forms read fields by: the issue key, the due date, the
   * components, the project and issue type that decide which custom fields apply.
   */
  public final FilterOperator itemKey;
  public final FilterOperator due;
  public final FilterOperator components;
  public final FilterOperator projectOperator;
  public final FilterOperator sourceField;
  public final FilterOperator targetField;
  /**
   * The fields that the issue form's editors check against the project, the group key: the issue
   * type, resolution, versions and components, and the custom fields that depend on the type.
   */
  public final FilterOperator typeOperator;
  public final FilterOperator resolutionOperator;
  public final FilterOperator affectsOperator;
  public final FilterOperator fixOperator;
  public final FilterOperator componentOperator;
  public final FilterOperator dependentOperator;
  public final FilterOperator groupKey;
  public final FilterOperator securityLevel = new FilterOperator("securityLevel", "Security Level");
  public final FilterOperator resolved = new FilterOperator("resolved", "Resolved");
  /**
   * The field that the details panel's security row shows and edits: the security level.
   */
  public final FilterOperator commentsField = securityLevel;
  /**
   * The issue's value as shown in a table cell, set when the issue is viewed.
   */
  public final FilterOperator cellModel = new FilterOperator("cellModel", "Issue");
  /**
   * The issues that an issue list holds.
   */
  public final FilterOperator issueList = new FilterOperator("issueList", "Issues");
  /**
   * Watchers and voters: the user lists, whether the user watches or has voted, and whether the
   * server lets the user watch, see the watchers, and vote.
   */
  public final FilterOperator watchers = new FilterOperator("watchers", "Watchers");
  public final FilterOperator watching = new FilterOperator("watching", "Watching");
  public final FilterOperator watchingAllowed = new FilterOperator("watchingAllowed", "Can Watch");
  public final FilterOperator watchersVisible = new FilterOperator("watchersVisible", "Can See Watchers");
  public final FilterOperator voters = new FilterOperator("voters", "Voters");
  public final FilterOperator hasVoted = new FilterOperator("hasVoted", "Voted");
  public final FilterOperator votingAllowed = new FilterOperator("votingAllowed", "Can Vote");
  /**
   * The issue's key and summary as the link lists show them.
   */
  public final ColumnRenderer keyColumn;
  public final ColumnRenderer summaryColumn;

  /**
   * Parameter order differs from field order. For example, started follows resolution, and
   * attachments comes after comparator. Callers must match by position, not by field layout. Every
   * builder is built exactly once here. startDate, dueDate and comparator are stored as given.
   */
  public IssueFieldSet(FilterOperatorBuilder summary, FilterOperatorBuilder typeName, FilterOperatorBuilder type,
    FilterOperatorBuilder status, FilterOperatorBuilder priority, FilterOperatorBuilder component,
    FilterOperatorBuilder project, FilterOperatorBuilder reporter, FilterOperatorBuilder key,
    FilterOperatorBuilder assignee, FilterOperatorBuilder resolution, FilterOperatorBuilder started,
    FilterOperatorBuilder assigner, FilterOperatorBuilder created, FilterOperatorBuilder updated,
    FilterOperatorBuilder finished, FilterOperatorBuilder activeField, FilterOperatorBuilder environment,
    FilterOperatorBuilder highlightedId, FilterOperatorBuilder queries, FilterOperatorBuilder version,
    FilterOperatorBuilder dependentSecurityLevels, FilterOperatorBuilder affectsVersions,
    FilterOperatorBuilder affectsVersionsNames, FilterOperatorBuilder fixVersions,
    FilterOperatorBuilder fixVersionsNames, FilterOperatorBuilder newComment, FilterOperatorBuilder prevEstimate,
    FilterOperatorBuilder timeEstimate, FilterOperatorBuilder timeSpent, FilterOperatorBuilder timeRemaining,
    FilterOperatorBuilder newAttachments, FilterOperatorBuilder form, FilterOperatorBuilder customFields,
    FilterOperatorBuilder linksStore, HistoryBuilder history,
    DateOperator startDate, DateOperator dueDate, Comparator comparator,
    FilterOperatorBuilder attachments, FilterOperatorBuilder votes, FilterOperatorBuilder days,
    FilterOperatorBuilder downloads, FilterOperatorBuilder subTasks, FilterOperatorBuilder parent)
  {
    this.comparator = comparator;
    this.attachments = attachments.build();
    this.summary = summary.build();
    this.summaryColumn = new ColumnRenderer(this.summary);
    this.typeName = typeName.build();
    this.type = type.build();
    this.status = status.build();
    this.priority = priority.build();
    this.component = component.build();
    this.project = project.build();
    this.reporter = reporter.build();
    this.key = key.build();
    this.keyColumn = new ColumnRenderer(this.key);
    this.assignee = assignee.build();
    this.resolution = resolution.build();
    this.assigner = assigner.build();
    this.created = created.build();
    this.updated = updated.build();
    this.started = started.build();
    this.finished = finished.build();
    this.activeField = activeField.build();
    this.environment = environment.build();
    this.version = version.build();
    this.highlightedId = highlightedId.build();
    this.queries = queries.build();
    this.dependentSecurityLevels = dependentSecurityLevels.build();
    this.affectsVersions = affectsVersions.build();
    this.affectsVersionsNames = affectsVersionsNames.build();
    this.fixVersions = fixVersions.build();
    this.fixVersionsNames = fixVersionsNames.build();
    this.newComment = newComment.build();
    this.prevEstimate = prevEstimate.build();
    this.timeEstimate = timeEstimate.build();
    this.timeSpent = timeSpent.build();
    this.timeRemaining = timeRemaining.build();
    this.originalEstimate = this.timeEstimate;
    this.remainingEstimate = this.timeRemaining;
    this.itemKey = this.key;
    this.components = this.component;
    this.projectOperator = this.project;
    this.sourceField = this.project;
    this.targetField = this.type;
    this.typeOperator = this.type;
    this.resolutionOperator = this.resolution;
    this.affectsOperator = this.affectsVersions;
    this.fixOperator = this.fixVersions;
    this.componentOperator = this.component;
    this.groupKey = this.project;
    this.newAttachments = newAttachments.build();
    this.form = form.build();
    this.customFields = customFields.build();
    this.dependentOperator = this.customFields;
    this.linksStore = linksStore.build();
    // The history builder must produce a HistoryOperator, or this cast throws ClassCastException.
    this.history = (HistoryOperator) history.build();
    this.startDate = startDate;
    this.dueDate = dueDate;
    this.due = dueDate;
    this.votes = votes.build();
    this.days = days.build();
    this.downloads = downloads.build();
    this.subTasks = subTasks.build();
    this.parent = parent.build();
  }

  public Comparator getComparator() {
    return comparator;
  }

  /**
   * The name is the summary value read from the handle. It must be a String, or the cast fails.
   */
  public String getName(ObservableHandle headerTraits) {
    return (String) summary.getValue(headerTraits);
  }

  /**
   * forRequest, forSession and forContext differ only in where the ConnectionHolder is taken from.
   * All three delegate to forIssue.
   */
  public static IssueFieldSet forRequest(ObservableHandle headerTraits) {
    return forIssue((ConnectionHolder) ConnectionHolder.KEY.getFromHandle(headerTraits));
  }

  public static IssueFieldSet forSession(SessionContext session) {
    return forIssue((ConnectionHolder) ConnectionHolder.KEY.getFrom(session));
  }

  public static IssueFieldSet forContext(DataContext context) {
    return forIssue((ConnectionHolder) context.getValue(ConnectionHolder.KEY));
  }

  public static IssueFieldSet forContext(Context context) {
    return forRequest(context.getHandle());
  }

  public static IssueFieldSet forContext(CreateRequest request) {
    return forIssue((ConnectionHolder) request.getValue(ConnectionHolder.KEY));
  }

  /**
   * Returns null when the holder is missing or its connection is not an IssueSource. With
   * assertions enabled, these cases fail the assertion instead. Callers must handle null when
   * assertions are off.
   */
  public static IssueFieldSet forIssue(ConnectionHolder issueFields) {
    if (issueFields == null) {
      assert false;
      return null;
    }
    Connection source = issueFields.getConnection();
    // instanceof is also false for a null connection.
    if (!(source instanceof IssueSource)) {
      assert false;
      return null;
    }
    IssueSource is = (IssueSource) source;
    return is.getFieldContext().getFieldSet();
  }
}
