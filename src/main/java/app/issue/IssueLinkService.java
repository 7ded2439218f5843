/*
 * Keeps an in-memory index of issues and their links for one connection and answers link queries
 * from it. start hands refreshLinks to a background executor; refreshLinks waits until the
 * connection is READY, opens a lifecycle cycle, and attaches the issue cache and linkIndex for
 * that cycle, which stop ends. getLinksFor turns one issue's link rows into ItemDescriptors,
 * filling in details of the issue at the other end when it is in the index. getIssueLinks queries
 * the stored link artifacts that touch an issue and returns them as a FieldSchema of parallel
 * arrays.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;

public class IssueLinkService implements Startable {
  public static final Logger LOG = Logger.create(IssueLinkService.class);

  private final WorkspaceService projectContext;

  private final ArtifactCache index = new ArtifactCache(IssueColumns.ISSUE_COLUMNS);
  private Lifecycle lifecycle = new Lifecycle();
  final ItemIndex linkIndex;
  private final JiraConnector context;

  /**
   * TARGET_INDEX_KEY and SOURCE_INDEX_KEY hold the index rows of a link's two ends, and
   * OPPOSITE_KEY holds a String key used when the other end has no row in the index.
   */
  static final TypedKey TARGET_INDEX_KEY = TypedKey.create("targetIndex");
  static final TypedKey SOURCE_INDEX_KEY = TypedKey.create("sourceIndex");
  static final TypedKey TYPE_INDEX_KEY = TypedKey.create("typeIndex");
  static final TypedKey OPPOSITE_KEY = TypedKey.create("oppositeKey");

  static final KeyList ALL_KEYS =
    KeyList.of(new TypedKey[] {IssueColumns.ARTIFACT, TARGET_INDEX_KEY, SOURCE_INDEX_KEY, TYPE_INDEX_KEY, OPPOSITE_KEY});

  public IssueLinkService(JiraConnector context, WorkspaceService projectContext, ComponentContainer kit, Factory factory) {
    this.context = context;
    this.projectContext = projectContext;
    ChangeCallback connAccess = (ChangeCallback) kit.getComponent(ChangeCallback.class, true);
    linkIndex = new ItemIndex(index, context, connAccess, factory);
    // The listener stays registered for the whole life of the service, unlike what refreshLinks
    // attaches per cycle.
    index.addListener(Lifespan.FOREVER, new ListenerAdapter(this));
  }

  public void start() {
    BackgroundExecutor.forOwner(this).execute(new RefreshTask(this));
  }

  final void refreshLinks() {
    // A disabled connection gets no waiting and no attaching.
    if (!context.isEnabled()) return;
    try {
      // Blocks the background thread until the startup state equals READY; an interrupt while
      // waiting becomes a RuntimeInterruptedException.
      context.getStartupState().waitFor(Conditions.isEqual(ConnectionState.READY));
      // Each call opens a fresh cycle, and the index listening and linkIndex are attached with its
      // lifespan, so stop ends both.
      lifecycle.cycleStart();
      Lifespan lifespan = lifecycle.lifespan();
      IssueFieldContext bundle = context.getBundle();
      Artifact key = bundle.fieldBindings.project;
      index.listenFor(lifespan, projectContext, key);
      IssueColumns.bindKeys(bundle);
      linkIndex.attach(lifespan);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    } catch (ConnectionDisabledException e) {
      Log.warn(this + ": " + context + " is disabled");
    }
  }

  public List getLinksFor(Artifact issue) {
    IssueRecord resolved = index.getValues(issue);
    // An issue that is not in the index has no links.
    if (resolved == null) return Collections15.emptyList();
    int issueNumber = index.indexOf(issue.getFieldValue());
    IssueSource connection = (IssueSource) resolved.getValue(IssueColumns.CONNECTION);
    Collection linksFrom = linkIndex.getRowItems(issueNumber);
    if (linksFrom.isEmpty()) return Collections15.emptyList();
    List list = Collections15.arrayList(linksFrom.size());

    for (Iterator iterator = linksFrom.iterator(); iterator.hasNext();) {
      IssueRecord link = (IssueRecord) iterator.next();
      // Links that buildLink cannot complete come back as null and are left out of the result.
      ItemDescriptor description = buildLink(link, issueNumber, connection, issue);
      if (description != null)
        list.add(description);
    }
    return list;
  }

  public ItemDescriptor getFirstLinkFor(Artifact artifact) {
    return firstValid(getLinksFor(artifact));
  }

  /**
   * Returns the first link whose isPrivate is true, or null when the list is null or no link
   * qualifies.
   */
  public static ItemDescriptor firstValid(List links) {
    if(links == null)
      return null;
    for (Iterator iterator = links.iterator(); iterator.hasNext();) {
      ItemDescriptor link = (ItemDescriptor) iterator.next();
      if(link.isPrivate()) {
        return link;
      }
    }
    return null;
  }

  private ItemDescriptor buildLink(IssueRecord link, int linkIndex, IssueSource connection, Artifact issue) {
    FieldValue id = (FieldValue) link.getValue(IssueColumns.ARTIFACT);
    IssueRecord row = this.linkIndex.getRowItemFor(link);
    // backLink is true when the issue's row is the link's source row.
    boolean backLink = linkIndex == ((Integer) link.getValue(SOURCE_INDEX_KEY)).intValue();
    String name = this.linkIndex.getLinkLabel(link, linkIndex, row, backLink);
    int pivot = this.linkIndex.getOrderOf(row);
    int oppositeIndex = getOppositeId(link, linkIndex);
    // A negative index means the other end has no row here, so the descriptor carries only the
    // stored opposite key, the issue's connection and -1L as the issue id. Without a connection or
    // a key, no descriptor is built.
    if (oppositeIndex < 0) {
      if (connection == null) return null;
      String key = (String) link.getValue(OPPOSITE_KEY);
      if (key == null) return null;
      return new ItemDescriptor(connection, issue, key, name, null ,null, null, null,
        null, -1L, id, pivot, backLink, null, null);
    }
    IssueRecord remote = index.fetchValues(oppositeIndex);
    if (remote == null) return null; // issue not loaded
    // The viewed issue's connection is used first, and the remote issue's connection only when
    // that is null.
    if (connection == null) connection = (IssueSource) remote.getValue(IssueColumns.CONNECTION);
    if (connection == null) {
      Log.warn("no connection for links on " + issue);
      return null;
    }
    String key = (String) remote.getValue(IssueColumns.ISSUE_KEY);
    // A missing key becomes "", so the descriptor always gets a key string.
    if(key == null)
      key = "";
    return new ItemDescriptor(connection, issue, key, name, new IssueType((String) remote.getValue(IssueColumns.ISSUE_SUMMARY), null),
      (FieldValue2) remote.getValue(IssueColumns.STATUS), (FieldValue2) remote.getValue(IssueColumns.PRIORITY),
      (FieldValue2) remote.getValue(IssueColumns.RESOLUTION), (FieldValue2) remote.getValue(IssueColumns.PROJECT),
      IssueColumns.getIssueId(remote), id, pivot, backLink,
      (FieldValue2) remote.getValue(IssueColumns.ISSUE_TYPE), (FieldValue2) remote.getValue(IssueColumns.ASSIGNEE));
  }

  public Collection getLinkedIds(FieldValue issueId) {
    int row = index.indexOf(issueId);
    // An issue with no index row has no linked ids.
    if (row < 0) return Collections15.emptyList();
    return linkIndex.getRowItems(row);
  }

  public FieldSchema getIssueLinks(Factory factory, ArtifactValue issue) {
    return queryIssueLinks(factory, issue);
  }

  private FieldSchema queryIssueLinks(Factory factory, ArtifactValue issue) {
    // A new issue has no stored version yet, so no stored link names it.
    if (issue == null) return FieldSchema.EMPTY;
    CommandFactory cmd = factory.getCommandFactory();
    IssueFieldContext bundle = context.getBundle();
    LinkManager linkManager = bundle.linkManager;
    LinkedFieldDescriptor linkDescriptor = bundle.fieldBindings.descriptionField;

    // Only link artifacts whose SOURCE is the link manager's root are considered.
    Constraint linkType = cmd.equalTo(IssueAttributes.SOURCE, linkManager.getRoot(), true);

    Constraint fwOrPrivate = cmd.equalTo(linkManager.sourceMap.getKey2(), issue, false);
    Constraint bkOrPrivate = cmd.equalTo(linkManager.targetMap.getKey2(), issue, false);
    // A link qualifies when the issue is either of its ends, or when its name equals the issue's
    // value in the description field.
    Constraint issueBond = cmd.or(fwOrPrivate, bkOrPrivate);
    Constraint linkName = cmd.equalTo(linkManager.nameMap.getKey2(), linkDescriptor.get(issue), false);
    List results = factory.getQuery().filter(linkType).filter(cmd.or(issueBond, linkName)).toList();
    return toFieldSchema(linkManager, results);
  }

  private FieldSchema toFieldSchema(LinkManager linkManager, List results) {
    if (results.isEmpty()) return FieldSchema.EMPTY;
    // All five arrays share one index per result, so ids[i], names[i], sources[i], targets[i] and
    // linkTypes[i] describe the same link artifact.
    FieldValue[] ids = new FieldValue[results.size()];
    String[] names = new String[results.size()];
    FieldValue[] sources = new FieldValue[results.size()];
    FieldValue[] targets = new FieldValue[results.size()];
    FieldValue[] linkTypes = new FieldValue[results.size()];
    for (int i = 0; i < results.size(); i++) {
      ArtifactValue result = (ArtifactValue) results.get(i);
      ids[i] = result.getFieldValue();
      sources[i] = toIssueId((Artifact) linkManager.sourceMap.getValue(result));
      targets[i] = toIssueId((Artifact) linkManager.targetMap.getValue(result));
      linkTypes[i] = toIssueId((Artifact) linkManager.linkTypeMap.getValue(result));
      assert linkTypes[i] != null;
      names[i] = (String) linkManager.nameMap.getValue(result);
    }
    return new FieldSchema(ids, names, sources, targets, linkTypes,
      linkManager.describer.textAccessor.getKey2().getFieldValue());
  }

  public FieldValue toIssueId(Artifact link) {
    return link != null ? link.getFieldValue() : null;
  }

  private int getOppositeId(IssueRecord record, int baseIndex) {
    // Returns the row of the end that is not baseIndex. Example: target 5 and source 9 give 9 for
    // baseIndex 5 and 5 for baseIndex 9. The assert expects baseIndex to match one of the two
    // ends.
    int backLink = (Integer) record.getValue(TARGET_INDEX_KEY);
    int forwLink = (Integer) record.getValue(SOURCE_INDEX_KEY);
    assert backLink == baseIndex || forwLink == baseIndex : baseIndex + " " + forwLink + " " + backLink;
    return backLink == baseIndex ? forwLink : backLink;
  }

  public void stop() {
    // Ends the cycle opened by the last refreshLinks, together with everything attached through
    // its lifespan.
    lifecycle.cycleEnd();
  }

  public IssueLinkService reloadIndex() {
    bindIndex(new Wcn(projectContext.getFactory().getVersion()));
    return this;
  }

  private void bindIndex(Wcn listener) {
    linkIndex.removeListener(listener);
  }

  public List findLinks(String anyCaseKey) {
    return linkIndex.findByKey(anyCaseKey);
  }

  public String getSummary() {
    IssueRecord root = linkIndex.getRootRow();
    // With no root row the summary is "".
    return root != null ? (String) root.getValue(IssueColumns.LINKS_FORWARD) : "";
  }
}
