/*
 * Queues issues for a details download and drains the queue on one registered worker thread at a
 * time. Callers enqueue at the front or the back, and ensureThread creates a worker when none is
 * registered or the environment was cancelled; startTask then starts it. The worker takes issues
 * one by one, fetches the main record plus comments, attachments, workflow, custom fields, votes
 * and permissions, and writes them into the store. Two locks keep worker bookkeeping apart from
 * the queue. The worker's finally block publishes a status, drops its registration and starts a
 * new worker if issues are still queued.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * Downloads issue details for queued issues on a background thread.
 */
class IssueDetailsDownloader extends Matcher2 implements Runnable {
  public static final Logger LOG = Logger.create(IssueDetailsDownloader.class);
  /**
   * Guards worker and threadCount; a running thread that is no longer the registered worker stops
   * after its current issue.
   */
  private final Object threadLock = new Object();
  private Thread worker;
  private int threadCount = 0;

  /**
   * Guards pendingQueue and pendingSet, which are kept holding the same issues: the set gives a
   * quick duplicate check and the list gives the order.
   */
  private final Object queueLock = new Object();
  private final LinkedList pendingQueue = Collections15.linkedList();
  private final Set pendingSet = Collections15.hashSet();

  final JiraContext connection;
  private final IssueStore store;
  private final String providerName;
  private final TaskHandle taskHandle;

  public IssueDetailsDownloader(ComponentContainer context, JiraContext connection, IssueStore store) {
    super(context);
    this.connection = connection;
    this.store = store;
    this.providerName = connection.getWriter().getString("providerName", "");
    taskHandle = new TaskHandle(progress, statusStore);
  }

  public void enqueueAll(Collection issues, boolean front) {
    addToQueue(issues, front);
    ensureThread();
  }

  public void enqueue(FieldValue issue, boolean front) {
    enqueueAll(Collections.singleton(issue), front);
  }

  private void ensureThread() {
    boolean needStart = false;
    synchronized (threadLock) {
      // A cancelled environment means the current worker is stopping, so a fresh thread is made
      // and the environment reset. The counter gives each thread a distinct name, e.g. the third
      // becomes "<provider> DD #3".
      if (worker == null || environment.isCancelled()) {
        worker = new Thread(this, providerName + " DD #" + ++threadCount);
        needStart = true;
        environment.reset();
      }
    }
    // Only the call that created the worker gets here, so a concurrent enqueue does not prepare a
    // second task; this runs outside threadLock.
    if (needStart) {
      prepareTask();
      notifyStarted();
    }
  }

  private void addToQueue(Collection issues, boolean front) {
    synchronized (queueLock) {
      for (Iterator it = issues.iterator(); it.hasNext();) {
        FieldValue issue = (FieldValue) it.next();
        // A new issue goes to the requested end. An issue already queued is not added twice: a
        // front request moves it to the head, and a back request leaves it where it is. E.g. with
        // queue [A, B], enqueueing B at the front gives [B, A], and then enqueueing A at the back
        // leaves [B, A].
        if (!pendingSet.contains(issue)) {
          if (front)
            pendingQueue.addFirst(issue);
          else
            pendingQueue.addLast(issue);
          pendingSet.add(issue);
        } else {
          if (front) {
            boolean removed = pendingQueue.remove(issue);
            assert removed : issue;
            if (removed) {
              pendingQueue.addFirst(issue);
            }
          }
        }
      }
    }
  }

  public String getTaskName() {
    return providerName + " Details Download";
  }

  protected void startTask() {
    // Clears the previous run's status so an old FAILED or DONE is not shown while this worker
    // runs.
    statusStore.remove(DownloadStatus.STATUS_KEY);
    synchronized (threadLock) {
      assert !worker.isAlive() : this + " " + worker;
      worker.start();
    }
  }

  public TaskHandle getTaskHandle() {
    return taskHandle;
  }

  @Override
  public void run() {
    boolean failed = false;
    boolean interrupted = false;
    FlagWatcher flag = new FlagWatcher();
    Progress task = null;
    float progressStep = -1;
    int done = 0;
    try {
      do {
        FieldValue issue = null;
        synchronized (queueLock) {
          int size = pendingQueue.size();
          if (size > 0) {
            issue = (FieldValue) pendingQueue.removeFirst();
            pendingSet.remove(issue);
            // The progress task is made when the first issue is taken, and progressStep is 1 over
            // the queue size at that moment, e.g. 4 queued gives 0.25 per issue. Issues enqueued
            // later push done * step past 1, hence the clamp below.
            if (task == null) {
              task = new Progress(null, "Downloading artifact details");
              progressStep = 1F / size;
              progress.addChild(task);
            }
          }
        }
        if (issue != null) {
          try {
            downloadDetails(issue, flag);
          } catch (AuthException e) {
            // An abort is rethrown so the run ends as interrupted; any other auth failure is
            // recorded against this issue and the loop goes on to the next one.
            if (e instanceof AbortedException)
              throw (AbortedException) e;
            environment.getFailures().add(new IssueHistoryEvent(issue, e, connection, SyncController.toStatusCategory(e)));
            failed = true;
          }
          done++;
          task.setProgress(Math.min(1, progressStep * done));
        }
        synchronized (threadLock) {
          // Stops when a newer worker has replaced this thread or the queue was empty; checking
          // under threadLock keeps this in step with ensureThread's replacement.
          if (worker != Thread.currentThread())
            break;
          if (issue == null)
            break;
        }

        // otherwise scan the queue once again
        environment.checkpoint();
      } while (true);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      failed = true;
    } catch (NotConfiguredException e) {
      Log.warn("connection " + providerName + " is not configured");
      failed = true;
    } catch (AbortedException e) {
      interrupted = true;
    } finally {
      synchronized (queueLock) {
        // After a cancel or an abort the remaining issues are dropped, so a later enqueue starts
        // from an empty queue.
        if (environment.isCancelled() || interrupted) {
          pendingQueue.clear();
          pendingSet.clear();
        }
      }
      boolean cleared = false;
      synchronized (threadLock) {
        // Only the registered worker publishes a status; a replaced thread leaves status and
        // progress to its successor. Failure outranks interruption, which outranks success. The
        // API monitor is turned off when the FlagWatcher was flagged, which the helper methods do
        // on an auth failure.
        if (worker == Thread.currentThread()) {
          DownloadStatus status = failed ? DownloadStatus.FAILED : interrupted ? DownloadStatus.INTERRUPTED : DownloadStatus.DONE;
          statusStore.put(DownloadStatus.STATUS_KEY, status);
          progress.setDone();
          worker = null;
          ((RemoteApiMonitor) connection.getAttribute(RemoteApiMonitor.ROLE)).setEnabled(connection.getSettings(), !flag.isFlagged());
          cleared = true;
        }
      }
      // Issues queued while this worker was finishing would otherwise wait for the next enqueue.
      if (cleared) {
        boolean more;
        synchronized (queueLock) {
          more = !pendingQueue.isEmpty();
        }
        if (more)
          ensureThread();
      }
    }
  }

  /**
   * Fetches one issue's details and writes them to the store. An issue with no numeric id or key,
   * or one from another connection, is skipped without a write. The main RSS fetch may throw and
   * end this issue; each supplementary fetch catches its own auth error, flags it and yields null,
   * so one failing part does not stop the others.
   */
  private void downloadDetails(FieldValue issue, FlagWatcher flag) {
    connection.getPermissions().register(environment);
    ArtifactValue av = issue.getArtifactValue();
    IssueFieldContext ic = connection.getContainer();
    IssueFields bindings = ic.fieldBindings;
    Integer id = (Integer) bindings.labelsField.get(av);
    String key = bindings.getStringValue(issue.getVersion(Flags.KEY));
    if (id == null || key == null)
      return;

    if (!FieldUtils.isSame(connection.getSettings().getConnection(), (FieldValue) av.get(IssueAttributes.CONNECTION))) {
      Log.warn("got artifact from another connection");
      return;
    }

    // These ids are cache keys for workflow and custom fields; any of them may be null, which
    // skips caching.
    String projectId = readStringAttribute(av, bindings.projectField, ic.projectItem);
    String typeId = readStringAttribute(av, bindings.typeField, ic.issueTypeEditor);
    String statusId = readStringAttribute(av, bindings.statusField, ic.unknownStatusField);

    JiraClient client = connection.getClient(DownloadType.DETAILS_DOWNLOAD);
    IssueBuilder details = client.getIssue(key, null, environment, FeedFormat.RSS);

    Collection attachments = null;
    List workflow = null;
    List customFields = null;
    SearchOptions votes = null;
    // Supplementary downloads run only when the main record exists.
    if (details != null) {
      downloadSoapComments(key, details, client, flag);
      attachments = downloadAttachments(client, id, flag);
      workflow = downloadWorkflow(client, key, projectId, typeId, statusId, flag);
      customFields = downloadCustomFields(client, key, projectId, typeId, flag);
      votes = downloadVotes(client, key, flag);
      peekPermissions(client, key, id.intValue(), details, flag);
    }

    LinkService links = (LinkService) connection.getAttribute(LinkService.ROLE);
    CancellableTask linkTask;
    try {
      linkTask = links.loadLinks(issue, new LoginRequiredCheck(this), FlushPolicy.NORMAL);
    } catch (ItemLockedException e) {
      // If the links are locked elsewhere, nothing is written for this issue on this pass.
      return;
    }
    try {
      // The link task is held while the store is written and is released in finally even if
      // writing fails. Without a record, the key is passed to findByName after a warning.
      if (details != null) {
        bindings.createEditor(store, details);
        IssueQueryResult issueValue = new IssueQueryResult(issue, attachments, customFields, workflow, votes);
        bindings.renderFields(store, issueValue);
      } else {
        Log.warn("deleting issue " + key + " because it disappeared when downloading details");
        bindings.findByName(store, key);
      }
    } finally {
      linkTask.release();
    }
  }

  /**
   * Maps a reference attribute to its lookup id as a decimal string; a missing reference, an
   * unknown id or a negative id gives null. E.g. id 12 gives "12", and -1 gives null.
   */
  private String readStringAttribute(ArtifactValue artifact, ReferenceField field, AbstractNamedIdItem lookup) {
    Artifact ref = (Artifact) artifact.get(field.getAttribute(), Artifact.class);
    if (ref == null)
      return null;
    Integer id = lookup.getIdOf(ref);
    return (id == null || id.intValue() < 0) ? null : String.valueOf(id);
  }

  private void downloadSoapComments(String key, IssueBuilder details, JiraClient client, FlagWatcher flag) {
    // The SOAP fetch runs only when the connection config is enabled; its data is copied into the
    // RSS record.
    boolean doIt = ((ConnectionConfig) connection.getSorter().getValue()).isEnabled();
    if (doIt) {
      try {
        IssueBuilder issue = client.getIssue(key, null, environment, FeedFormat.SOAP_WITH_COMMENTS);
        if (issue != null)
          details.copyFrom(issue);
      } catch (AuthException e) {
        Log.debug(e);
        flag.onEvent(e);
      }
    }
  }

  private Collection downloadAttachments(JiraClient client, Integer id, FlagWatcher flag) {
    Collection attachments = null;
    try {
      attachments = client.getAttachments(id.intValue(), environment);
    } catch (AuthException e) {
      Log.debug("cannot download attachments for " + id + ": " + e);
      flag.onEvent(e);
    }
    return attachments;
  }

  private List downloadWorkflow(JiraClient client, String key, String projectId, String typeId, String statusId, FlagWatcher flag) {
    try {
      List workflow = client.getWorkflowActions(key, null, environment);
      if (workflow == null)
        Log.debug("workflow actions are not available for " + key);
      else if (projectId != null && typeId != null && statusId != null) {
        JiraDependencyCache cache = connection.getPageState();
        cache.addEntry(projectId, typeId, statusId, workflow);
      }
      return workflow;
    } catch (AuthException e) {
      Log.debug("cannot download workflow for " + key + ": " + e);
      flag.onEvent(e);
      return null;
    }
  }

  private List downloadCustomFields(JiraClient client, String key, String projectId, String typeId, FlagWatcher flag) {
    try {
      List customFields = client.getCustomFields(key, environment);
      if (projectId != null && typeId != null) {
        connection.getPageState().addEntries(projectId, typeId, customFields);
      }
      return customFields;
    } catch (IssueModificationDeniedException e) {
      Log.debug("no edit permission for " + key);
    } catch (AuthException e) {
      Log.debug("cannot download custom fields for " + key + ": " + e);
      flag.onEvent(e);
    }
    return null;
  }

  private SearchOptions downloadVotes(JiraClient client, String key, FlagWatcher flag) {
    SearchOptions votes = null;
    try {
      votes = client.getRemoteIssue(key, null, environment);
    } catch (AuthException e) {
      Log.debug(e);
      flag.onEvent(e);
    }
    return votes;
  }

  private void peekPermissions(JiraClient client, String key, int id, IssueBuilder result, FlagWatcher flag) {
    try {
      // Fills result in place; nothing is returned.
      client.peekAt(key, id, result, environment);
    } catch (AuthException e) {
      Log.debug("cannot peek at issue pages and load watchers, votes, and edit/delete comments permissions for the current user: [" + key + ']', e);
      flag.onEvent(e);
    }
  }
}
