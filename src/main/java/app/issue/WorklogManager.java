/*
 * Maps work log entries between the local artifact store and WorklogRecord values, and records
 * their pending changes. create builds the field bindings through a FieldBuilder, and toWorklogs
 * reads artifacts into records. resolveWorklog dispatches on a record's kind to a create, add,
 * update or remove step; each step writes the worklog's fields, updates the issue's serialized
 * edit history with EditStepCodec and then syncs the history tracker. The manager also builds
 * issue fields and table columns, attaches listeners, and packs worklog permissions into an int of
 * grant and deny bits that checkFlags reads.
 */
package app.issue;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class WorklogManager {
  // Permission bits: the low bits grant a permission, the high bits deny it.
  public static final int FIRST_PLUS = 1;
  public static final int SECOND_PLUS = 2;
  public static final int THIRD_PLUS = 4;
  public static final int FOURTH_PLUS = 8;
  public static final int FIFTH_PLUS = 16;
  /**
   * Grant bits use values 1 to 16 and deny bits use 256 to 4096, so no pair overlaps; for example,
   * THIRD_PLUS is 4 and THIRD_MINUS is 1024.
   */
  public static final int FIRST_MINUS = 256;
  public static final int SECOND_MINUS = 512;
  public static final int THIRD_MINUS = 1024;
  public static final int FOURTH_MINUS = 2048;
  public static final int FIFTH_MINUS = 4096;

  public final FieldBinding idField;
  public final FieldBinding startDateField;
  public final FieldBinding timeSpentSecondsField;
  public final FieldBinding commentField;
  public final FieldBinding authorField;
  public final FieldBinding updateAuthorField;
  public final FieldBinding createdField;
  public final FieldBinding updatedField;
  public final FieldBinding securityGroupField;
  /**
   * Holds the number that setCommonFields writes: 1 from createWorklog, 2 from addWorklog and 3
   * from updateWorklog.
   */
  public final FieldBinding localStateField;
  /**
   * Set by create to the builder's attribute, and written as IssueAttributes.TYPE on each new
   * worklog.
   */
  public final Artifact currentUser;
  final UserGroupField userConverter;
  final SecurityGroupProvider groupConverter;
  /**
   * One shared listener, added to worklog speakers by removeWorklog and attachListeners.
   */
  final ActionHandler updateListener = new ColumnResetListener(this);

  /**
   * Handed to LoadRequest.attach by registerWorklogListener.
   */
  private final AbstractFilter changeListener;

  public WorklogManager(FieldBinding idField, FieldBinding startDateField, FieldBinding timeSpentSecondsField,
    FieldBinding commentField, FieldBinding authorField, FieldBinding updateAuthorField, FieldBinding createdField,
    FieldBinding updatedField, FieldBinding securityGroupField, FieldBinding localStateField, Artifact currentUser,
    UserGroupField userConverter, SecurityGroupProvider groupConverter)
  {
    this.idField = idField;
    this.startDateField = startDateField;
    this.timeSpentSecondsField = timeSpentSecondsField;
    this.commentField = commentField;
    this.authorField = authorField;
    this.updateAuthorField = updateAuthorField;
    this.createdField = createdField;
    this.updatedField = updatedField;
    this.securityGroupField = securityGroupField;
    this.localStateField = localStateField;
    this.currentUser = currentUser;
    this.userConverter = userConverter;
    this.groupConverter = groupConverter;

    // Assigned last, after every field of the manager passed in has been set.
    changeListener = new UnassignedFilter(this);
  }


  /**
   * Builds every binding on one FieldBuilder for the "Worklog" type. author and updateAuthor
   * reference the user converter's default value, and securityGroup references the group
   * converter's source artifact.
   */
  public static WorklogManager create(ArtifactStore conn, NameNode areg, UserGroupField userConverter,
    SecurityGroupProvider groupConverter)
  {
    FieldBuilder builder = FieldBuilder.create(conn, areg, "Worklog");
    FieldBinding idField = builder.addIntegerField("id", true);
    FieldBinding startDateField = builder.addDateAttribute("startDate", false);
    FieldBinding timeSpentSecondsField = builder.addIntegerField("timeSpentSeconds", false);
    FieldBinding commentField = builder.addTextValueBinding("comment", true);
    FieldBinding authorField = builder.addIssueRef("author", userConverter.getDefaultValue(), null, true);
    FieldBinding updateAuthorField = builder.addIssueRef("updateAuthor", userConverter.getDefaultValue(), null, true);
    FieldBinding createdField = builder.addDateAttribute("created", true);
    FieldBinding updatedField = builder.addDateAttribute("updated", true);
    FieldBinding securityGroupField = builder.addIssueRef("securityGroup", groupConverter.getSourceArtifact(), null, true);
    FieldBinding localStateField = builder.addIntegerField("localState", true);
    Artifact objModel = builder.getAttribute();
    return new WorklogManager(idField, startDateField, timeSpentSecondsField, commentField, authorField, updateAuthorField,
      createdField, updatedField, securityGroupField, localStateField, objModel, userConverter, groupConverter);
  }


  /**
   * Removes each given field whose value reads null. filledValues is the same object as dsModel,
   * so the check and the removal act on one sink.
   */
  private static void addMissingFields(ArtifactSink dsModel, FieldBinding... fields) {
    ArtifactSink filledValues = dsModel;
    for (FieldBinding field : fields) {
      Artifact fielderg = field.getKey2();
      if (filledValues.get(fielderg) == null) {
        dsModel.remove(fielderg);
      }
    }
  }


  /**
   * Returns null when the worklog has no author or the user cannot be resolved; a ResolveException
   * is logged as a warning, not rethrown.
   */
  public ColumnValue getAuthor(ArtifactValue fieldValues, RenderContext cache) {
    try {
      Artifact author = (Artifact) authorField.get(fieldValues);
      return (author != null) ? userConverter.toColumnValue(author, cache) : null;
    } catch (ResolveException e) {
      Log.warn(e);
      return null;
    }
  }


  /**
   * Reads the current version of the worklog, then of its author; no author gives "". A null
   * display name trips the assertion when assertions are enabled, and is otherwise returned.
   */
  public String getAuthorName(Artifact entity) {
    ArtifactValue fieldValues = entity.getHistory().getCurrent();
    Artifact author = (Artifact) authorField.get(fieldValues);
    if (author == null)
      return "";
    ArtifactValue authorFieldValues = author.getHistory().getCurrent();
    String name = userConverter.toDisplayName(authorFieldValues);
    if (name == null) {
      assert false : entity;
    }

    return name;
  }


  public IssueValueProvider wrapWorklogs(Artifact[] worklogs) {
    return new WorklogMapper(this, Collections15.arrayList(worklogs));
  }

  /**
   * The "worklogs" field shows its values as a list of default-rendered items, read through
   * ValueArrayProvider over the issue's worklog config.
   */
  public FieldDescriptor createWorklogsField(FieldBinding issueWorklogs) {
    FieldDescriptor result = FieldDescriptor.create();
    result.setId("worklogs");
    result.setDisplayName("Work Log");
    result.setRenderer(Renderers.listRenderer(Renderers.defaultRenderer()));
    result.setValueAccessor(new ValueArrayProvider(this, issueWorklogs.getFieldConfig()));
    result.setGroup(FieldGroup.DEFAULT);
    result.setFlags(FieldFlags.STANDARD);
    return result;
  }

  /**
   * Exposes the packed permission bits as an Integer-typed field.
   */
  public FieldDescriptor createWorklogPermissionsField(FieldBinding permissionsConfig) {
    FieldDescriptor result = FieldDescriptor.create();
    result.setId("worklogPermissions");
    result.setDisplayName("Work Log Permissions");
    result.setValueAccessor(new TypedFieldAccessor(permissionsConfig.getFieldConfig(), Integer.class));
    result.setGroup(FieldGroup.DEFAULT);
    result.setFlags(FieldFlags.STANDARD);
    return result;
  }


  /**
   * Handles kind 2: it writes the common fields with state 2 plus the worklog details, then
   * replaces the entity's earlier edits in the issue history with one FixedRemainingTime step.
   * Returns null when the record has no artifact.
   */
  private Artifact addWorklog(WorklogRecord worklog, ValueContext log, IssuePrototypeContext connection) {
    ArtifactSink worklogMod;
    Date now = new Date();
    Artifact entity = worklog.getField();
    if (entity == null)
      return null;

    worklogMod = log.getSession().getSink(entity, Flags.EDIT);
    setCommonFields(worklogMod, connection.getCurrentIssue(), now, 2);
    setWorklogDetails(worklogMod, worklog);
    ArtifactSink issueMod = log.getIssueItem();
    IssueFields userConstants = connection.getConnection().fieldBindings;
    long entityId = worklogMod.getId();
    // Earlier edits whose version equals this entity's id are dropped before the new step is
    // added.
    List<ModelHolder> worklogEdits = loadEntriesExcluding(issueMod, userConstants, entityId);
    WorklogKeys aeditproperties = buildWorklogProperties(worklog);
    // True when the record has a worklog id; the step carries this flag.
    boolean fetched = worklog.getWorklogId() != null;
    Long sequenceNo = worklog.getSequenceNumber();
    worklogEdits.add(new FixedRemainingTime(new IssueRequestParams(), sequenceNo, aeditproperties, fetched, entityId));

    // The whole list is written back in place of the stored history, and only then is the issue
    // synced.
    byte[] bytes = EditStepCodec.serialize(worklogEdits);
    userConstants.editHistoryField.setValue(issueMod, bytes);
    userConstants.historyTracker.syncIssue(log);

    return (Artifact) worklogMod;
  }


  /**
   * Handles kind 3: it always drops the entity's earlier edits. Only when the record has a worklog
   * id does it write state 3 on the entity and append a NamedVersion step carrying that id as
   * text; it returns the entity in that case and null otherwise.
   */
  private Artifact updateWorklog(WorklogRecord worklog, ValueContext log, IssuePrototypeContext connection) {
    Date now;
    Artifact entity = worklog.getField();
    if (entity == null)
      return null;

    ArtifactSink worklogMod = log.getIssueItem();
    IssueFields userConstants = connection.getConnection().fieldBindings;
    long entityId = entity.getId();
    List<ModelHolder> worklogEdits = loadEntriesExcluding(worklogMod, userConstants, entityId);
    boolean fetched = worklog.getWorklogId() != null;
    if (fetched) {
      ArtifactSink entityMod = log.getSession().getSink(entity, Flags.EDIT);
      now = new Date();
      setCommonFields(entityMod, connection.getCurrentIssue(), now, 3);
      Long sequenceNo = worklog.getSequenceNumber();
      String atlassianIf = worklog.getWorklogId().toString();
      worklogEdits.add(new NamedVersion(new IssueRequestParams(), sequenceNo, atlassianIf, entityId));
    }

    byte[] bytes = EditStepCodec.serialize(worklogEdits);
    // When no edits remain, for example because the dropped edit was the only one, null is passed
    // instead of zero bytes.
    if (bytes.length == 0)
      bytes = null;
    userConstants.editHistoryField.setOrUnsetValue(worklogMod, bytes);
    userConstants.historyTracker.syncIssue(log);

    return (fetched) ? entity : null;
  }


  /**
   * Handles kind 4: it drops the entity's edits from the history. If the record has a worklog id,
   * it also adds the shared updateListener to the entity's speaker and returns the entity;
   * otherwise it returns null.
   */
  private Artifact removeWorklog(WorklogRecord worklog, ValueContext log, IssuePrototypeContext connection) {
    Artifact entity = worklog.getField();
    if (entity == null)
      return null;

    ArtifactSink worklogMod = log.getIssueItem();
    IssueFields userConstants = connection.getConnection().fieldBindings;
    long entityId = entity.getId();
    List<ModelHolder> worklogEdits = loadEntriesExcluding(worklogMod, userConstants, entityId);
    byte[] bytes = EditStepCodec.serialize(worklogEdits);
    if (bytes.length == 0)
      bytes = null;
    userConstants.editHistoryField.setOrUnsetValue(worklogMod, bytes);
    boolean fetched = worklog.getWorklogId() != null;
    if (fetched) {
      ItemSpeaker entitySpk = ItemSpeaker.of(entity, true);
      assert entitySpk != null;
      entitySpk.addListener(log.getSession(), updateListener);
    }

    userConstants.historyTracker.syncIssue(log);
    return (fetched) ? entity : null;
  }


  // Reads the stored edit history and drops the worklog edits made for the given entity.
  private static List<ModelHolder> loadEntriesExcluding(ArtifactSink worklogMod, IssueFields userConstants,
    long entityId)
  {
    byte[] editHistoryValue = (byte[]) userConstants.editHistoryField.loadValue((Artifact) worklogMod);
    List<ModelHolder> worklogEdits = EditStepCodec.deserialize(editHistoryValue);
    Iterator iterator = worklogEdits.iterator();
    while (iterator.hasNext()) {
      ModelHolder oedit = (ModelHolder) iterator.next();
      // Only BaseVersionedItem edits carry a version to compare, so every other edit stays in the
      // list.
      if (oedit instanceof BaseVersionedItem) {
        BaseVersionedItem worklogEdit = (BaseVersionedItem) oedit;
        if (worklogEdit.getVersion() == entityId)
          iterator.remove();
      }
    }

    return worklogEdits;
  }


  /**
   * Handles kind 1 with a new sink and state 1. The artifact from worklog.getIssue(), or the
   * current issue when that is absent, goes to both author and updateAuthor; created and updated
   * share the same time. The step is built with fetched set to false and added through applyEdit,
   * without removing any earlier edits.
   */
  private Artifact createWorklog(WorklogRecord worklog, ValueContext log, IssuePrototypeContext connection) {
    ArtifactSink worklogMod = log.getSession().createSink();

    Date now = new Date();
    Artifact security = null;
    FieldValue2 value = worklog.getIssue();
    if (value != null)
      security = value.getArtifact();

    if (security == null)
      security = connection.getCurrentIssue();
    Date created = now;
    Date updated = now;
    // The connection item and currentUser as TYPE are written only here, for newly created
    // worklogs.
    worklogMod.set(IssueAttributes.CONNECTION, log.getConnectionItem());
    worklogMod.set(IssueAttributes.TYPE, currentUser);
    authorField.setOrUnsetValue(worklogMod, security);
    createdField.setOrUnsetValue(worklogMod, created);
    setCommonFields(worklogMod, security, updated, 1);
    setWorklogDetails(worklogMod, worklog);
    Long sequenceNo = worklog.getSequenceNumber();
    WorklogKeys aeditproperties = buildWorklogProperties(worklog);
    FixedRemainingTime worklogEdit = new FixedRemainingTime(new IssueRequestParams(), sequenceNo, aeditproperties, false,
      worklogMod.getId());
    IssueFields userConstants = connection.getConnection().fieldBindings;
    EditStepCodec.applyEdit(log.getIssueItem(), userConstants.editHistoryField, worklogEdit);
    userConstants.historyTracker.syncIssue(log);

    return (Artifact) worklogMod;
  }


  /**
   * Shared by the create (1), add (2) and update (3) steps. The artifact goes to updateAuthor and
   * the date goes to updated.
   */
  private void setCommonFields(ArtifactSink worklogMod, Artifact security, Date updated, int localState) {
    localStateField.setValue(worklogMod, Integer.valueOf(localState));
    updateAuthorField.setOrUnsetValue(worklogMod, security);
    updatedField.setOrUnsetValue(worklogMod, updated);
  }

  /**
   * Copies the record's getAuthor value into commentField, its timestamp into startDate and its
   * seconds into timeSpentSeconds. securityGroup receives null when the record has no value.
   */
  private void setWorklogDetails(ArtifactSink worklogMod, WorklogRecord worklog) {
    commentField.setOrUnsetValue(worklogMod, worklog.getAuthor());
    startDateField.setValue(worklogMod, new Date(worklog.getTimestamp()));
    timeSpentSecondsField.setValue(worklogMod, Integer.valueOf(worklog.getDurationSeconds()));

    Artifact security = null;
    ColumnValue value = worklog.getValue();
    if (value != null)
      security = value.getArtifact();

    securityGroupField.setOrUnsetValue(worklogMod, security);
  }


  /**
   * Converts each entry with one RenderContext shared across all of them. Null entries are
   * skipped, and null or empty input gives an empty list.
   */
  public List toWorklogs(FieldValue[] worklogObjects, Artifact issue) {
    RenderContext cache = new RenderContext();
    if (worklogObjects == null || worklogObjects.length == 0)
      return Collections15.emptyList();

    List result = Collections15.arrayList(worklogObjects.length);
    for (FieldValue attObject : worklogObjects) {
      WorklogRecord worklog = toWorklog(attObject, cache);
      if (worklog != null)
        result.add(worklog);
    }

    return result;
  }

  /**
   * Missing values get defaults: start 0L, time spent -1 and local state 0. An author or group
   * that fails to resolve is logged and left null. The role level id is always null, and the
   * argument after it is always 0.
   */
  private WorklogRecord toWorklog(FieldValue worklogObject, RenderContext cache) {
    if (worklogObject == null)
      return null;

    Artifact author = (Artifact) authorField.get(worklogObject.getArtifactValue());
    Date startDate = (Date) startDateField.get(worklogObject.getArtifactValue());
    Integer timeSpentSeconds = (Integer) timeSpentSecondsField.get(worklogObject.getArtifactValue());
    TextValue comment = (TextValue) commentField.get(worklogObject.getArtifactValue());
    Integer worklogId = (Integer) idField.get(worklogObject.getArtifactValue());

    ColumnValue chvAuthor = null;

    try {
      chvAuthor = (author == null) ? null : userConverter.toColumnValue(author, cache);
    } catch (ResolveException e) {
      Log.warn(e);
    }

    Artifact securitygroup = (Artifact) securityGroupField.get(worklogObject.getArtifactValue());
    ColumnValue chvGroupLevel = null;

    try {
      chvGroupLevel = (securitygroup == null) ? null : groupConverter.getGroupByKey(securitygroup, cache);
    } catch (ResolveException e) {
      Log.warn(e);
    }

    Long roleLevelId = null;
    Integer localState = (Integer) localStateField.get(worklogObject.getArtifactValue());
    if (localState == null)
      localState = 0;

    return new WorklogRecord(worklogObject, chvAuthor,
      (startDate == null) ? 0L : startDate.getTime(),
      (timeSpentSeconds == null) ? -1 : timeSpentSeconds.intValue(), comment, chvGroupLevel, worklogId, roleLevelId, 0, localState);
  }


  /**
   * Reaches the host context only through an IssueSource provider; any other provider, or a null
   * context, logs a warning and returns null.
   */
  public Artifact resolveWorklog(WorklogRecord worklog, ValueContext log) {
    if (worklog == null)
      return null;
    Connection spk = log.getProvider();
    IssuePrototypeContext connection = null;
    if (spk instanceof IssueSource) {
      IssueSource conn = (IssueSource) spk;
      connection = conn.getHostContext();
    }

    if (connection == null) {
      Log.warn("no connection for " + log);
      return null;
    }

    // The kind tells which local change the worklog carries.
    switch (worklog.getKind()) {

      // Kind 0 returns the stored artifact without writing anything.
      case 0:
        assert worklog.getField() != null : worklog;
        return worklog.getField();

      // Kind 1 expects no artifact yet and builds a new one.
      case 1:
        assert worklog.getField() == null : worklog;
        return createWorklog(worklog, log, connection);

      case 2:
        assert worklog.getField() != null : worklog;
        return addWorklog(worklog, log, connection);

      case 3:
        assert worklog.getField() != null : worklog;
        return updateWorklog(worklog, log, connection);

      // Kind 4 has no assertion; a record without an artifact just gets null back from
      // removeWorklog.
      case 4:
        return removeWorklog(worklog, log, connection);

      // An unknown kind fails the assertion when assertions are enabled, and otherwise returns
      // null.
      default:
        assert false : worklog;
        return null;

    }

  }


  /**
   * Stores the comment only when it is non-empty. The duration is stored in milliseconds,
   * multiplied in long arithmetic; for example, 90 seconds becomes 90000.
   */
  private static WorklogKeys buildWorklogProperties(WorklogRecord worklog) {
    WorklogKeys aeditproperties = new WorklogKeys();
    String authorName = worklog.getAuthor().getText();
    if (authorName != null && authorName.length() > 0)
      aeditproperties.put(WorklogKeys.WORKLOG_COMMENT, authorName);
    aeditproperties.put(WorklogKeys.START_DATE, new Date(worklog.getTimestamp()));
    aeditproperties.put(WorklogKeys.TIME_SPENT_MILLISECONDS, Long.valueOf(worklog.getDurationSeconds() * 1000L));
    ColumnValue worklogValue = worklog.getValue();
    if (worklogValue != null) {
      // The value is cast to ScopedSetting; isEnabled decides whether getId() goes under the
      // role-level key or the group-level key.
      ScopedSetting context = (ScopedSetting) worklogValue;
      if (context.isEnabled())
        aeditproperties.put(WorklogKeys.WORKLOG_ROLE_LEVEL_ID, context.getId());
      else
        aeditproperties.put(WorklogKeys.WORKLOG_GROUP_LEVEL, context.getId());
    }

    // The id is stored as text under the key shared with CommonFieldKeys.idKey.
    Integer worklogId = worklog.getWorklogId();
    if (worklogId != null)
      aeditproperties.put(WorklogKeys.WORKLOG_ID, worklogId.toString());
    return aeditproperties;
  }


  /**
   * The issue view reads the issue's work log entries.
   */
  public void collect(FieldBinding issueWorklogs, AttributeCollector target) {
    target.addReferences(issueWorklogs.getKey2());
  }

  /**
   * Finds the connection through the workspace service. When no connection or no current issue is
   * found, it logs a warning and still attaches, with a null entity in the comparator.
   */
  public void registerWorklogListener(FieldBinding issueWorklogs, LoadRequest cl) {
    IssueSource ic = IssueSource.forRequest(cl.getSource(),
      (WorkspaceService) ServiceLocator.get(WorkspaceService.class));
    Artifact entity = (ic == null) ? null : ic.getHostContext().getCurrentIssue();
    if (entity == null) {
      Log.warn("strange: no current user for " + cl);
    }
    cl.attach(issueWorklogs.getFieldConfig(), changeListener, new NearlyEqualComparator(this, entity));
  }

  /**
   * A null array is ignored. Each worklog's speaker gets the shared updateListener for the given
   * session.
   */
  public void attachListeners(Artifact[] worklogs, IssueSession log) {
    if (worklogs == null)
      return;

    for (Artifact worklog : worklogs) {
      ItemSpeaker speaker = ItemSpeaker.of(worklog, true);
      assert speaker != null;
      speaker.addListener(log, updateListener);
    }

  }


  /**
   * Applies up to five grant/deny flags to the stored int, treating a null value as 0. It writes
   * the result back, and returns true, only if the value changed. For example, stored 1 with the
   * first flag false and the second flag true gives 256 | 2 = 258.
   */
  public boolean applyFlags(ArtifactSink modifiable, FieldBinding field, SearchOptions params) {
    Integer integer = (Integer) field.loadValue((Artifact) modifiable);
    int original = Util.NN(integer, 0);
    int updated = applyFlag(original, params.getFirstFlag(), FIRST_PLUS, FIRST_MINUS);
    updated = applyFlag(updated, params.getSecondFlag(), SECOND_PLUS, SECOND_MINUS);
    updated = applyFlag(updated, params.getThirdFlag(), THIRD_PLUS, THIRD_MINUS);
    updated = applyFlag(updated, params.getFourthFlag(), FOURTH_PLUS, FOURTH_MINUS);
    updated = applyFlag(updated, params.getFifthFlag(), FIFTH_PLUS, FIFTH_MINUS);
    if (updated != original) {
      field.setValue(modifiable, Integer.valueOf(updated));
      return true;
    }

    return false;
  }

  /**
   * Removes the values of the fields from the item.
   */
  public static void clearFields(ArtifactSink item, FieldBinding[] fields) {
    for (FieldBinding field : fields)
      item.remove(field.getKey2());
  }

  // Sets one bit of the pair and clears the other; a null flag leaves the value unchanged.
  private static int applyFlag(int original, Boolean flag, int bit1, int bit2) {
    if (flag == null)
      return original;
    int updated = (flag.booleanValue()) ? bit1 : bit2;
    int wasOn = (flag.booleanValue()) ? bit2 : bit1;
    // Because & binds tighter than |, this is bit1 | (original & ~wasOn). For example, original 4
    // with THIRD false gives 1024 | (4 & ~4) = 1024.
    updated = updated | original & (wasOn ^ 0xFFFFFFFF);
    return updated;
  }


  /**
   * Returns false when the request has no IssuePrototypeContext. A missing stored value counts as
   * 0, so the result then falls back to whenNull.
   */
  public static boolean hasPermission(CreateRequest ctx, int plus, int minus, boolean whenNull) {
    IssuePrototypeContext lading = IssuePrototypeContext.fromContext(ctx);
    if (lading == null)
      return false;
    Integer permissions = (Integer) lading.getConnection().fieldBindings.worklogPermissionsField.loadValue(ctx.getItem());
    return checkFlags(Util.NN(permissions, 0), plus, minus, whenNull);
  }


  /**
   * Deny beats grant. Permissions 257 (FIRST_PLUS | FIRST_MINUS) checked for FIRST give false;
   * with neither bit set, the result is whenNull.
   */
  public static boolean checkFlags(int permissions, int plus, int minus, boolean whenNull) {
    if ((permissions & minus) != 0)
      return false;

    if ((permissions & plus) != 0)
      return true;

    return whenNull;
  }

  /**
   * The issue table's column of an issue's work log entries.
   */
  public ColumnBuilder createColumn(FieldBinding worklogs) {
    ColumnBuilder column = ColumnBuilder.create().setId("worklogs").setName("Work Log");
    column.setListValue(worklogs.getKey2(), worklogs.getKey2());
    return column;
  }

  /**
   * The issue table's column of the time logged on an issue in all.
   */
  public ColumnBuilder createTotalsColumn(FieldBinding totals) {
    return ColumnBuilder.create().setId("worklogTotals").setName("Time Logged").setValue(totals.getKey2(), null);
  }
}
