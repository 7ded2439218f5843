/*
 * Builds the column model of the issue table. buildQuery registers every issue column with a
 * JiraQueryBuilder, gathers the builders into an IssueFieldSet kept in the columns field, and
 * returns an IssueViewModel with the builder's filter and sorter. The base column list, extended
 * with a StatusTypePriorityColumn built from that field set, goes into a ValueHolder that
 * getSavedFilter reads once and then resets. getColumns is only valid after buildQuery has run.
 * countItems gives the size of a list stored in an IssueRecord under a FilterOperator.
 */
package app.issue;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;

public class IssueColumnsBuilder extends BaseColumnsBuilder {
  /**
   * One shared empty text is shown by the description, environment, labels, estimate and
   * security-level columns when they have no value.
   */
  private static final Text emptyText = Texts.plain("");
  /**
   * A single ValueAssigner serves as the sorter for both the key column and the assignee column.
   */
  private static final CopyOperation defaultSorter = new ValueAssigner();
  /**
   * Icon hints for the "I Watch" and "I Voted" columns; the $(app.term.artifact) placeholder stays
   * in the text as written.
   */
  private static final Hint watchingHint =
    new Hint(IssueIcons.WATCHING_ICON, 0, "You are watching this $(app.term.artifact)");
  private static final Hint votedHint =
    new Hint(IssueIcons.VOTED_ICON, 0, "You have voted for this $(app.term.artifact)");
  /**
   * Starts holding null and carries the base column list from buildQuery to getSavedFilter.
   */
  private final ValueHolder holder;
  private final IssueFieldContext context;
  private final LinkSource messages;

  /**
   * Stays null until buildQuery runs; getColumns asserts that it is set.
   */
  private IssueFieldSet columns;

  public IssueColumnsBuilder(IssueFieldContext context, LinkSource messages) {
    this.holder = ValueHolder.of(null);
    this.context = context;
    this.messages = messages;
  }

  protected Artifact getRootArtifact() {
    return context.fieldBindings.project;
  }

  /**
   * The value is read once and the holder is reset, so each built list is handed over a single
   * time.
   */
  public ValueSource getSavedFilter() {
    ValueSource result = (ValueSource) holder.get();
    holder.reset();
    return result;
  }

  protected Object buildQuery(Collection types) {
    JiraQueryBuilder builder = new JiraQueryBuilder(context);

    IssueFields f = context.fieldBindings;

    builder.runDummy(f.key, Integer.valueOf(1));
    // The key column is added to the builder right after it is made. It accepts every row, sorts
    // by NameComparator.ORDER, uses the shared ValueAssigner and is named "<New>".
    ColumnBuilder i63 = builder.createWithCallback(f.key, new AcceptAllFilter()).withWidth(null, 15).asSortable()
      .setComparator(NameComparator.ORDER).withSorter(defaultSorter).setName(Texts.of("<New>"));
    builder.addColumn(i63);

    // Each withWidth call passes null or a header label first and a number second, e.g. 45 for the
    // summary and 5 for the vote and watch counts.
    ColumnBuilder i2 = builder.createForIssue(f.summary).withWidth(null, 45);
    i2.withSortOrder(SortDirection.DEFAULT);
    ColumnBuilder i4 = builder.createForIssue(f.type);
    i4.withSortOrder(SortDirection.DEFAULT);
    ColumnBuilder i6 = builder.createForIssue(f.created);
    i6.withSortOrder(SortDirection.DEFAULT);

    ColumnBuilder i8 = builder.createForIssue((FieldBinding) f.updated).withWidth(null, 15).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder i9 = builder.createForIssue((FieldBinding) f.resolved).withWidth(null, 15).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder i10 = builder.createForIssue((FieldBinding) f.lastViewed).withWidth(null, 15).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder i11 = builder.createForIssue((FieldBinding) f.reporter).withWidth(null, 15);

    ColumnBuilder officialVotes = builder.createWithFilter(f.votes.count, "Votes").withWidth(null, 5);
    ColumnBuilder officialWatchers = builder.createWithFilter(f.watchers.count, "Watching").withWidth(null, 5);

    ColumnBuilder descriptionColumn = builder.createWithFields(f.description).withEmptyText(emptyText).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder environmentColumn = builder.createWithFields(f.environment).withEmptyText(emptyText).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder labelsColumn = builder.createWithFields(f.labels).withEmptyText(emptyText).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder originalEstimateColumn = builder.createWithFields(f.originalEstimate).withEmptyText(emptyText).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder remainingEstimateColumn = builder.createWithFields(f.remainingEstimate).withEmptyText(emptyText).withSorter(CellRenderer.DEFAULT);
    ColumnBuilder securityLevelColumn = builder.createWithFields(f.securityLevel).withEmptyText(emptyText).withSorter(CellRenderer.DEFAULT);

    // Each of the four user columns is made from the votes or watchers binding, or from a hint,
    // and is then registered under the key of the matching users or byMe sub-field.
    ColumnBuilder votesHint = f.votes.createColumn(context.getVotersBinding()).withWidth("Voters", 15);
    builder.createWithConfig(votesHint, f.votes.users.getKey2());
    ColumnBuilder watchersHint = f.watchers.createColumn(context.getWatchersBinding()).withWidth("Watchers", 15);
    builder.createWithConfig(watchersHint, f.watchers.users.getKey2());
    // These local names shadow the static Hint fields, which is why the right-hand side qualifies
    // them with the class name.
    ColumnBuilder watchingHint = f.watchers.createColumn(IssueColumnsBuilder.watchingHint).withWidth("I Watch", 6);
    builder.createWithConfig(watchingHint, f.watchers.byMe.getKey2());
    ColumnBuilder votedHint = f.votes.createColumn(IssueColumnsBuilder.votedHint).withWidth("I Voted", 6);
    builder.createWithConfig(votedHint, f.votes.byMe.getKey2());

    ColumnBuilder agile1 = builder.createForIssue(f.rank).withWidth(null, 15);
    ColumnBuilder agile2 = builder.createForIssue(f.sprint).withWidth(null, 15);
    ColumnBuilder agile3 = builder.createForIssue(f.epic).withWidth(null, 15);

    // One ColumnHandler is shared by the due-date and assignee paged columns; the other paged
    // columns pass null.
    ColumnHandler handler = new ColumnHandler(this, f);

    ColumnBuilder value = builder.createPaged(f.dueDate, 0, context.getDueDateBinding(), handler).withWidth(null, 15);

    ColumnBuilder i33 = builder.createPaged(f.priority, 0, context.getPriorityBinding(), null).withWidth(null, 15);

    ColumnBuilder i33a = builder.createPaged(f.customFields, 0, context.getCustomFieldsBinding(), null).withWidth(null, 15);

    ColumnBuilder i35 = builder.createPaged(f.status, 0, context.getStatusBinding(), null).withWidth(null, 15);

    ColumnBuilder i6666 = builder.createPaged(f.resolution, 0, context.getResolutionBinding(), null).withWidth(null, 15);

    ColumnBuilder i37 = builder.createPaged(f.assignee, 0, context.getAssigneeBinding(), handler).withWidth(null, 15)
      .withSorter(defaultSorter);

    // The three version columns are built as subqueries tied to the assignee column i37 and its
    // binding; target versions reuse the fix-versions binding.
    ColumnBuilder i37a = builder.createWithSubquery(f.affectsVersions, context.getAffectsVersionsBinding(), i37, f.assignee,
      context.getAssigneeBinding()).withWidth(null, 20);

    ColumnBuilder i37b = builder.createWithSubquery(f.fixVersions, context.getFixVersionsBinding(), i37, f.assignee,
      context.getAssigneeBinding()).withWidth(null, 20);

    ColumnBuilder i37bb = builder.createWithSubquery(f.targetVersions, context.getFixVersionsBinding(), i37, f.assignee,
      context.getAssigneeBinding()).withWidth(null, 20);

    ColumnBuilder i37c = builder.createWithFilter(f.timeSpent, context.getTimeSpentBinding()).withWidth(null, 15);

    ColumnBuilder i38 = builder.createWithFilter(f.components, context.getComponentsBinding()).withWidth(null, 15);

    ColumnBuilder commentsBCB = context.comments.createColumn(f.comments);
    // Each count column is added before its base column is registered with its config.
    // createCountColumn uses the base column's getType as the operator it passes to the
    // ItemCountColumn.
    builder.addColumn(createCountColumn("Comments #", commentsBCB));
    ColumnBuilder i46o = (ColumnBuilder) builder.createWithConfig(commentsBCB, f.comments.getFieldConfig());

    ColumnBuilder i51b = context.attachments.createColumn(f.attachments);
    // The attachments column takes a format derived from its own filter before its count column is
    // made.
    i51b.withFormat(Footers.forFilter(i51b.getFilter()));
    builder.addColumn(createCountColumn("Attachments #", i51b));
    ColumnBuilder i46q = (ColumnBuilder) builder.createWithConfig(i51b, f.attachments.getFieldConfig());

    ColumnBuilder workflowBCB = context.workflowSource.createColumn(f.transitions);
    ColumnBuilder i46p = (ColumnBuilder) builder.createWithConfig(workflowBCB, f.transitions.getFieldConfig());

    ColumnBuilder linkedBCBb = (ColumnBuilder) builder.createWithConfig(context.linksSource.createColumn(f), null);
    builder.addColumn(createCountColumn("Links #", linkedBCBb));

    ColumnBuilder i4343 = (ColumnBuilder) builder.createWithConfig(CustomFieldAttributes.createFieldConfig(), null);
    ColumnBuilderPart i5 = wrapField(f.customField, f.customFieldConfig);
    ColumnGroup i44 = builder.createWithConfig(i5, null);

    ColumnBuilder i46 = (ColumnBuilder) builder.createWithConfig(context.worklogSource.createColumn(f.worklogs), f.worklogs.getFieldConfig());
    builder.addColumn(createCountColumn("Work Log Entries #", i46));
    ColumnBuilder i51 = (ColumnBuilder) builder.createWithConfig(context.worklogSource.createTotalsColumn(f.worklogTotals), f.worklogTotals.getFieldConfig());
    // The comparator is read after all the other columns are registered. It is used both by the
    // parent-task sorter and in the field set.
    Comparator comparator = builder.getComparator();
    builder.createWithConfig(ParentTaskUtil.createBuilder(), null);
    builder.addWithParent(ParentTaskUtil.createSorter(comparator));

    // The IssueFieldSet constructor takes its arguments by position, so reordering these builders
    // changes which slot each one fills.
    columns = new IssueFieldSet(i2, value, i4, i35, i33, i38, votesHint, i11, i63, i37,
      i6666, votedHint, officialWatchers,
      i6, i8,
      i9, watchingHint, environmentColumn, watchersHint, descriptionColumn, i37bb, securityLevelColumn,
      i37a, i10, i37b, labelsColumn, i46o,
      i46p, originalEstimateColumn, i37c, remainingEstimateColumn,
      linkedBCBb, agile3, i33a, i4343, i44,
      builder.asColumn(i63), builder.asColumn(value), comparator, i46q,
      officialVotes, agile1, agile2, i46, i51);

    // This local list shadows the columns field, which is why the field set is referred to as
    // this.columns below.
    List columns = builder.getBaseColumns();
    columns = Collections15.listWith(columns, StatusTypePriorityColumn.create(this.columns));
    // Only bit 0 of the integer setting, which defaults to 0, is tested. For example, a value of 3
    // has bit 0 set and adds the extra comments count column, while 2 does not.
    if ((Config.getInt("hack.for.friends", 0) & 1) > 0)
      columns.add(new CountColumn(this, "comments.count", "#comments", Texts.of(new CountFunction(this, i46o)),
        Sorting.defaultOrder(), i46o));
    // set receives null as its first argument, and the assertion expects it to report success.
    boolean ok = holder.set(null, Values.of(columns));
    assert ok : holder.get();

    return new IssueViewModel(this.columns, context, builder.getFilter(), builder.getSorter(), messages.getSubset("info"));
  }

  private ColumnDescriptor createCountColumn(String s, ColumnBuilder b) {
    // The column's type becomes the operator of the ItemCountColumn, which is ordered by
    // Sorting.defaultOrder with the extra flag set to true.
    final FilterOperator linkType = b.getType();
    return new ItemCountColumn(this, s, new ItemCounter(this), Sorting.ordered(Sorting.defaultOrder(), true), linkType);
  }

  int countItems(IssueRecord cache, FilterOperator linkType) {
    List items = (List) cache.getValue(linkType);
    // A missing list counts as zero, so a record with nothing stored under the operator gives 0.
    return items == null ? 0 : items.size();
  }

  private ColumnBuilderPart wrapField(FieldBinding field, FieldConfig config) {
    return new ColumnBuilderPart(new RequestHolder(field));
  }

  public IssueFieldSet getColumns() {
    assert columns != null;
    return columns;
  }

  public static List createDefaultQuery() {
    IssueSetup setup = new IssueSetup();
    setup.register(IssueKeys.ASSIGNEE_USER);
    setup.register(IssueKeys.REPORTER_USER);
    setup.register(IssueKeys.TYPE);
    setup.register(IssueKeys.PRIORITY);
    setup.register(IssueKeys.STATUS);
    return setup.build();
  }
}
