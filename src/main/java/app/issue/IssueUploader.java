/*
 * Uploads a list of local issues to the server one at a time and writes each outcome back to the
 * local store. upload() checks permissions and gets the upload client; uploadAll puts each parent
 * before its sub-tasks, skips issues still in conflict and sends each one through
 * uploadSingleIssue, which builds a ChangeTracker from the issue's fields and edit history. The
 * ExportState it returns drives applyUploadResult: it writes ids, option values and changes,
 * schedules syncs and downloads, and gathers keys for a search result. Failures go into the
 * collection shared with the task defaults.
 */
package app.issue;

import org.almworks.util.TypedKey;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.Util;

class IssueUploader implements Uploader {
    private final UploadTask context;
    private final List issues;
    /**
     * Callback for every single-issue download this uploader starts.
     */
    private final LoadCallback2 listener = new ErrorHandler(this);
    /**
     * Taken from the task defaults in the constructor, so failures added here are seen through
     * getDefaults().getFailures().
     */
    private final Collection failures;
    /**
     * Set by initialize(); every method that sends or downloads depends on upload() having run
     * initialize first.
     */
    private JiraClient service;

    private final Progress uploadProgress = new Progress("upload", null);
    private final Progress totalProgress = new Progress("JiraUploadTotal", null);
    private final Progress submitProgress = new Progress("JiraSubmit", null);

    public IssueUploader(UploadTask context, Collection items) {
        this.context = context;
        failures = this.context.getDefaults().getFailures();

        // A copy of the given items, because includeParents clears and refills this list.
        this.issues = Collections15.arrayList();
        this.issues.addAll(items);

        getProgress().addChild(uploadProgress);
        // The overall total and the per-issue submits each count for half of the upload progress.
        uploadProgress.addChild(totalProgress, 0.5);
        uploadProgress.addChild(submitProgress, 0.5);
    }

    public void upload() {
        // initialize() returns true after it has already set a final state, FAILED without
        // permission or STOPPED when the connection is not configured, so nothing is sent.
        if (initialize()) {
            return;
        }
        uploadAll();
    }

    private void uploadAll() {
        // Parents are added before the step is computed, so the step covers them too; for example
        // two sub-tasks sharing one uploadable parent give three issues and a step of 1/3.
        includeParents();
        setState(UploadState.RUNNING);
        float done = 0;
        float step = 1f / issues.size();

        IssueDetailsDownloader downloader = (IssueDetailsDownloader) lookupField(IssueDetailsDownloader.LOG);
        UploadState result = UploadState.SUCCESS;
        Set modifiedIssues = Collections15.hashSet();

        for (Iterator it = issues.iterator(); it.hasNext();) {
            FieldValue issue = (FieldValue) it.next();

            // Cancellation is checked before each issue; issues already sent keep their results,
            // the state becomes STOPPED and no search result is created, since the method returns
            // before that.
            if (getCredentials().isCancelled()) {
                setState(UploadState.STOPPED);
                totalProgress.setDone();
                return;
            }

            ExportState modification = null;
            try {
                // an issue still in conflict is not sent: the user resolves the conflict first
                if (issue.getChanges(true).hasConflicts())
                    throw unresolvedConflict(issue);
                modification = uploadSingleIssue(issue, true);
                // The result starts at SUCCESS and only ever moves to FAILED, so one failing issue
                // makes the whole upload end FAILED, even when later issues succeed.
                result = applyUploadResult(modification, issue, downloader, modifiedIssues, result);
            } catch (UploadException e) {
                addFailure(issue, e);
                result = UploadState.FAILED;
            }
            done += step;
            totalProgress.setProgress(done);
            submitProgress.setDone();
        }
        setState(result);
        totalProgress.setDone();

        // The keys of all issues touched, including linked and parent issues, are shown together
        // as one search result named after the upload task.
        if (!modifiedIssues.isEmpty()) {
            getCache().createSearchResult(modifiedIssues, context.getTitle());
        }
    }

    private UploadState applyUploadResult(ExportState modification, FieldValue issue,
                                          IssueDetailsDownloader downloader, Collection modifiedIssues, UploadState result)
    {
        // The id and key of a created issue are written first, then option mappings and the key
        // download; these run for failed results as well, each guarded by its own check on the
        // ExportState.
        scheduleUpdate(issue, modification);
        applyFieldValues(modification);
        downloadIssueKey(modification);

        // Only applyUploadResponse marks a result updated, so this branch is the success path:
        // changes applied, a sync scheduled, details queued for download; any other result turns
        // the overall state to FAILED.
        if (modification.isUpdated()) {
            applyChangeMap(modification, issue);
            scheduleIssueSync(issue);
            downloader.enqueue(issue, true);
        } else {
            result = UploadState.FAILED;
            if (modification.isRemoved()) {
                applyChangeMap(modification, issue);
            }
        }
        Set items = modification.getItems();
        if (items != null) {
            modifiedIssues.addAll(items);
        }
        // The enabled flag copies tracker.isLocked() from uploadSingleIssue; when set, the keys of
        // the issue's parents join the search result.
        if (modification.isEnabled()) {
            modifiedIssues.addAll(ParentTaskUtil
                    .getParentKeys(issue, getJiraContext().getContainer()));
        }
        // A limit is set only by applyCreatedIssueId, for a newly created issue whose numeric id
        // was read, so a new issue is reported as started and an updated existing one as finished.
        if (modification.isUpdated()) {
            if (modification.hasLimit()) {
                context.onStarted(issue);
            } else {
                context.onFinished(issue);
            }
        }
        return result;
    }

    private void includeParents() {
        // make sure parents (new or updated) from issues are included too
        Set parentIssues = Collections15.hashSet();
        // Rebuilds the list so that each uploadable parent sits directly before the first of its
        // sub-tasks and occurs once; for example [A, B] with both under P becomes [P, A, B].
        Collection toCheck = Collections15.arrayList(issues);
        issues.clear();
        IssueSource cache = getCache();
        for (Iterator ii = toCheck.iterator(); ii.hasNext();) {
            FieldValue issue = (FieldValue) ii.next();
            // An issue already added as some other issue's parent is skipped when its own turn
            // comes, which keeps it to a single entry.
            if (parentIssues.contains(issue)) {
                continue;
            }
            Artifact parent = ParentTaskUtil.findParent(issue, getJiraContext().getContainer());
            if (parent != null) {
                FieldValue parentIssue = parent.getFieldValue();
                // A sub-task whose parent is removed is dropped and recorded in failures directly,
                // which, unlike addFailure, leaves the upload state unchanged.
                if (parentIssue.getTypeInfo().isRemoved()) {
                    failures.add(noParentError(issue));
                    continue;
                }
                // A parent rejected by canUpload is not added, but its sub-task still is.
                if (!parentIssues.contains(parentIssue) && cache.canUpload(parentIssue)) {
                    issues.add(parentIssue);
                    parentIssues.add(parentIssue);
                }
            }
            assert !parentIssues.contains(issue);
            issues.add(issue);
            // a selected parent that comes before its sub-task is on the list already
            parentIssues.add(issue);
        }
    }

    private UploadFailure noParentError(FieldValue issue) {
        JiraContext context = getJiraContext();
        return new UploadFailure(context, issue, context.getErrors(), "No parent task. Upload is impossible",
                "Issue upload failed.\n\nParent task has been removed. Please review issue and change its type or remove this issue.", EventAction.DEFAULT);
    }

    /**
     * Each option map entry pairs an option id with a field id; when the option id is found in the
     * display options, the field id is looked up or created, and entries with unknown option ids
     * are skipped.
     */
    private void applyFieldValues(ExportState export) {
        Map options = export.getOptions();
        if (options != null) {
            try {
                JiraContext context = getJiraContext();
                IssueStore displayOptions = context.getDisplayOptions();
                WorkflowActionDef workflowDef = context.getContainer().workflowActionDef;
                for (Iterator ii = options.entrySet().iterator(); ii.hasNext();) {
                    Map.Entry entry = (Map.Entry) ii.next();
                    Integer optionId = (Integer) entry.getKey();
                    Integer fieldId = (Integer) entry.getValue();

                    FieldValue field = displayOptions.lookup(optionId, workflowDef.getHelper());
                    if (field != null) {
                        displayOptions.getOrCreateInterruptibly(fieldId, workflowDef.getActionHelper(), fieldId);
                    }
                }
            } catch (InterruptedException e) {
                throw new RuntimeInterruptedException(e);
            }
        }
    }

    /**
     * Absent or empty value maps do nothing; otherwise the values are written by
     * ApplyFieldValuesAction through FieldUtils.runWithRetries with a count of 5.
     */
    private void applyChangeMap(ExportState export, FieldValue issue) {
        Factory itef = (Factory) lookupField(Factory.ROLE);
        Map values = export.getValues();
        if (values != null && values.size() > 0) {
            FieldUtils.runWithRetries(5,
                    new ApplyFieldValuesAction(this, itef, issue, values), null);
        }
    }

    private void scheduleIssueSync(FieldValue issue) {
        Factory itef = (Factory) lookupField(Factory.ROLE);
        JiraContext project = context.getProject();
        FieldUtils.runWithRetries(5,
                new ApplyChangesAction(this, itef, project, issue),
                project.getDisplayOptions().updateTask);
    }

    /**
     * A result with changes is expected to carry a key; one without is caught only by the
     * assertion and nothing is downloaded.
     */
    private void downloadIssueKey(ExportState export) {
        if (export.hasChanges()) {
            String key = export.getLabel();
            if (key != null) {
                downloadIssue(key);
            } else {
                assert false : export;
            }
        }
    }

    private void downloadIssue(String key) {
        Environment defaults = getCredentials();
        RssQuery properties = new RssQuery(Collections.singleton(key), defaults, false);
        getJiraContext().createPanel(defaults, listener, service, properties).startUpdate();
    }

    /**
     * Only a result with a limit, that is a created issue whose id was parsed, has its key and id
     * written; the id is never negative when applyCreatedIssueId set it.
     */
    private void scheduleUpdate(FieldValue issue, ExportState export) {
        if (export.hasLimit()) {
            // limit update
            String key = export.getLabel();
            int id = export.getLimit();
            if (key != null && id >= 0) {
                FieldUtils.runWithRetries(5, new FieldUpdateAction(this, issue, key, id, export), null);
            } else {
                assert false : issue + " " + key + " " + id;
            }
        }
    }

    /**
     * Stores the key in descriptionField and the numeric id in labelsField of the issue in one
     * committed session; getIssueKey later reads the key back from descriptionField.
     */
    static void writeIssueFields(FieldValue eo, JiraContext context, IssueFields fields, String key, int index, Flags flags) {
        IssueSession controller = ((Factory) context.getAttribute(Factory.ROLE)).openSession();
        ArtifactSink session = controller.getSink(eo, flags);
        fields.descriptionField.setValue(session, key);
        fields.labelsField.setValue(session, index);
        controller.commit();

    }

    /**
     * Sends one issue and describes the outcome in a fresh ExportState. firstCall allows one retry
     * when a conflict disappears once the server's changes are downloaded; the retry passes false,
     * so it recurses at most once.
     */
    private ExportState uploadSingleIssue(FieldValue eo, boolean firstCall) {
        ExportState export = new ExportState();
        ChangeTracker tracker = new ChangeTracker();
        Progress singleTask = new Progress("JiraUploadSingleIssue", null);
        IssueFields fields = getJiraContext().getContainer().fieldBindings;
        String key = getIssueKey(eo, fields);
        Log.debug("UP: uploading issue " + ((key == null) ? "<new>" : key) + "; retryOnConflict=" + firstCall);
        export.setLabel(key);
        singleTask.setActivity(key != null ? key : "Submitting new issue");
        submitProgress.addChild(singleTask);
        boolean created = false;
        created = eo.isNew();
        // A new issue is the only kind without a key: an existing one has its key under
        // descriptionField.
        assert (created == (key == null)) : key + " " + eo;

        tracker.setSubmitted(created);

        fields.fillIssueUpdate(eo, tracker);

        // The stored edit history is decoded into steps and attached to the tracker after the
        // field update is filled; handleUploadFailure later compares these steps with the
        // attachments left to tell whether any were done.
        byte[] buffer = (byte[]) fields.editHistoryField.get(eo.getArtifactValue());
        List steps = EditStepCodec.deserialize(buffer);
        tracker.addAttachments(steps);

        try {
            service.processIssue(tracker, singleTask, getCredentials(), getJiraContext().getFieldMap());
            applyUploadResponse(export, tracker, created);
        } catch (UploadConflictException error) {
            // conflict
            if (firstCall) {
                // A new issue has no key of its own yet, so the token the server gave the tracker
                // is used instead.
                if (key == null) {
                    key = tracker.getToken();
                }
                if (key != null) {
                    Log.debug("UP: conflict detected for " + key + ", downloading changes");
                    downloadIssue(key);
                    ConflictInfo conflicts = eo.getChanges(true);
                    if (conflicts == null) {
                        assert false;
                        // do not retry in any case, just fall through
                        Log.warn("non-rcb " + eo);
                    } else {
                        boolean conflict = conflicts.hasConflicts();
                        Log.debug("UP: changes for " + key + " downloaded; conflict=" + conflict);
                        // Without a remaining conflict the upload is retried and its result
                        // returned as is, skipping the failure handling below.
                        if (!conflict) {
                            Log.debug("UP: retrying upload " + key);
                            return uploadSingleIssue(eo, false);
                        }
                        logConflicts(key, "local", conflicts.getFieldChanges(Flags.LOCAL));
                        logConflicts(key, "remote", conflicts.getFieldChanges(Flags.REMOTE));
                        // the comments edited on both sides are ready to merge when the upload reports the conflict
                        CommentAutoMerge.merge(getJiraContext().getContainer(), eo);
                    }
                } else {
                    assert false : "conflict and no key";
                }
            }
            // Reached on the retry, when no key was found, or when the conflict remains after the
            // download.
            Log.debug("UP: conflict detected for " + key + ", not retrying");
            handleUploadFailure(eo, error, export, tracker, steps, created);
        } catch (IssueModificationDeniedException e) {
            if (key == null) {
                key = tracker.getToken();
            }

            Log.debug("no permission to edit " + key);

            handleUploadFailure(eo, e, export, tracker, steps, created);
        } catch (AuthException e) {
            Log.debug("upload exception", e);
            handleUploadFailure(eo, e, export, tracker, steps, created);
        }
        // Affected keys and the locked flag are gathered on success and on failure alike.
        collectAffectedKeys(tracker, export);
        export.setEnabled(tracker.isLocked());
        return export;
    }

    /**
     * Builds a conflict exception without contacting the server; its tracker only carries the
     * issue's key, so uploadAll can record the failure like a server conflict.
     */
    private UploadConflictException unresolvedConflict(FieldValue issue) {
        ChangeTracker tracker = new ChangeTracker();
        String key = getIssueKey(issue, getJiraContext().getContainer().fieldBindings);
        tracker.setToken(key);
        return new UploadConflictException(tracker, key + " not sent: resolve the conflict first", "Upload Conflict",
                UploadConflictException.create(null, tracker).getDetails());
    }

    private void logConflicts(String key, String scope, Map map) {
        for (Iterator ii = map.entrySet().iterator(); ii.hasNext();) {
            Map.Entry entry = (Map.Entry) ii.next();
            Object id = entry.getKey() instanceof Artifact ? (Object) ((Artifact) entry.getKey()).getId() : entry.getKey();
            String value = String.valueOf(entry.getValue());
            Log.debug("UP: conflict (" + key + ")(" + scope + "): " + id + " => " + value);
        }
    }

    /**
     * Moved targets give keys directly; archived entries give ids that are found in the links and
     * mapped to keys through descriptionField, and ids not found or without a key are dropped.
     * Both the change set and each attachment's model are searched.
     */
    private void collectAffectedKeys(ChangeTracker tracker, ExportState export) {
        Set items = Collections15.hashSet();
        Set references = Collections15.hashSet();
        collectReferences(items, references, tracker.getChangeSet());
        List attachments = tracker.getAttachments();
        if (attachments != null) {
            for (Iterator ii = attachments.iterator(); ii.hasNext();) {
                ModelHolder holder = (ModelHolder) ii.next();
                collectReferences(items, references, holder.getModel());
            }
        }
        if (!references.isEmpty()) {
            IssueLookup links = getJiraContext().getLinks();
            for (Iterator ii = references.iterator(); ii.hasNext();) {
                Integer id = (Integer) ii.next();
                FieldValue reference = links.find(id);
                if (reference != null) {
                    String linkedItem = (String) getJiraContext().getContainer().fieldBindings.descriptionField.get(reference.getArtifactValue());
                    if (linkedItem != null) {
                        items.add(linkedItem);
                    }
                }
            }
        }
        if (!items.isEmpty()) {
            export.addItems(items);
        }
    }

    private void collectReferences(Set items, Set references, IssueRequestParams params) {
        List targets = params.getMoved();
        if (targets != null) {
            for (Iterator ii = targets.iterator(); ii.hasNext();) {
                ComponentPair pair = (ComponentPair) ii.next();
                items.add(pair.getFirst());
            }
        }
        List archived = params.getArchived();
        if (archived != null) {
            for (Iterator ii = archived.iterator(); ii.hasNext();) {
                Triple entry = (Triple) ii.next();
                references.add(entry.getFirst());
            }
        }
    }

    /**
     * The server's version of the key comes first, the local one second; a new issue gives null
     * from both.
     */
    private String getIssueKey(FieldValue eo, IssueFields fields) {
        String key = (String) fields.descriptionField.get(eo.getVersion(Flags.REMOTE));
        if (key != null) {
            return key;
        }
        return (String) fields.descriptionField.get(eo.getVersion(Flags.LOCAL));
    }

    private void handleUploadFailure(FieldValue eo, AuthException error,
                                     ExportState export, ChangeTracker tracker, List steps, boolean created)
    {
        addFailure(eo, error);
        fillFailureResult(export, tracker, error, steps, created);
        // the discarded edit history leaves the local edits too: its steps, the refused one among them,
        // are not sent again, and the other local edits wait for the next upload, with the work-log
        // changes after the refused step (the first of those not done), which the estimates they set
        // go with; after a conflict, found before a step is sent, all steps wait for the upload after
        // its resolution
        if (!steps.isEmpty() && !(error instanceof UploadConflictException)) {
            List waiting = Collections15.arrayList();
            List left = tracker.getAttachments();
            // Index 0 is skipped because the first attachment left is the refused step; for
            // example three steps with the second refused leave two attachments, and only the
            // third is kept, and only if it is a FixedRemainingTime or NamedVersion.
            for (int i = 1; i < left.size(); i++)
                if (left.get(i) instanceof FixedRemainingTime || left.get(i) instanceof NamedVersion)
                    waiting.add(left.get(i));
            IssueSession session = ((Factory) lookupField(Factory.ROLE)).openSession();
            Artifact history = getJiraContext().getContainer().fieldBindings.editHistoryField.getKey2();
            // With nothing waiting the history attribute is removed outright rather than stored
            // empty.
            if (waiting.isEmpty())
                session.getSink(eo, Flags.LOCAL).remove(history);
            else
                session.getSink(eo, Flags.LOCAL).set(history, EditStepCodec.serialize(waiting));
            session.commit();
            // the steps done before the refused one changed the issue on the server as its local
            // values show it: the version that they made is downloaded and becomes the base of the
            // local edits, so that the next upload goes against it (a new issue is downloaded once
            // its key is written)
            if (!created && left.size() < steps.size()) {
                // The tracker's token is the key of this existing issue; the comment repair has to
                // run before the rebase takes the downloaded version as base.
                downloadIssue(tracker.getToken());
                keepUnsentComments(eo, tracker);
                ((StoreItem) eo).rebase(((Factory) lookupField(Factory.ROLE)).openSession(), true);
            }
        }
    }

    /**
     * The new comments that the done steps sent, which are no longer in the change set, leave the
     * issue's local comments: these become the server's, which hold the sent ones, with the local
     * comments added or edited that were not sent.
     */
    private void keepUnsentComments(FieldValue eo, ChangeTracker tracker) {
        LinkField comments = getJiraContext().getContainer().fieldBindings.comments;
        Artifact key = comments.getFieldStorage().getKey2();
        List base = itemsOf(comments.getFieldStorage().get(eo.getVersion(Flags.BASE)));
        List local = itemsOf(comments.getFieldStorage().get(eo.getVersion(Flags.LOCAL)));
        List merged = itemsOf(comments.getFieldStorage().get(eo.getVersion(Flags.REMOTE)));
        List unsent = Util.NN(tracker.getChangeSet().getAttachmentsCopy(), Collections15.arrayList());
        List added = Collections15.arrayList();
        boolean sent = false;
        // Only local comments that are in neither the base nor the server list can have been sent;
        // each is encoded alone and searched for among the attachments still in the change set.
        for (Iterator it = local.iterator(); it.hasNext();) {
            Artifact item = (Artifact) it.next();
            if (base.contains(item) || merged.contains(item))
                continue;
            IssueRequestParams one = new IssueRequestParams();
            comments.writeTo(one, Collections.singletonMap(key, new Bindings(new Artifact[] {item})), null);
            List data = one.getAttachmentsCopy();
            // Found there, and removed so that equal encodings match once, means not sent; absent
            // means a done step sent it. A comment that encodes to nothing counts as unsent.
            if (data == null || unsent.remove(data.get(0)))
                added.add(item);
            else
                sent = true;
        }
        // If no comment was sent, the local comments stay as they are.
        if (!sent)
            return;
        // the server's comments, less those that the local edits replaced, and the local ones
        base.removeAll(local);
        merged.removeAll(base);
        merged.addAll(added);
        IssueSession session = ((Factory) lookupField(Factory.ROLE)).openSession();
        session.getSink(eo, Flags.LOCAL).set(key, merged.toArray(new Artifact[merged.size()]));
        session.commit();
    }

    /**
     * A null stored value gives an empty list; either way the list is a modifiable copy that
     * callers may change.
     */
    private static List itemsOf(Object stored) {
        return stored == null ? Collections15.arrayList() : Collections15.arrayList(Arrays.asList((Object[]) stored));
    }

    /**
     * A created issue that failed may still have got a server id, so it is read as on success; a
     * conflict also marks the result renamed.
     */
    private void fillFailureResult(ExportState export, ChangeTracker tracker, AuthException error, List steps, boolean created) {
        export.setLabel(tracker.getToken());
        if (created) {
            applyCreatedIssueId(export, tracker);
        }
        if (error instanceof UploadConflictException) {
            export.markRenamed();
        }
        if (tracker.isFlagged()) {
            export.setOptions(tracker.getIndexMap());
        }
        // always discard the edit history
        export.putValue(getJiraContext().getContainer().fieldBindings.editHistoryField.getKey2(), null);
    }

    /**
     * A successful response without a key is treated as an incompatible server; the result is
     * marked updated only after the key, id, options and history removal are set.
     */
    private void applyUploadResponse(ExportState export, ChangeTracker tracker, boolean created) {
        String key = tracker.getToken();
        if (key == null) {
            throw new CompatibilityException("no key");
        }
        export.setLabel(key);
        if (created) {
            IssueValues context = applyCreatedIssueId(export, tracker);
            if (context != null) {
                // For a new issue, the key in the response must match the value under issueKeyKey,
                // ignoring case.
                assert key.equalsIgnoreCase((String) context.get(IssueValues.issueKeyKey)) : key + " " + context.get(IssueValues.issueKeyKey);
            }
        }
        export.setOptions(tracker.getIndexMap());
        // the edit history's steps are performed: discarded as after a failure
        export.putValue(getJiraContext().getContainer().fieldBindings.editHistoryField.getKey2(), null);
        export.markUpdated();
    }

    /**
     * Parses the server id from defaultKey; a missing value or one below zero, the -1 default
     * passed to Util.toInt included, is logged and sets no limit, so scheduleUpdate does nothing
     * for it.
     */
    private IssueValues applyCreatedIssueId(ExportState export, ChangeTracker tracker) {
        IssueValues context = tracker.getContext();
        if (context != null) {
            String id = (String) context.get(IssueValues.defaultKey);
            if (id == null) {
                assert false : "no issue id after createIssue";
                Log.warn("no issue id after createIssue");
            } else {
                int value = Util.toInt(id, -1);
                if (value < 0) {
                    assert false : "invalid issue id [" + id + "]";
                    Log.warn("invalid issue id [" + id + "]");
                } else {
                    export.setLimit(value);
                }
            }
        } else {
            Log.warn("no jtissue after createIssue");
        }
        return context;
    }

    /**
     * Returns true when the upload must not go on; the state has then already been set and the
     * client is not created.
     */
    private boolean initialize() {
        String error = getJiraContext().getPermissions().getErrorMessage();
        if (error != null) {
            setState(UploadState.FAILED);
            getProgress().addError(error);
            return true;
        }
        try {
            JiraContext context = getJiraContext();
            service = context.getClient(DownloadType.UPLOAD);
            DateFormat format = context.getContainer().getDateFormat(context.getSettings(), false);
            if (format != null) {
                service.setDateFormat(format);
            }
            return false;
        } catch (NotConfiguredException e) {
            setState(UploadState.STOPPED);
            getProgress().setDone();
            Log.warn("connection " + getCache() + " is not configured");
            return true;
        }
    }

    /**
     * Each failure is recorded with its status category and also sets the upload state to FAILED.
     */
    private void addFailure(FieldValue eo, AuthException error) {
        failures.add(new IssueHistoryEvent(eo, error, getJiraContext(), SyncController.toStatusCategory(error)));
        setState(UploadState.FAILED);
    }

    public IssueSource getCache() {
        return getJiraContext().getSettings();
    }

    /**
     * The attribute is expected to be present; with assertions off a missing one returns null.
     */
    private Object lookupField(TypedKey key) {
        JiraContext source = getFieldSource();
        Object o = source.getAttribute(key);
        assert o != null : source;
        return o;
    }

    private JiraContext getFieldSource() {
        return getJiraContext();
    }

    final JiraContext getJiraContext() {
        return context.getProject();
    }

    private Environment getCredentials() {
        return context.getDefaults();
    }

    final Progress getProgress() {
        return context.getStatusSource();
    }

    public Progress getUploadProgress() {
        return uploadProgress;
    }

    void setState(UploadState state) {
        context.getStateHolder().setValue(state);
    }

}
