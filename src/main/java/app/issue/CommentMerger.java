/*
 * Merges an issue's comment list when both the local and server copies changed, and records the
 * comments that could not be reconciled. mergeComments moves negative-index server comments
 * straight into the result, pairs identical or previously synced comments, then pairs edited
 * comments by id. Mismatches go to reportConflicts as a flat list of (local, remote) pairs, with
 * null standing for a missing local counterpart. applyResolutions and renumberComments act on
 * those pairs, while commitResolved, storeMerged and describeConflicts work on Revision lists
 * filtered by date order.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

class CommentMerger extends CopyOperation {
  private final FieldBinding localIds;
  final FieldBinding remoteIds;

  private final AbstractFilter commentMatcher = new OwnerAwareFilter(this);

  private final Comparator commentOrder = new CommentOrderComparator(this);
  final CommentAttributes owner;

  public CommentMerger(CommentAttributes linkField, FieldBinding localIds, FieldBinding remoteIds) {
    owner = linkField;
    this.localIds = localIds;
    this.remoteIds = remoteIds;
  }

  public void mergeComments(LinkField attr, MergeChanges changes) {
    FieldType fieldDef = attr.getFieldConfig();
    if(!changes.hasChanges(fieldDef)) return;

    FieldValue[] shared;

    FieldValue[] local = (FieldValue[]) changes.getLocal()
      .getValue(fieldDef, FieldValue[].class);

    FieldValue[] server = (FieldValue[]) changes.getServer()
      .getValue(fieldDef, FieldValue[].class);

    boolean confirmed = false;
    // If one side has no value, the other side is taken whole; if both are null, null is stored.
    // In both cases the flag passed to setMerged stays true.
    if(local == null) shared = server;
    else if(server == null) shared = local;
    else {
      // Each matching step removes what it pairs from these sets, so later steps see only
      // leftovers. Local comments still unmatched at the end are appended unchanged.
      Set localSet = FieldUtils.toSet(local);
      Set serverSet = FieldUtils.toSet(server);

      List merged = Collections15.arrayList();

      // short-circuit comments that are clearly from conflicts
      ComponentPair splitComments = extractNegativeIdComments(serverSet, merged);
      confirmed |= (Boolean) splitComments.getSecond();

      matchExactComments(localSet, serverSet, merged);
      // Edited matching runs only when server comments remain. It also clears serverSet, so no
      // server comment reaches the final addAll.
      if(!serverSet.isEmpty())
        confirmed |= matchEditedComments(localSet, serverSet, ((Integer) splitComments.getFirst()).intValue(), merged);
      merged.addAll(localSet);
      shared = (FieldValue[]) merged.toArray(new FieldValue[merged.size()]);
    }
    changes.setMerged(fieldDef, shared, !confirmed);
  }

  /**
   * Moves every server comment with a negative index (a missing index counts as 0) into merged. It
   * returns the smallest such index, starting from 0, so indices -1 and -3 give -3. It also
   * returns whether any moved comment has a local id binding.
   */
  private ComponentPair extractNegativeIdComments(Collection serverSet, Collection merged) {
    int nextIndex = 0;
    boolean confirmed = false;
    for(Iterator ii = serverSet.iterator(); ii.hasNext();) {
      Artifact a = (Artifact) ii.next();
      int index = Util.NN((Integer) owner.index.get(a), 0);
      if(index < 0) {
        ii.remove();
        merged.add(a);
        nextIndex = Math.min(nextIndex, index);
        confirmed |= localIds.get(a) != null;
      }
    }
    return ComponentPair.of(Integer.valueOf(nextIndex), Boolean.valueOf(confirmed));
  }

  /**
   * Two passes for each local comment: first an equal artifact in the remote set, then a remote
   * whose last server version equals the local comment. The second pass keeps the remote version
   * and stops at the first hit.
   */
  private void matchExactComments(Collection localSet, Collection remoteSet, Collection merged) {
    for(Iterator it = localSet.iterator(); it.hasNext();) {
      Artifact localA = (Artifact) it.next();
      // check if *identical* comment is in remote
      if(remoteSet.remove(localA)) {
        it.remove();
        merged.add(localA);
        continue;
      }
      // find last server version and compare it
      for(Iterator ri = remoteSet.iterator(); ri.hasNext();) {
        Artifact remote = (Artifact) ri.next();
        Artifact lastServer = (Artifact) owner.lastServer.get(remote);
        if(FieldUtils.equal(localA, lastServer)) {
          ri.remove();
          it.remove();
          merged.add(remote);
          break;
        }
      }
    }
  }

  private boolean matchEditedComments(Collection localSet, Collection serverSet, int nextIndex, Collection merged) {
    List conflicts = Collections15.arrayList();
    // Only server comments accepted by commentMatcher are matched here. Rejected ones are never
    // added to merged by this method and are dropped when serverSet is cleared.
    List filteredRemote = CollectionFilter.filter(commentMatcher, serverSet);
    for(Iterator ri = filteredRemote.iterator(); ri.hasNext();) {
      Artifact remote = (Artifact) ri.next();
      for(Iterator li = localSet.iterator(); li.hasNext();) {
        Artifact local = (Artifact) li.next();
        // A non-matching pair moves on to the next local comment, unless the remote has no id, in
        // which case the search for that remote stops.
        if(!isSameComment(ri, remote, li, local, merged)) {
          if(owner.id.get(remote) == null) break;
          continue;
        }
        ri.remove();
        li.remove();
        Artifact shared = mergeCommentPair(remote, local);
        // Ids match but the text or group differ: the remote is kept in the result and both
        // comments are queued as one conflict pair.
        if(shared == null) { // comment has changed: put remote aside
          shared = remote;
          conflicts.add(local);
          conflicts.add(remote);
        }
        merged.add(shared);
        break;
      }
    }

    // remote comments left unmatched become conflicts without a local counterpart
    for(Iterator ri = filteredRemote.iterator(); ri.hasNext();) {
      Artifact a = (Artifact) ri.next();
      conflicts.add(a);
      conflicts.add(null);
      merged.add(a);
    }
    serverSet.clear();

    if(!conflicts.isEmpty())
      reportConflicts(conflicts, nextIndex);

    return !conflicts.isEmpty();
  }

  /**
   * Compares the owner.id values of both comments. A comment missing its id is removed through its
   * iterator and added to merged, and false is returned so the caller does not pair it.
   */
  private boolean isSameComment(Iterator ri, Artifact remote, Iterator li, Artifact localA, Collection merged) {
    Integer localIndex = (Integer) owner.id.get(remote);
    if(localIndex == null) {
      assert false : remote;
      Log.warn("internal bug: edit of comment without id " + remote);
      ri.remove();
      merged.add(remote);
      return false;
    }
    Integer remoteIndex = (Integer) owner.id.get(localA);
    if(remoteIndex == null) {
      assert false : localA;
      Log.warn("merge: unmatched remote comment without id. possibly comments were allowed to edit although JIRA does not specify comment ids in xml");
      li.remove();
      merged.add(localA);
      return false;
    }
    // equals compares the Integer values, whereas == would compare boxed identities.
    return localIndex.equals(remoteIndex);
  }

  private Artifact mergeCommentPair(Artifact local, Artifact server) {
    boolean changed = isCommentChanged(local, server);
    Artifact shared = null;
    if(!changed)
      shared = server;
    return shared;
  }

  /**
   * Identical references count as unchanged, and a single null as changed. Text is compared with
   * all whitespace removed and case ignored, so "Fix  it" and "fix it" are equal; the group must
   * also match.
   */
  private boolean isCommentChanged(Artifact local, Artifact server) {
    if(local == server) return false;
    if(local == null || server == null) return true;

    String localText = Util.NN(TextValue.textOf((TextValue) owner.text.get(local))).replaceAll("\\s", "");
    String serverText = Util.NN(TextValue.textOf((TextValue) owner.text.get(server))).replaceAll("\\s", "");
    if(!localText.equalsIgnoreCase(serverText))
      return true;

    if(!Util.equals(owner.group.get(local), owner.group.get(server)))
      return true;
    return false;
  }


  private void reportConflicts(final List comments, final int nextIndex) {
    // The list holds flat pairs and so must have even length. Reporting is handed to
    // FieldUtils.runWithRetries with a limit of 15, and a false result only logs a warning.
    assert comments.size() % 2 == 0;
    if(!FieldUtils.runWithRetries(15, new TaskRunnable(this, comments, nextIndex), null))
      Log.warn("CS: could not report conflicts " + comments);
  }


  /**
   * Reads conflicts two elements at a time as (local, remote). A pair whose remote does not differ
   * from the local comment's last server version is removed from the list, and the new local sink
   * gets the remote's comment index. Pairs without a last server version are skipped.
   */
  void applyResolutions(IssueSession rebuilt, List conflicts, List modified) {
    for(ListIterator iter = conflicts.listIterator(); iter.hasNext();) {
      Artifact local = (Artifact) iter.next();
      Artifact remote = (Artifact) iter.next();
      Artifact lastServer = (Artifact) owner.lastServer.get(local);
      if(lastServer == null) {
        assert false : local + " " + remote;
        continue;
      }

      ArtifactSink newLocal = rebuilt.getSink(local);
      boolean dropped = !isCommentChanged((Artifact) owner.lastServer.get(local), remote);
      if(dropped) {
        // unchanged against the last server version: the pair is no conflict
        owner.index.set(newLocal, Integer.valueOf(owner.getCommentIndex(remote)));
        // Stepping back twice makes local the last returned element, so remove deletes it. next
        // then returns remote, which the second remove deletes, leaving the cursor before the
        // following pair.
        iter.previous();
        iter.previous();
        iter.remove();
        iter.next();
        iter.remove();
      } else {
        // A real conflict binds the new local sink to the last server version. With a remote, both
        // sinks are cross-bound and the index is taken from the remote; a remote-less conflict is
        // added to modified. The last server version's own sink is bound to itself.
        localIds.set(newLocal, lastServer);
        if(remote != null) {
          remoteIds.set(newLocal, remote);
          ArtifactSink newRemote = rebuilt.getSink(remote);
          localIds.set(newRemote, lastServer);
          owner.index.set(newLocal, Integer.valueOf(owner.getCommentIndex(remote)));
        } else
          modified.add(newLocal);
        ArtifactSink newServer = rebuilt.getSink(lastServer);
        localIds.set(newServer, lastServer);
      }
    }
  }

  /**
   * Sorts with commentOrder, then gives each comment with a non-negative index a fresh index
   * counting down below nextIndex; for example, nextIndex -3 yields -4, -5 and so on. Comments
   * with no index or an already negative index keep theirs.
   */
  void renumberComments(List comments, int nextIndex) {
    Collections.sort(comments, commentOrder);
    for(Iterator it = comments.iterator(); it.hasNext();) {
      ArtifactSink a = (ArtifactSink) it.next();
      Integer index = (Integer) owner.index.get((Artifact) a);
      if(index == null || index.intValue() < 0) continue;
      owner.index.set(a, Integer.valueOf(--nextIndex));
    }
  }

  public Artifact getLocalComment(ArtifactValue local) {
    return (Artifact) localIds.get(local);
  }

  public Artifact getRemoteComment(ArtifactValue local) {
    return (Artifact) remoteIds.get(local);
  }

  public void bindComments(ArtifactSink local, Artifact locala, Artifact server) {
    localIds.bind(local, locala);
    remoteIds.bind(local, server);
  }

  /**
   * Finalizes every revision passing the date-order filter and toggles the deleted flag on those
   * needing a rebase. It returns true only when the filter passed none.
   */
  public boolean commitResolved(FilterOperator baseOp, ObservableHandle base, SessionContext localCopy, SessionContext server) {
    FilterOperator copyOp = baseOp;
    List toPush = Revision.dateOrder.filter((List) copyOp.getValue(base));
    finishAll(toPush);
    for(Iterator it = toPush.iterator(); it.hasNext();) {
      Revision r = (Revision) it.next();
      if(r.needsRebase())
        r.toggleDeleted();
    }
    return toPush.isEmpty();
  }

  public void rejectUpdate(FilterOperator baseOp, ObservableHandle base, SessionContext local, SessionContext server) {
    assert false : "not implemented";
  }

  /**
   * Counts deleted revisions, and revisions needing a rebase, until the first merged one. A merged
   * revision switches the message to the unfiltered list size as "N comments". For example, three
   * filtered revisions, one deleted and one needing a rebase, committed, give "3 conflicts
   * resolved (1 removed, 1 kept and will be added as new)".
   */
  public void describeConflicts(FilterOperator op, ConflictInfo record, CommandResult cmd, boolean committed, SessionContext sessionWorkingCopy) {
    List listValue = (List) op.getValue(sessionWorkingCopy);
    List list = Revision.dateOrder.filter(listValue);
    int valueCount = list.size();

    int created = 0;
    int deleted = 0;
    boolean merged = false;
    for(Iterator it = list.iterator(); it.hasNext();) {
      Revision r = (Revision) it.next();
      if(r.isDeleted())
        deleted++;
      else if(r.needsRebase())
        created++;
      merged |= r.isMerged();
      if(merged) break;
    }
    MessageBuilder b = cmd.getMessage();

    if(merged) {
      b.appendNumber(listValue.size()).append(" comments");
      return;
    } else
      b.appendNumber(valueCount).append(" conflicts");

    if(committed && !merged) {
      b.append(" resolved");
      if(created > 0 || deleted > 0) {
        b.append(" (");
        String prefix = "";
        if(deleted > 0) {
          b.appendNumber(deleted).append(" removed");
          prefix = ", ";
        }
        if(created > 0) {
          b.append(prefix);
          b.appendNumber(created).append(" kept and will be added as new");
        }
        b.append(")");
      }
    }
  }

  /**
   * Finalizes the local revisions passing the date-order filter and adds them to the base
   * revisions the filter rejects. It sorts the union by number order, puts it into a fresh
   * SessionContext and saves that against base.
   */
  public void storeMerged(FilterOperator baseOp, ObservableHandle base, SessionContext local) {
    FilterOperator copyOp = baseOp;
    List toPush = Revision.dateOrder.filter((List) copyOp.getValue(local));
    finishAll(toPush);
    List toPull = Revision.dateOrder.negate().filter((List) copyOp.getValue(base));
    toPull.addAll(toPush);
    Collections.sort(toPull, Revision.numberOrder);
    SessionContext server = new SessionContext();
    copyOp.setValue(server, toPull);
    copyOp.save(base, server);
  }

  private void finishAll(List toEdit) {
    for(Iterator it = toEdit.iterator(); it.hasNext();) {
      Revision r = (Revision) it.next();
      r.markFinalized();
    }
  }

}
