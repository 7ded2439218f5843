/*
 * Keeps an issue's links in three array-valued bindings (links, parent links and subtask links)
 * and moves them between loaded server data, the local store and upload requests. `apply` resolves
 * the link, subtask and parent descriptors of a freshly loaded issue into link values stored in
 * the links binding. `writeTo` goes the other way, turning edited arrays into request parameters
 * and refusing a new parent that is itself a sub-task. The other mutators read a binding into a
 * set or list, drop closed items, change it and write it back through `storeLinks`. `storeLinks`
 * keeps each array sorted by `Artifact.ORDER` and unsets the binding when it is empty.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class IssueLinkField implements LinkField {

  private final FieldBinding linkField;
  private final FieldBinding parentField;
  private final FieldBinding subtaskField;
  private final String linkName;
  /**
   * Given to `IssueStore.getOrCreate` in `findLinkedIssue`; it is built around this instance.
   */
  private final IssueValueProvider issueComparator;
  final LinkManager issueModel;

  public IssueLinkField(LinkManager issueModel2, FieldBinding linkField2, String linkRelation2,
    FieldBinding storeParent2, FieldBinding storeLinkField2)
  {
    issueModel = issueModel2;
    linkField = linkField2;
    parentField = storeParent2;
    subtaskField = storeLinkField2;
    linkName = linkRelation2;
    issueComparator = new LinkTypeHandler(this);
  }

  @Override
  public void apply(ArtifactSink sink, IssueBuilder builder, IssueProvider provider) {
    // Nothing is rebuilt unless the loaded issue carried a links list or a subtasks list; a parent
    // alone does not trigger this path.
    if(builder.getValue(IssueField.LIST_LINKS) == null && builder.getValue(IssueField.LIST_SUBTASKS) == null)
      return;
    IssueLinkService linksService = (IssueLinkService) provider.fetchValue(IssueLinkService.LOG);
    // The service returned by `reloadIndex` replaces the fetched one and is the one queried below.
    linksService = linksService.reloadIndex();
    FieldSchema existingLinks = linksService.getIssueLinks((Factory) provider.fetchValue(Factory.ROLE), sink.getBase());
    // An existing link is disabled when either end is missing (`isLinkedTo` returns true for null)
    // or already lists it among its subtasks.
    for (int i = 0; i < existingLinks.size(); i++) {
      Artifact link = existingLinks.getValue(i);
      if(isLinkedTo(link, existingLinks.getLeft(i)) || isLinkedTo(link, existingLinks.getRight(i)))
        existingLinks.disable(i);
    }
    // Order matters here: `addLinkValues` must run first so that each link it resolves is disabled
    // in this index before `findAll` receives the index's values.
    ItemAdapter linkIndex = new ItemAdapter(this, existingLinks);
    addLinkValues(builder, sink, provider, linkIndex);
    provider.findAll(existingLinks.listValues(), linkIndex);
    // If the refreshed index still has links for this issue's key, a `ReassignFieldsTask` is
    // scheduled on the cache's update task with 5 as the first argument; an empty result schedules
    // nothing.
    List skipLoadLinks = linksService.reloadIndex().findLinks(((String) builder.getValue(IssueField.KEY)));
    if(!skipLoadLinks.isEmpty()) {
      FieldUtils.schedule(5,
        new ReassignFieldsTask(this, provider, skipLoadLinks, sink), provider.getCache().updateTask);
    }
  }

  /**
   * Fills one array with the resolved links first, then the subtasks, then the optional parent,
   * and sorts it afterwards. For example, 2 links, 1 subtask and a parent fill slots 0–1, 2 and 3
   * of a 4-slot array.
   */
  private void addLinkValues(IssueBuilder builder, ArtifactSink sink, IssueProvider provider, ItemAdapter adapter)
  {
    List linksIds = getLinkList(builder, IssueField.LIST_LINKS);
    List subtasksIds = getLinkList(builder, IssueField.LIST_SUBTASKS);
    String parentStr = (String) builder.getValue(IssueField.PARENT);
    Integer parentId = (Integer) builder.getValue(IssueField.PARENT_ID);
    // `PARENT` and `PARENT_ID` must come together: both set or both null.
    assert (parentId == null) == (parentStr == null) : parentId + " " + parentStr;
    boolean expectParent = parentStr != null;
    // With no links, no subtasks and no parent, the binding is unset rather than given an empty
    // array.
    if(linksIds.isEmpty() && subtasksIds.isEmpty() && !expectParent) {
      linkField.unset(sink);
    } else {
      FieldValue[] triples = new FieldValue[linksIds.size() + subtasksIds.size() + (expectParent ? 1 : 0)];
      for (int i = 0; i < linksIds.size(); i++) {
        LinkDescriptor text = (LinkDescriptor) linksIds.get(i);
        EndpointTriple resolve = EndpointTriple.fromLink(issueModel, text, provider, sink);
        FieldValue link = provider.findIssue(resolve, adapter, resolve);
        triples[i] = link;
        // Marks this value as taken in the index that `apply` later hands to `provider.findAll`.
        adapter.index.disableOf(link);
      }
      for (int i = 0; i < subtasksIds.size(); i++) {
        NamedCount text = (NamedCount) subtasksIds.get(i);
        EndpointTriple resolve = EndpointTriple.fromSubtask(issueModel, text, provider, sink);
        FieldValue link = provider.findIssue(resolve, adapter, resolve);
        triples[i + linksIds.size()] = link;
        adapter.index.disableOf(link);
      }
      if(expectParent) {
        EndpointTriple resolve = EndpointTriple.fromParent(issueModel, parentStr, parentId.intValue(), provider, sink);
        FieldValue link = provider.findIssue(resolve, adapter, resolve);
        triples[subtasksIds.size() + linksIds.size()] = link;
        adapter.index.disableOf(link);
      }
      // Sorting with `Artifact.ORDER` gives this array the same order that `storeLinks` uses for
      // the other bindings.
      Arrays.sort(triples, Artifact.ORDER);
      linkField.setValue(sink, triples);
    }
  }

  /**
   * A missing list reads as empty, so the sizing and loops in `addLinkValues` need no null checks.
   */
  private List getLinkList(IssueBuilder builder, IssueField list) {
    List linksIds = (List) builder.getValue(list);
    if(linksIds == null)
      linksIds = Collections15.emptyList();
    return linksIds;
  }

  @Override
  public String getKey() {
    return "Links";
  }

  @Override
  public FieldBinding getFieldStorage() {
    return linkField;
  }

  @Override
  public Collection getRequiredFieldKeys() {
    return Collections.singleton(IssueField.LIST_LINKS);
  }

  @Override
  public FieldType getFieldConfig() {
    return linkField.getFieldConfig();
  }

  @Override
  public String getLinkName() {
    return linkName;
  }

  /**
   * Matches as soon as the map holds the parent binding's key at all, or when its subtask array
   * has at least one item that is not closed.
   */
  @Override
  public boolean matches(FieldValue value, Map field2Descriptor) {
    if(field2Descriptor.containsKey(parentField.getKey2()))
      return true;
    Artifact[] subtasks = (Artifact[]) subtaskField.getFromMap(field2Descriptor);
    if(subtasks != null) {
      for (int i = 0; i < subtasks.length; i++) {
        Artifact subtask = subtasks[i];
        if(!subtask.getHistory().getCurrent().isClosed()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Deletes the local copy of each open subtask link, then unsets both the subtask and parent
   * bindings; closed ones are not deleted, but they drop out with the binding.
   */
  @Override
  public void applyTo(SyncState editCommentAction, ArtifactSink sink, IssueSession session) {
    Artifact[] subtasks = (Artifact[]) subtaskField.loadValue(((Artifact) sink));
    if(subtasks != null) {
      for (int i = 0; i < subtasks.length; i++) {
        Artifact subtask = subtasks[i];
        if(!subtask.getHistory().getCurrent().isClosed()) {
          session.getSink(subtask, Flags.LOCAL).delete();
        }
      }
    }
    subtaskField.unset(sink);
    parentField.unset(sink);
  }

  @Override
  public void writeTo(IssueRequestParams params, Map values, ArtifactValue startValue) {
    Artifact[] subtasks = (Artifact[]) subtaskField.getFromMap(values);
    Artifact[] parentLinks = (Artifact[]) parentField.getFromMap(values);
    // First pass: the current parent is taken from any parent link of subtask kind whose other end
    // resolves. More than one such parent is logged, and the last one wins.
    String existingParentName = null;
    ValueBinding describer = issueModel.describer;
    if(parentLinks != null) {
      for (int i = 0; i < parentLinks.length; i++) {
        Artifact parentLink = parentLinks[i];
        if(issueModel.isSubtaskOf(parentLink)) {
          Artifact parent = issueModel.findLinked(startValue, parentLink);
          if(parent != null) {
            String name = describer.readName(parent);
            if(existingParentName != null)
              Log.error("Several parents detected: " + existingParentName + " " + name + " child: "
                + describer.readName(startValue));
            existingParentName = name;
          }
        }
      }
    }
    // Second pass over open subtask links: a link of subtask kind names the new parent, and any
    // other link becomes a name/type pair on the request.
    String uploadParentName = null;
    Integer itemId = null;
    if(subtasks != null) {
      for (int i = 0; i < subtasks.length; i++) {
        Artifact subtask = subtasks[i];
        if(subtask.getHistory().getCurrent().isClosed())
          continue;
        // An open subtask link reaching this point is expected to be stored already, not new.
        assert !subtask.getHistory().getState(true).isNew();
        Artifact oldLink = issueModel.pickLink(subtask, startValue);
        if(issueModel.isSubtaskOf(subtask)) {
          Artifact parent = issueModel.findLinked(startValue, subtask);
          if(parent != null) {
            IssueFieldContext issueScheme = issueModel.getContext();
            ReferenceField fieldGate = issueScheme.fieldBindings.typeField;
            FieldBinding typeIntegrityKeys = fieldGate.getBinding();
            Artifact type = (Artifact) typeIntegrityKeys.getValue(parent);
            String issueName = describer.readName(parent);
            // A second, different parent is only logged; the later one replaces the earlier below.
            if(uploadParentName != null && !Util.equals(uploadParentName, issueName))
              Log.error("Two parents detected " + uploadParentName + " " + issueName);
            // An unknown parent type, or a parent that is a sub-task itself, aborts the whole
            // upload with an `UploadException`.
            if(type == null) {
              String message = "Cannot add sub-task. The type of issue " + issueName + " is unknown.";
              throw new UploadException(message, message, message, UploadError.MISSING_DATA);
            } else {
              Boolean isSubtask = (Boolean) issueScheme.issueTypeEditor.statusField.getValue(type);
              // A null status flag counts as "not a sub-task".
              if(isSubtask == null || !isSubtask) {
                uploadParentName = issueName;
                itemId = describer.readId(parent);
              } else {
                String message = "Cannot add sub-task. Issue " + issueName + " is a sub-task itself.";
                throw new UploadException(message, message, message, UploadError.INVALID_DATA);
              }
            }
          }
        } else {
          String linkType = issueModel.describeLink(subtask, startValue);
          // The pair's name comes from the picked existing link when there is one, and otherwise
          // from the link model.
          String linkName = oldLink != null ? describer.readName(oldLink) : issueModel.getLinkName(subtask);
          assert linkName != null : oldLink;
          params.addPair(linkName, linkType);
        }
      }
    }
    // If the issue already had a parent, `MOVE_TO_PARENT` is always sent, as "" when no new parent
    // was found; for example, an existing parent A and no new one sends "". Without an existing
    // parent, a non-blank new one sets `MOVE_TO_PARENT`, and `PARENT` and `PARENT_ID` are set
    // either way.
    if(existingParentName != null) {
      if(uploadParentName == null)
        uploadParentName = "";
      params.setValue(IssueField.MOVE_TO_PARENT, (Object) uploadParentName);
    } else if(uploadParentName != null) {
      if(uploadParentName.trim().length() > 0) {
        params.setValue(IssueField.MOVE_TO_PARENT, (Object) uploadParentName);
      }
      params.setValue(IssueField.PARENT, (Object) uploadParentName);
      params.setValue(IssueField.PARENT_ID, itemId);
    }
    // Parent links not of subtask kind are sent as triples: the picked link's id, the link's
    // index, and whether it is a link of the start value.
    if(parentLinks != null) {
      for (int i = 0; i < parentLinks.length; i++) {
        Artifact parentLink = parentLinks[i];
        if(issueModel.isSubtaskOf(parentLink))
          continue;
        params.addTriple(describer
          .readId(issueModel.pickLink(parentLink, startValue)).intValue(),
          issueModel.indexOf(parentLink), issueModel.isLinkOf(parentLink, startValue));
      }
    }
  }

  /**
   * Never returns null; a missing array becomes `Artifact.EMPTY_ARRAY`.
   */
  private Artifact[] getLinkedIssues(Artifact storage, FieldBinding field) {
    Artifact[] values = (Artifact[]) field.loadValue(storage);
    if(values == null)
      values = Artifact.EMPTY_ARRAY;
    return values;
  }

  public Artifact findLinkedIssue(IssueStore ic, EndpointTriple forLink) {
    // The link item of these ends and type, made locally when the store has none yet.
    FieldValue pair = ic.getOrCreate(forLink, issueComparator, forLink);
    return pair;
  }

  /**
   * Adds each found link item to the subtask binding unless it is already in the links binding or
   * the subtask set. Results that resolve to null are skipped, and closed subtasks are dropped
   * before saving.
   */
  public void setLinksFromResults(ArtifactSink sink, List results, LinkDirection direction, IssueStore ic) {
    Set linkedIssues = Collections15.hashSet(getLinkedIssues(sink, linkField));
    Set subtasks = Collections15.hashSet(getLinkedIssues(sink, subtaskField));
    removeClosedIssues(subtasks);
    assert FieldUtils.isConsistent(toSortedArray(subtasks));
    for (Iterator it = results.iterator(); it.hasNext();) {
      FieldValue id = (FieldValue) it.next();
      EndpointTriple resolve = EndpointTriple.fromResult(sink, id, direction);
      Artifact link = findLinkedIssue(ic, resolve);
      assert link == null || !link.getHistory().getCurrent().isClosed();
      if(link != null) {
        if(!FieldUtils.containsItem(linkedIssues, link) && !FieldUtils.containsItem(subtasks, link))
          subtasks.add(link);
      }
    }
    storeLinks(sink, subtaskField, subtasks);
  }

  public void setParentTask(FieldSet fields, Artifact parent) {
    ArtifactSink sink = fields.getSink();
    Set set = Collections15.hashSet(getLinkedIssues(sink, subtaskField));
    removeClosedIssues(set);
    assert FieldUtils.isConsistent(toSortedArray(set));
    Factory factory = (Factory) fields.fetchValue(Factory.ROLE);
    ArtifactSink[] child = new ArtifactSink[1];
    // the task stores the created link item into child[0]
    FieldUtils.execute(5,
      new CreateFieldTask(this, factory, child, parent, sink));
    // If the task left `child[0]` null, `Failure` is thrown before the subtask binding is touched.
    if(child[0] == null)
      throw new Failure("Failed set parent task");
    set.add(child[0]);
    storeLinks(sink, subtaskField, set);
  }

  /**
   * Removes through the iterator, so the collection's iterator must support remove.
   */
  private void removeClosedIssues(Collection collection) {
    for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
      Artifact artifact = (Artifact) iterator.next();
      if(artifact.getHistory().getCurrent().isClosed())
        iterator.remove();
    }
  }

  /**
   * Creates one new local link item per id. `selectReversed` gives the left end, `selectDirected`
   * the right end, and the direction's endpoint is the link type. Existing open subtask links are
   * kept alongside the new ones.
   */
  public void addLinkedIssues(ArtifactSink sink, Set ids, LinkDirection direction, IssueSession session) {
    Set linkedIssues = Collections15.hashSet(getLinkedIssues(sink, subtaskField));
    removeClosedIssues(linkedIssues);
    for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
      String id = (String) iterator.next();
      linkedIssues.add(createLinkedIssue(session, id, (Artifact) direction.selectReversed(sink,
        null), (Artifact) direction.selectDirected(sink, null), direction.getEndpoint()));
    }
    storeLinks(sink, subtaskField, linkedIssues);
  }

  /**
   * At least one end must be given. The connection value is copied from the left end when present
   * and from the right end otherwise, and the name is set only for a non-null id.
   */
  final ArtifactSink createLinkedIssue(IssueSession session, String id,
    Artifact leftIssue, Artifact rightIssue, Artifact linkType)
  {
    assert leftIssue != null || rightIssue != null;
    ArtifactSink linkedIssue = session.createSink();
    FieldValue type = (FieldValue) FieldBinding.toIssue(leftIssue != null ? leftIssue : rightIssue).get(
      IssueAttributes.CONNECTION);
    linkedIssue.set(IssueAttributes.CONNECTION, type);
    linkedIssue.set(IssueAttributes.SOURCE, issueModel.getRoot());
    issueModel.sourceMap.bind(linkedIssue, leftIssue);
    issueModel.targetMap.bind(linkedIssue, rightIssue);
    issueModel.linkTypeMap.setValue(linkedIssue, linkType);
    if (id != null) issueModel.nameMap.setValue(linkedIssue, id);
    return linkedIssue;
  }

  // not referenced in this class
  private ArtifactValue getBaseValue(Artifact artifact) {
    if(artifact instanceof ArtifactSink)
      return ((ArtifactSink) artifact).getBase();
    return artifact.getHistory().getCurrent();
  }

  /**
   * Each requested item that is not already a parent link leaves the subtask list. If it was in
   * the links list it moves to the parent list; otherwise it is deleted locally when
   * `isConflicting` holds. For example, an item found in links becomes a parent link, while one
   * found in neither and with a missing end is deleted.
   */
  public void updateLinks(IssueSession session, ArtifactSink sink, Collection requestedLinkIssues) {
    List cachedLinks = Collections15.arrayList(getLinkedIssues(sink, linkField));
    List cachedParent = Collections15.arrayList(getLinkedIssues(sink, parentField));
    List cachedChildren = Collections15.arrayList(getLinkedIssues(sink, subtaskField));
    removeClosedIssues(cachedChildren);
    for (Iterator it = requestedLinkIssues.iterator(); it.hasNext();) {
      Artifact linkIssue = (Artifact) it.next();
      if(FieldUtils.containsItem(cachedParent, linkIssue))
        continue;
      cachedChildren.remove(linkIssue);
      if(cachedLinks.remove(linkIssue)) {
        cachedParent.add(linkIssue);
      } else {
        if(isConflicting(linkIssue)) {
          session.getSink(linkIssue, Flags.LOCAL).delete();
        }
      }
    }
    storeLinks(sink, linkField, cachedLinks);
    storeLinks(sink, subtaskField, cachedChildren);
    storeLinks(sink, parentField, cachedParent);
  }

  private boolean isConflicting(Artifact linkIssue) {
    return isLinkedTo(linkIssue, issueModel.getSourceIssue(linkIssue))
      || isLinkedTo(linkIssue, issueModel.getTargetIssue(linkIssue));
  }

  /**
   * A null end counts as linked (true) and an end without stored history as not linked (false).
   * Otherwise the result is true only when that end's subtask array contains this link item.
   */
  private boolean isLinkedTo(Artifact linkIssue, Artifact parent) {
    if(parent == null)
      return true;
    if(!parent.getHistory().exists())
      return false;
    Artifact[] children = (Artifact[]) subtaskField.loadValue(parent);
    return children != null && Arrays.asList(children).contains(linkIssue);
  }

  /**
   * Writes three sorted arrays into the filter: the source's links; the target's parents, kept
   * only when they are also among those links; and the target's open subtasks that are not among
   * the links. An empty set is written as null.
   */
  public void filterLinks(FilterParams filter) {
    Set links = Collections15.hashSet(getLinkedIssues(filter.getSource(), linkField));
    Set parents = Collections15.hashSet(getLinkedIssues(filter.getTarget(), parentField));
    for (Iterator iterator = parents.iterator(); iterator.hasNext();)
    {
      Artifact parent = (Artifact) iterator.next();
      if(!links.contains(parent))
        iterator.remove();
    }
    filter.put(parentField.getKey2(), toSortedArray(parents));
    filter.put(linkField.getKey2(), toSortedArray(links));
    Set subtasks = Collections15.hashSet(getLinkedIssues(filter.getTarget(), subtaskField));
    for (Iterator iterator = subtasks.iterator(); iterator.hasNext();)
    {
      Artifact subtask = (Artifact) iterator.next();
      if(subtask.getHistory().getCurrent().isClosed() || FieldUtils.containsItem(links, subtask))
        iterator.remove();
    }
    filter.put(subtaskField.getKey2(), toSortedArray(subtasks));
  }

  /**
   * A null or empty collection unsets the binding instead of storing an empty array.
   */
  private void storeLinks(ArtifactSink sink, FieldBinding field, Collection linkedIssues) {
    Artifact[] sorted = toSortedArray(linkedIssues);
    assert FieldUtils.isConsistent(sorted);
    if(sorted == null)
      field.unset(sink);
    else
      field.setValue(sink, sorted);
  }

  /**
   * Returns null, not an empty array, for a null or empty collection; `storeLinks` relies on this
   * to unset.
   */
  private Artifact[] toSortedArray(Collection linkedIssues) {
    Artifact[] sorted =
      linkedIssues == null || linkedIssues.isEmpty() ? null : (Artifact[]) linkedIssues
        .toArray(new Artifact[linkedIssues.size()]);
    if(sorted != null)
      Arrays.sort(sorted, Artifact.ORDER);
    return sorted;
  }

  /**
   * Returns false for null, for an item the field set rejects, for one without stored history, or
   * for one with no parent array. Otherwise it is true when any parent is the same item as `link`.
   */
  public boolean isLinkedFrom(Artifact artifact, Artifact link) {
    if(artifact == null)
      return false;
    try {
      issueModel.getFieldSet().verify(artifact.getFieldValue());
    } catch(InvalidItemException e) {
      return false;
    }
    if(!artifact.getHistory().exists())
      return false;
    Artifact[] parents = (Artifact[]) parentField.loadValue(artifact);
    if(parents == null)
      return false;
    for (int i = 0; i < parents.length; i++) {
      Artifact parent = parents[i];
      if(FieldUtils.sameItem(parent, link))
        return true;
    }
    return false;
  }

  /**
   * The issues that the issue is linked with, as getAllLinkedIssues gives them.
   */
  public Artifact[] find(Artifact artifact) {
    Collection linked = getAllLinkedIssues(artifact);
    return (Artifact[]) linked.toArray(new Artifact[linked.size()]);
  }

  /**
   * Returns the union of the subtask, parent and link arrays. As a set it lists an item found in
   * several bindings once and keeps no order; an item without history gives an empty collection.
   */
  public Collection getAllLinkedIssues(Artifact artifact) {
    if(!artifact.getHistory().exists())
      return Collections15.emptyCollection();
    Set result = Collections15.hashSet();
    Artifact[] children = (Artifact[]) subtaskField.loadValue(artifact);
    addAll(result, children);
    Artifact[] parents = (Artifact[]) parentField.loadValue(artifact);
    addAll(result, parents);
    Artifact[] links = (Artifact[]) linkField.loadValue(artifact);
    addAll(result, links);
    return result;
  }

  private void addAll(Set result, Artifact[] children) {
    if(children == null)
      return;
    result.addAll(Arrays.asList(children));
  }

  /**
   * Reads only the subtask binding and passes its result through unchanged, so it can be null when
   * that binding is unset.
   */
  public Artifact[] getLinksOf(Artifact friendIssue) {
    return (Artifact[]) subtaskField.loadValue(friendIssue);
  }

  /**
   * Adds the subtask and parent binding keys, but not the links key.
   */
  public void prepareLinksNames(List list) {
    list.add(subtaskField.getKey2());
    list.add(parentField.getKey2());
  }

}
