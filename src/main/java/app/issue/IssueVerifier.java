/*
 * Checks a set of locally known issues against the server and reloads the ones the server search
 * did not return. apply runs the stored issue query to collect the ids the server still reports.
 * It then drops each known item whose integer key, read through keyMapper.labelsField, was found,
 * or that has no key or string id. Each remaining issue is loaded on its own, and one that fails
 * to load goes to a MissingIssueHandler as deleted or hidden. Progress is split 70/30 between the
 * search and the reloads, and cancellation is checked along the way.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class IssueVerifier implements LinkVisitor {
  private final Collection issues;
  private final Notifier source;
  private final List knownKeys;
  private final Environment monitor;
  private final IssueFields keyMapper;

  public IssueVerifier(Collection issues, Notifier source, Collection knownKeys, Environment monitor, IssueFields keyMapper) {
    this.source = source;
    // The keys are copied into a new list, because filterLoadable removes entries from the list it
    // receives.
    this.knownKeys = knownKeys == null ? null : Collections15.arrayList(knownKeys);
    this.monitor = monitor;
    this.issues = issues;
    this.keyMapper = keyMapper;
  }

  @Override
  public void apply(JiraClient client, IssueLoadListener syncManager, Progress progress) {
    Progress cleanupProgress = progress.createSubtask(0.7f, "queryServer");
    Progress loadProgress = progress.createSubtask(0.3f, "queryLeftover");
    Object issueCountInfo = progress.getActivity();
    progress.setActivity((Object) null);
    // The activity text set on the parent progress moves to the search subtask.
    if(issueCountInfo != null)
      cleanupProgress.setActivity(issueCountInfo.toString());
    monitor.checkCancelled();

    // Without a known key list, the notifier's items are used.
    List keys = knownKeys == null ? source.getItems() : knownKeys;
    Set fieldKeys = queryKeys(client, syncManager, cleanupProgress, keys.size());
    Set loadIssueIds = filterLoadable(keys, fieldKeys);
    verifyIssues(client, syncManager, keys, loadIssueIds, loadProgress);
  }

  @Override
  public boolean matches(ArtifactValue local, ArtifactValue remote) {
    // Never matches, whatever the values.
    return false;
  }

  private void verifyIssues(JiraClient client, IssueLoadListener syncManager, List keys, Set ids, Progress progress) {
    assert keys.size() == ids.size() : keys.size() + " " + ids.size();
    if(ids.size() > 0) {
      ComponentVisitor issueLoader = new MissingIssueHandler(syncManager, null);
      for(Iterator j = ids.iterator(); j.hasNext();) {
        String id = (String) j.next();
        Log.debug("verifying issue " + id);
        try {
          // Issues are loaded one at a time, so a failure on one does not stop the others.
          client.loadIssues(Collections.singleton(id), syncManager, issueLoader, progress, monitor, FeedFormat.RSS);
        } catch(TypedServiceException e) {
          Log.debug("cannot load issue " + id + ", considering it deleted or hidden");
          issueLoader.accept(id);
        }
      }
    }
  }

  private Set filterLoadable(List keys, Set ids) {
    Set filteredIds = Collections15.hashSet();
    for(Iterator i = keys.iterator(); i.hasNext();) {
      Artifact item = (Artifact) i.next();
      ArtifactValue values = asIssue(item);
      monitor.checkCancelled();
      Integer typeId = (Integer) keyMapper.labelsField.loadValue(values);
      String id = keyMapper.getStringValue(values);
      // An item is kept only when it has an integer key the search did not return and a string id.
      // Every other item is removed from keys through the iterator.
      if(typeId != null && !ids.contains(typeId) && id != null) {
        assert id != null;
        filteredIds.add(id);
        continue;
      }
      i.remove();
    }
    return filteredIds;
  }

  private ArtifactValue asIssue(Artifact element) {
    // Items that are not already values are read at their BASE version.
    return element instanceof ArtifactValue ? (ArtifactValue) element : (ArtifactValue)element.getHistory().getVersion(Flags.BASE);
  }

  private Set queryKeys(JiraClient client, IssueLoadListener syncManager, Progress progress, int expected) {
    Set fieldKeys = Collections15.hashSet();
    IdCollectingListener listener = new IdCollectingListener(syncManager, fieldKeys);
    // The number of known keys is passed to the search as the expected count.
    client.searchIssues(issues, listener, progress, 0, monitor, Integer.valueOf(expected));
    monitor.checkCancelled();
    return fieldKeys;
  }
}
