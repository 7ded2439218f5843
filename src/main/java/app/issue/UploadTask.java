/*
 * Coordinates issue uploads for one connection. scheduleLoad collects an exclusive-lock task for
 * each pending key and runs a LoadTask on that map in the background. finishUploads cancels the
 * tasks registered in pendingTasks for a map's keys, flips busyFlag from true to false, and
 * announces the change. Here pendingKeys and pendingTasks are read and written under the
 * pendingKeys monitor. Each change notice is a FlushTask on the background queue, and the
 * connection's listener, if present, hears when each issue starts and finishes.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class UploadTask extends Matcher2 {
  private final JiraConnection context;
  private final ProgressSink progressSink;
  /**
   * Key to the CancellableTask held for it. finishUploads removes and cancels entries, and
   * collectUploads expects the map to be empty when a batch starts.
   */
  final Map pendingTasks = Collections15.hashMap();
  /**
   * Keys waiting to upload; addPending drops any key that already has an entry in pendingTasks.
   */
  final Set pendingKeys = Collections15.hashSet();
  /**
   * finishUploads expects this flag to be true and resets it with compareAndSet; if it is already
   * false, the assertion trips.
   */
  final AtomicBoolean busyFlag = new AtomicBoolean(false);
  private final LinkService issueService;
  private final TaskContext uploadContext = new TaskContext();
  private final UploadListener listener;
  private final TaskContainer taskContainer = new TaskContainer(progress, statusStore);
  private final ComponentContainer services;
  /**
   * The UploadState of the current or last upload run.
   */
  private final ValueModel stateHolder = ValueModel.create();

  public UploadTask(JiraConnection context) {
    super(new UploadHost());
    this.context = context;
    services = (ComponentContainer) context.getComponent(ComponentContainer.SELF_KEY);
    issueService = (LinkService) ServiceLocator.get(LinkService.ROLE);
    listener = (UploadListener) context.getComponent(UploadListener.ROLE);

    // Copies the progress field inherited from the base class, which the super constructor has
    // already set.
    this.progressSink = this.progress;
  }

  protected void scheduleLoad() {
    // The batch, including its lock attempts, is collected on the calling thread before the
    // background task is handed the map.
    Map map = collectUploads();
    BackgroundExecutor.execute(this, new LoadTask(this, map));
  }

  void finishUploads(Map map) {
    synchronized (pendingKeys) {
      for (Iterator it = map.keySet().iterator(); it.hasNext();) {
        FieldValue key = (FieldValue) it.next();
        // A key with no registered task trips the assertion. A failing cancel is only logged, so
        // the other keys are still processed.
        final CancellableTask task = (CancellableTask) pendingTasks.remove(key);
        if (task != null) {
          try {
            task.cancel();
          } catch (Exception e) {
            Log.error(e);
          }
        } else {
          assert false : key + " " + pendingTasks;
        }
      }
    }
    boolean ok = busyFlag.compareAndSet(true, false);
    assert ok : this;
    notifyChanged();
  }

  /**
   * Drops the recorded IssueEvent failures of the issues in the given map, which are uploaded
   * again.
   */
  void removeCompleted(Map executions) {
    for (Iterator it = environment.getFailures().iterator(); it.hasNext();) {
      final Object task = it.next();
      if (task instanceof IssueEvent) {
        FieldValue key = ((IssueEvent) task).getItem();
        // Removal goes through the iterator, so the loop continues safely over the same failures
        // collection.
        if (executions.containsKey(key))
          it.remove();
      }
    }
  }

  /**
   * Edits the given map in place: each entry whose key has no status, or a stopped one, has its
   * task cancelled and is removed. For keys A running and B stopped, only A stays.
   */
  final void dropFinished(Map uploads) {
    for (Iterator it = uploads.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      final FieldValue key = (FieldValue) entry.getKey();
      TaskStatus task = key.getStatus(true);
      final boolean stopped = task == null || task.isStopped();
      if (stopped) {
        CancellableTask upload = (CancellableTask) entry.getValue();
        upload.cancel();
        it.remove();
      }
    }
  }

  private Map collectUploads() {
    Map map = Collections15.hashMap();
    synchronized (pendingKeys) {
      // A new batch must not start while an earlier batch still has tasks registered.
      assert pendingTasks.isEmpty() : pendingTasks;
      for (Iterator it = pendingKeys.iterator(); it.hasNext();) {
        FieldValue key = (FieldValue) it.next();
        if (map.containsKey(key)) {
          it.remove();
          continue;
        }
        // Locked keys are put into the batch map but stay in pendingKeys.
        try {
          CancellableTask issueExecution =
            issueService.acquireLock(key, uploadContext, LockMode.EXCLUSIVE);
          map.put(key, issueExecution);
        } catch (ItemLockedException e) {
          // locked by another job: the key stays pending for a later batch
        }
      }
    }
    return map;
  }

  /**
   * Builds a title from the connection's display name and the localized word, as in "Name -
   * Upload".
   */
  public String getTitle() {
    final JiraConnector connector = ((JiraConnector) services.get(JiraConnector.PROVIDER_KEY));
    assert connector != null : services;
    final String auth = connector.getNameResolver().getDisplayName(this.context.getConnectionId());
    return auth + " - " + Texts.localize("Upload");
  }

  public ValueModel getStateHolder() {
    return stateHolder;
  }

  public ProgressSink getProgressSink() {
    return progressSink;
  }

  public Environment getDefaults() {
    return environment;
  }

  public JiraContext getProject() {
    return context;
  }

  public Progress getStatusSource() {
    return progress;
  }

  /**
   * Null or empty input adds nothing but still sends a change notice.
   */
  public void addPending(Collection keys) {
    if (keys != null && keys.size() > 0) {
      synchronized (pendingKeys) {
        pendingKeys.addAll(keys);
        pendingKeys.removeAll(pendingTasks.keySet());
      }
    }
    notifyChanged();
  }

  /**
   * The notice runs as a FlushTask on the background queue, not on the caller's thread.
   */
  private void notifyChanged() {
    BackgroundExecutor.QUEUE.execute(new FlushTask(this));
  }

  public TaskContainer getTaskContainer() {
    return taskContainer;
  }

  /**
   * The cast relies on the base state being the UploadHost passed to the super constructor;
   * getState returns the same object.
   */
  public UploadHost getUploadHost() {
    return (UploadHost) super.getState();
  }

  /**
   * The listener may be absent, so start and finish events are skipped when it is null.
   */
  void onStarted(FieldValue key) {
    if (listener != null) {
      listener.onUploadState(key, UploadState.STARTED);
    }
  }
  
  void onFinished(FieldValue key) {
    if (listener != null) {
      listener.onUploadState(key, UploadState.FINISHED);
    }
  }

  public TaskView getView() {
    return getTaskContainer();
  }

  @Override
  public ContentSource getState() {
    return getUploadHost();
  }
}
