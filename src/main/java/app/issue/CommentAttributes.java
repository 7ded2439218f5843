/*
 * Holds the attribute bindings that describe a stored comment, and the code that reads, writes and
 * matches them. create registers every attribute through one FieldBuilder and gives the conflict
 * base and remote bindings only to the CommentMerger. That one merger backs the comments field
 * config, the conflict getters, writeConflict and bindTo. writeTo stores a comment's fields, and
 * matchesFilter decides whether a stored comment is the same as an incoming ChangeAuthorInfo
 * through a chain of checks that stops at the first mismatch. The other getters load single
 * attributes with fallbacks for missing values, or render user and group columns.
 */
package app.issue;

import java.util.Comparator;
import java.util.Date;

import org.almworks.util.Log;
import org.almworks.util.Util;

public class CommentAttributes {
  public final FieldBinding author, group, created, level, text, id, updateAuthor, updated, lastServer;
  final FieldBinding index;
  public final Artifact type;
  final UserGroupField userHandler;
  final SecurityGroupProvider groupHandler;
  protected static final String tabName = "Comments";
  final AbstractFilter filter = new NoEstimateFilter(this);
  private static final Comparator COMMENT_ORDER = CollectionUtil.comparator(true);
  static final Comparator SORT_ORDER = CollectionUtil.comparator(true);
  final Factory commandFactory;
  private final CommentMerger merger;

  private CommentAttributes(FieldBinding author, FieldBinding group, FieldBinding created, FieldBinding level, FieldBinding text,
    FieldBinding id, FieldBinding updateAuthor, FieldBinding updated, FieldBinding index, FieldBinding lastServer,
    Artifact type, UserGroupField userHandler, SecurityGroupProvider groupHandler, Factory commandFactory, FieldBinding conflictBase,
    FieldBinding conflictRemote)
  {
    this.author = author;
    this.group = group;
    this.created = created;
    this.level = level;
    this.text = text;
    this.id = id;
    this.updateAuthor = updateAuthor;
    this.updated = updated;
    this.lastServer = lastServer;
    this.type = type;
    this.index = index;
    this.userHandler = userHandler;
    this.groupHandler = groupHandler;
    this.commandFactory = commandFactory;
    // The conflict bindings live only in the merger, and this class reaches them through it.
    merger = new CommentMerger(this, conflictBase, conflictRemote);
  }

  public static CommentAttributes create(ArtifactStore model, NameNode aliases, UserGroupField userHandler, SecurityGroupProvider groupHandler, ComponentContainer context)
  {
    // Each binding below is added to this builder under the "Comment" name, and the builder's
    // attribute becomes the comment type.
    FieldBuilder builder = FieldBuilder.create(model, aliases, "Comment");
    Artifact type = builder.getAttribute();
    // Arguments follow the constructor's order. LastServer, ConflictBase and ConflictRemote are
    // bound with the comment type itself, so they point at other comments.
    return new CommentAttributes(
      builder.addIssueRef("Author", userHandler.getDefaultValue(), null),
      builder.addIssueRef("Group", groupHandler.getSourceArtifact(), null),
      builder.addDateAttribute("Created", true),
      builder.addBinding("Level", true),
      builder.addTextValueBinding("text", false),
      builder.addIntegerField("Id", false, false),
      builder.addIssueRef("UpdateAuthor", userHandler.getDefaultValue(), null),
      builder.addDateAttribute("Updated", true),
      builder.addIntegerField("index", false, false),
      builder.addIssueRef("LastServer", type),
      type,
      userHandler,
      groupHandler,
      (Factory)context.getComponent(Factory.ROLE),
      builder.addIssueRef("ConflictBase", type),
      builder.addIssueRef("ConflictRemote", type));
  }

  /**
   * The merge of the comments field, which its field config carries.
   */
  CommentMerger getMerger() {
    return merger;
  }

  public FieldConfig createFieldConfig(LinkField comments) {
    FieldConfig protoConfig = FieldConfig.create();
    protoConfig.setKey("comments");
    protoConfig.setTitle(tabName);
    protoConfig.add(CollectionUtil.defaultOrder());
    protoConfig.add(new CommentsField());
    protoConfig.add(new RevisionArrayConverter(this, comments));
    protoConfig.addRenderer(new CommentCountRenderer(this));
    // This is the same merger that getMerger, writeConflict and bindTo use, so conflicts bound
    // through this class are the ones this field config carries.
    protoConfig.add(merger);
    protoConfig.add(RenderStyle.DEFAULT);
    return protoConfig;
  }

  public LinkField createLinkField(FieldBuilder builder) {
    IssueField field = IssueField.LIST_COMMENTS;
    String id = field.getName();
    // The comment list is stored as an array field named after the LIST_COMMENTS field.
    FieldBinding keyBinding = builder.addArrayField(id, userHandler.getDefaultValue());
    return new CommentsField2(this, field, keyBinding, id);
  }

  boolean matchesFilter(ChangeAuthorInfo info, Artifact comment) {
    ArtifactValue values = comment.getHistory().getCurrent();
    boolean result;
    // Every check must pass; each later step runs only if the one before it succeeded.
    result = matchesInt(info.getId(), getId(values));
    if(!result) return false;
    result = info.getIndex() == getIndex(values);
    if(!result) return false;
    result = datesClose(info.getCreated(), getCreated(values));
    if(!result) return false;
    result = matchesDate(info, values);
    if(!result) return false;
    result = matchesUser(info.getAuthor(), (Artifact)author.loadValue(values));
    if(!result) return false;
    result = matchesUpdateAuthor(info, values);
    if(!result) return false;
    result = matchesGroup(info, values);
    if(!result) return false;
    result = matchesStatus(info, values);
    if(!result)
      return false;
    // A comment with a conflict base or conflict remote bound never matches, even when every field
    // agrees.
    if(hasConflict(values))
      return false;
    return true;
  }

  /**
   * A negative incoming id matches any local id of zero or more. Otherwise the ids must be equal,
   * so -1 also matches a missing local id, which getId reads as -1.
   */
  private boolean matchesInt(int id, int localId) {
    if(id < 0 && localId >= 0)
      return true;
    return id == localId;
  }

  /**
   * Null dates count as zero milliseconds, so two nulls match but a null against a real date does
   * not. Dates 1500 ms apart match; dates 2000 ms apart do not.
   */
  private static boolean datesClose(Date aDate, Date bDate) {
    long aMillis = aDate == null ? 0 : aDate.getTime();
    long bMillis = bDate == null ? 0 : bDate.getTime();
    return Math.abs(aMillis - bMillis) < 1999;
  }

  /**
   * If either date is missing the check passes. Only when both exist must they fall within the
   * datesClose window.
   */
  private boolean matchesDate(ChangeAuthorInfo info, ArtifactValue values) {
    Date updateDate = info.getOwnerDate();
    Date localDate = getUpdated(values);
    if(updateDate == null && localDate != null)
      return true;
    // a comment written from the feed, which gives no update date, matches the remote API's
    if(localDate == null)
      return true;
    return datesClose(updateDate, localDate);
  }

  /**
   * Both sides must be present or both absent, and a present author's display name must equal the
   * incoming id.
   */
  private boolean matchesUser(String id, Artifact author) {
    if((author == null) != (id == null))
      return false;
    if(author != null && !Util.equals(id, userHandler.toDisplayName(author)))
      return false;
    return true;
  }

  /**
   * Passes when no incoming name is given or no update date is stored. Otherwise a stored update
   * author is required, and its display name must equal the incoming name.
   */
  private boolean matchesUpdateAuthor(ChangeAuthorInfo info, ArtifactValue values) {
    String id = info.getOwnerName();
    Artifact loaded = (Artifact)updateAuthor.loadValue(values);
    if(id == null && loaded != null)
      return true;
    // nor its update author
    if(getUpdated(values) == null)
      return true;
    if(id != null && loaded == null)
      return false;
    if(loaded != null && !Util.equals(id, userHandler.toDisplayName(loaded)))
      return false;
    return true;
  }

  private boolean matchesGroup(ChangeAuthorInfo info, ArtifactValue values) {
    // A stored group is required whenever a role is given. The role may then equal either the
    // group's name or its id.
    Artifact local = (Artifact)group.loadValue(values);
    if(local == null && info.getRole() != null)
      return false;
    // the feed names the role, the remote API gives its id
    if(!Util.equals(groupHandler.getGroupName(local), info.getRole()) && !Util.equals(groupHandler.getGroupId(local), info.getRole()))
      return false;
    return true;
  }

  /**
   * Compares the incoming security level with the text of the stored text attribute. No stored
   * text means no match.
   */
  private boolean matchesStatus(ChangeAuthorInfo info, ArtifactValue values) {
    String status = info.getSecurityLevel();
    TextValue local = (TextValue)text.loadValueOrFail(values);
    return local != null && status.equals(local.getText());
  }

  private boolean hasConflict(ArtifactValue values) {
    return merger.getLocalComment(values) != null || merger.getRemoteComment(values) != null;
  }

  public void writeTo(ArtifactSink values, int commentId, Artifact author, Artifact updateAuthor, Artifact group, Date created, Date updated,
    String level, String text, int index, Artifact lastServer)
  {
    // A negative commentId leaves any stored id untouched. Index and text are always set, and the
    // other values go through setOrUnsetValue.
    if(commentId >= 0)
      id.setValue(values, commentId);
    this.author.setOrUnsetValue(values, author);
    this.updateAuthor.setOrUnsetValue(values, updateAuthor);
    this.created.setOrUnsetValue(values, created);
    this.updated.setOrUnsetValue(values, updated);
    this.level.setOrUnsetValue(values, level);
    this.index.setValue(values, index);
    this.group.setOrUnsetValue(values, group);
    writeText(values, text);
    this.lastServer.setOrUnsetValue(values, lastServer);
  }

  public void writeConflict(ArtifactSink values, Artifact local, Artifact remote) {
    merger.bindComments(values, local, remote);
  }

  void writeText(ArtifactSink values, String text) {
    this.text.setValue(values, TextValue.create(text));
  }

  public TextValue getStatus(ArtifactValue values) {
    TextValue status = (TextValue)text.loadValue(values);
    // A missing text value becomes TextValue.EMPTY, after an assertion that fails when assertions
    // are on.
    if(status == null) {
      assert false : values + " " + text.getKey2();
      status = TextValue.EMPTY;
    }
    return status;
  }

  public TextValue getStatusOf(Artifact comment) {
    return getStatus(comment.getHistory().getCurrent());
  }

  public ColumnValue getAuthorView(ArtifactValue values, RenderContext cache) {
    try {
      Artifact user = (Artifact)author.loadValue(values);
      return user != null ? userHandler.toColumnValue(user, cache) : null;
    } catch(ResolveException e) {
      Log.warn(e);
      return null;
    }
  }

  public ColumnValue getGroupView(ArtifactValue values, RenderContext cache) {
    Artifact group = (Artifact)this.group.loadValue(values);
    try {
      return group != null ? groupHandler.getGroupByKey(group, cache) : null;
    } catch(ResolveException e) {
      Log.warn(e);
      return null;
    }
  }

  public String getParentSummary(Artifact comment) {
    Artifact user = (Artifact)author.loadValue(comment.getHistory().getCurrent());
    // A comment without an author yields an empty string.
    if(user == null)
      return "";
    ArtifactValue localUser = user.getHistory().getCurrent();
    String title = (String)userHandler.getValue(ColumnKeys.displayStringColumn, localUser);
    assert title != null : comment;
    return title;
  }

  public Date getCreated(ArtifactValue values) {
    return (Date)created.loadValue(values);
  }

  public int getId(ArtifactValue values) {
    Integer id = (Integer)this.id.loadValue(values);
    // A missing id reads as -1, which matchesInt treats like any other negative id.
    return Util.NN(id, -1);
  }

  public Date getUpdated(ArtifactValue values) {
    return (Date)updated.loadValue(values);
  }

  public ColumnValue getUpdateAuthorView(ArtifactValue values, RenderContext cache) {
    try {
      Artifact author = (Artifact)updateAuthor.loadValue(values);
      return author != null ? userHandler.toColumnValue(author, cache) : null;
    } catch(ResolveException e) {
      Log.warn(e);
      return null;
    }
  }

  public String getCreatedText(Artifact comment) {
    Date created = (Date)this.created.loadValue(comment);
    // No created date gives an empty string instead of a formatted date.
    return created != null ? DateFormats.format(created) : "";
  }

  public int getIndex(ArtifactValue values) {
    Integer localIndex = (Integer)index.loadValue(values);
    // A missing index reads as Integer.MAX_VALUE, so matchesFilter accepts it only for an incoming
    // index of that same value.
    return localIndex != null ? localIndex.intValue() : 0x7fffffff;
  }

  int getCommentIndex(Artifact comment) {
    return getIndex(comment.getHistory().getCurrent());
  }

  public Artifact getLastServer(ArtifactValue values) {
    return (Artifact)lastServer.loadValue(values);
  }

  public Artifact getConflictBase(ArtifactValue values) {
    return merger.getLocalComment(values);
  }

  public Artifact getConflictRemote(ArtifactValue values) {
    return merger.getRemoteComment(values);
  }

  public void bindTo(LinkField comments, MergeChanges owner) {
    merger.mergeComments(comments, owner);
  }

  /**
   * Adds the attribute under which the issue keeps the field's items.
   */
  public void collect(LinkField field, AttributeCollector target) {
    target.addReferences(field.getFieldStorage().getKey2());
  }

  /**
   * The issue table's column of an issue's comments: their list, kept under the field's key.
   */
  public ColumnBuilder createColumn(LinkField comments) {
    ColumnBuilder column = ColumnBuilder.create().setId("comments").setName("Comments");
    column.setListValue(comments.getFieldConfig(), comments.getFieldConfig());
    return column;
  }
}
