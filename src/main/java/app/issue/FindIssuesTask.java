/*
 * Background task that gathers issues found by a search and passes each one to a listener, which
 * is told when the task starts and when it finishes. addIssue records loaded issue keys in a set.
 * An issue seen again is passed on only when the caller marks it as a duplicate to deliver. The
 * task also holds a limit, a session id and a progress panel, creating a fresh panel when none is
 * given.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class FindIssuesTask extends BackgroundTask2 {
  private final Collection issues;
  private final IssueLoadListener listener;
  private final Progress panel;
  private final int limit;
  /**
   * loadedKeysView is a read-only view over this same set, so closeSafely returns the current
   * count of distinct keys.
   */
  private final Set loadedKeys = Collections15.hashSet();
  private final Set loadedKeysView = Collections.unmodifiableSet(loadedKeys);
  private final Integer sessionId;
  private boolean started;

  public FindIssuesTask(ContextProviderSet set, Collection issues, IssueLoadListener listener, Progress panel, int limit, ContentSource log, Integer sessionId) {
    super(SoapMethod.FIND_ISSUES, set, log);
    this.panel = panel != null ? panel : new Progress();
    assert issues != null : this;
    assert listener != null : this;
    this.issues = issues;
    this.listener = listener;
    this.limit = limit;
    this.sessionId = sessionId;
  }

  public Collection getIssues() {
    return Collections.unmodifiableCollection(issues);
  }

  public int releaseContext() {
    return limit;
  }

  public void addIssue(IssueBuilder ib, boolean duplicate) {
    String key = (String) ib.getValue(IssueField.KEY);
    // add returns false for a key already present, e.g. a second result for ABC-1 is logged and is
    // passed on only if duplicate is set.
    boolean newIssue = loadedKeys.add(key);
    if (!newIssue)
      Log.debug("already loaded: " + key);
    if (newIssue || duplicate)
      listener.onIssue(ib);
  }

  public int closeSafely() {
    return loadedKeysView.size();
  }

  public Integer collectItems() {
    return sessionId;
  }

  @Override
  protected void onStart() {
    listener.start();
  }

  @Override
  protected void onFinish() {
    listener.finish();
  }

  public Progress getPanel() {
    return panel;
  }

  public long getRevision() {
    // Reads the server time from the HTTP output stored in the task context under httpKey.
    return ((Output) getContext().get(ClientKeys.httpKey)).getServerTime();
  }

  /**
   * The first call returns true and every later call returns false.
   */
  public boolean tryStart() {
    if (started)
      return false;
    started = true;
    return true;
  }
}
