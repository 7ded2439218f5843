/*
 * Builds the issue's field descriptors through a FieldBuilder in the constructor and exposes them
 * both as typed fields and as column sources paired with the project attribute. Query code turns a
 * field's attribute into a server filter by mapping it to an IssueField through maps filled on
 * first use under a lock, then choosing one FilterFactory call per field. The FieldChange array
 * taken from the builder feeds a FieldProcessorChain, and that chain drives change detection,
 * writing of upload requests, validation, editor opening and value adapters. Downloaded link lists
 * come back through updateFieldValues, which resolves values to stored references and writes only
 * when they differ.
 */
package app.issue;

import org.almworks.util.TypedKey;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Defines the issue fields, their dependencies and the behavior for viewing and editing issues.
 */
public class IssueFields {
    public final LinkedFieldDescriptor labelsField;
    public final LinkedFieldDescriptor descriptionField;
    public final ReferenceField typeField;
    public final ArtifactFilter summaryField;
    public final ArtifactFilter idField;
    public final ArtifactFilter environmentField;
    public final LinkedFieldDescriptor createdField;
    public final LinkedFieldDescriptor resolvedField;
    public final LinkedFieldDescriptor updatedField;
    public final LinkedFieldDescriptor originalEstimateField;
    public final LinkedFieldDescriptor timeSpentField;
    public final LinkedFieldDescriptor remainingEstimateField;
    public final ReferenceField priorityField;
    public final ReferenceField statusField;
    public final ReferenceField resolutionField;
    public final ReferenceField projectField;
    public final ColumnSpec componentsField;
    public final ColumnSpec affectsVersionsField;
    public final ColumnSpec fixVersionsField;
    public final ColumnSpec assigneeField;
    public final ColumnSpec reporterField;
    public final LinkField workflowField;
    public final IssueLinkField attachmentsField;
    /**
     * The links of the issue (the same field as attachmentsField), whose other ends are told when
     * the issue is deleted.
     */
    public final IssueLinkField linkedIssues;
    /**
     * The alias of the issue's id and address, cleared when the issue is deleted.
     */
    public final FieldBinding idUriAliasKey;
    public final LinkField commentsField;
    public final FieldBinding workflowActionsField;
    public final FieldBinding worklogsField;
    public final FieldBinding worklogPermissionsField;
    public final FieldBinding editHistoryField;
    public final EditHistoryAction editHistory;
    /**
     * The issue state kept by older versions; JiraConnector's migration clears its values.
     */
    public final FieldBinding stateBinding;
    public final LinkedFieldDescriptor dueDateField;
    public final ReferenceField securityLevelField;
    public final UserListField votingField;
    public final UserListField watchingField;

    public final LinkedFieldDescriptor canEditWatchersField;
    public final LinkedFieldDescriptor canVoteField;
    public final LinkedFieldDescriptor canEditOwnCommentsField;
    public final LinkedFieldDescriptor canEditAllCommentsField;
    public final LinkedFieldDescriptor canDeleteOwnCommentsField;
    public final LinkedFieldDescriptor canDeleteAllCommentsField;

    public final EstimateWriter historyTracker;

    /**
     * Filled on the first getDefaultFields call and never cleared, so its six entries are built
     * once; callers receive this list itself, not a copy.
     */
    private final List defaultFields = Collections15.arrayList();
    /**
     * Field reference to IssueField, filled on first use by getFieldId; every filter builder and
     * getFieldKeys depend on it, so a field missing here yields null filters.
     */
    private final Map keyToFieldId = Collections15.hashMap();

    private final NoComponentRow componentsHandler;
    private final VersionEditor versionsHandler;
    /**
     * Text storage key to IssueField, filled only by getTextSearchFields; buildTextFilter and
     * getFieldIdValues read it without filling it, so they see it empty until getTextSearchFields
     * has run once.
     */
    private final Map fieldIdsByKey = Collections15.hashMap();
    final CommentAttributes workflowSource;
    final AttachmentFieldSet historySource;
    private final WorkflowActionDef workflowActionsSource;
    final WorklogManager worklogSource;
    /**
     * The processors of this chain are what hasChanges, applyFields, validateFields, createAdapter
     * and the editor opened by createEditor work through.
     */
    private final FieldProcessorChain fieldSet;
    /**
     * The FieldChange array the builder returned in the constructor; getFieldOwner indexes its
     * LinkField members by their required keys.
     */
    private FieldChange[] plugins;
    /**
     * Null until the first getFieldOwner call builds it from plugins.
     */
    private Map fieldsByType;
    private final UserGroupField dataResolver;
    final LinkManager attachmentSource;
    final CustomFieldsChange fieldRenderer;
    final ActionTarget stateHolder;
    private final ComponentContainer context;
    private final IssueValueProvider templates;
    /**
     * Both handlers receive this object; renderFields passes both to the store, and createEditor
     * reuses listener, so view updates and editing share one listener.
     */
    private final SoapAdapter viewHandler = new SoapAdapter(this);
    private final ChangeApplier listener = new ViewConfigurer(this);
    /**
     * Taken from the builder after the fields above were registered; each column source, the
     * filters of createUrlDescriptor and createSubtask, and the assertion in getStringValue use
     * it.
     */
    public final Artifact project;
    /**
     * The fields as the issue table's columns take them: as column sources of the issue items, and
     * the bindings and parts that some columns are made of. The transitions are the workflow
     * actions; the work log totals are the time spent; the comments and attachments are the fields
     * that the comment attributes and the attachment set made. lastViewed, the version the issue is meant
     * for, and rank, sprint and epic of planning boards are kept locally; no processor handles them.
     */
    public final FieldColumnSource key;
    public final FieldColumnSource summary;
    public final FieldColumnSource type;
    public final FieldColumnSource created;
    public final FieldColumnSource description;
    public final FieldColumnSource environment;
    public final FieldColumnSource labels;
    public final FieldColumnSource originalEstimate;
    public final FieldColumnSource remainingEstimate;
    public final FieldColumnSource timeSpent;
    public final FieldColumnSource securityLevel;
    public final FieldColumnSource dueDate;
    public final FieldColumnSource priority;
    public final FieldColumnSource status;
    public final FieldColumnSource resolution;
    public final FieldColumnSource assignee;
    public final FieldColumnSource components;
    public final FieldColumnSource affectsVersions;
    public final FieldColumnSource fixVersions;
    public final FieldColumnSource targetVersions;
    public final FieldColumnSource customFields;
    public final FieldColumnSource rank;
    public final FieldColumnSource sprint;
    public final FieldColumnSource epic;
    public final FieldBinding updated;
    public final FieldBinding resolved;
    public final FieldBinding reporter;
    public final FieldBinding lastViewed;
    public final FieldBinding customField;
    public final FieldConfig customFieldConfig;
    public final FieldBinding transitions;
    public final FieldBinding worklogs;
    public final FieldBinding worklogTotals;
    public final LinkField comments;
    public final LinkField attachments;
    public final UserListColumns votes;
    public final UserListColumns watchers;

    /**
     * Fields meant to be processed must be registered through fieldBuilder before the builder's
     * fields are taken into plugins; the column sources at the end only wrap bindings made
     * earlier, so their order does not affect processing.
     */
    public IssueFields(ComponentContainer editContext, FieldBuilder fieldBuilder, AbstractNamedIdItem issueTypeData,
        PriorityField priorityData, AbstractNamedIdItem statusData, AbstractNamedIdItem resolutionData,
        Artifact defaultResolution,
        ReferenceField projectField, NoComponentRow componentsField, VersionEditor versionsField,
        UserGroupField dataResolver, CommentAttributes commentSource, LinkManager attachmentSource,
        LinkedFieldDescriptor labelsField, LinkedFieldDescriptor descriptionField,
        AttachmentFieldSet historySource, WorkflowActionDef workflowActionsSource, SecurityLevelField securityLevels,
        WorklogManager worklogSource)
    {
        this.context = editContext;
        this.labelsField = labelsField;
        this.descriptionField = descriptionField;
        this.dataResolver = dataResolver;
        this.attachmentSource = attachmentSource;
        this.worklogSource = worklogSource;
        // The builder returns a general type, so each cast fixes the expected descriptor; a
        // builder returning another type fails here with ClassCastException during construction.
        this.updatedField = (LinkedFieldDescriptor) fieldBuilder.addDateFieldHandler(IssueField.UPDATED, "Updated", false);
        this.summaryField = fieldBuilder.addMultiFieldProxy(IssueField.SUMMARY, "Summary", true, true);
        this.createdField = (LinkedFieldDescriptor) fieldBuilder.addDateField(IssueField.CREATED, "Created", false, false);
        this.resolvedField = (LinkedFieldDescriptor) fieldBuilder.addDateField(IssueField.RESOLVED, "Resolved", true, false);
        this.dueDateField = (LinkedFieldDescriptor) fieldBuilder.addDateField(IssueField.DUE, "Due Date", true, true);
        // The item is registered and the same object returned by addItem becomes idField, whose
        // key2 serves description() and the text search map.
        this.idField = (ArtifactFilter) fieldBuilder.addItem(new DescriptionField(fieldBuilder));
        this.environmentField = fieldBuilder.addMultiFieldProxy(IssueField.ENVIRONMENT, "Environment", true, true);
        this.typeField = fieldBuilder.createReferenceField(IssueField.TYPE_ID, issueTypeData, "Type", null,
            issueTypeData.getDefaultValue(), true);
        this.priorityField = fieldBuilder.addLinkField(IssueField.PRIORITY_ID, priorityData, "Priority",
            priorityData.noPriorityValue);
        this.securityLevelField = fieldBuilder.createReferenceField(IssueField.SECURITY_ID, securityLevels,
            "Security Level", securityLevels.getDefaultValue(), securityLevels.getDefaultValue(), false);
        this.statusField = fieldBuilder.createReferenceField(IssueField.STATUS_ID, statusData, "Status",
            statusData.getDefaultValue(), null, true);
        this.resolutionField = fieldBuilder.addLinkField(IssueField.RESOLUTION_ID, resolutionData,
            "Resolution", defaultResolution);
        this.projectField = projectField;

        this.componentsHandler = componentsField;
        // The handler is kept beside the field it made, because buildFieldValue needs it to
        // convert selected components with convertAll.
        this.componentsField = (ColumnSpec) fieldBuilder
            .addItem(this.componentsHandler.createField(fieldBuilder, IssueField.LIST_COMPONENTS,
                "Components", IssueField.LIST_COMPONENT_IDS));

        // One version handler makes both version collections and converts values for both the
        // fix-version and affects-version filters in buildFieldValue.
        this.versionsHandler = versionsField;
        this.affectsVersionsField = (ColumnSpec) fieldBuilder.addItem(this.versionsHandler.createCollection(
            fieldBuilder, IssueField.LIST_VERSIONS, "Affects Versions", IssueField.LIST_VERSION_IDS));
        this.fixVersionsField = (ColumnSpec) fieldBuilder.addItem(this.versionsHandler.createCollection(
            fieldBuilder, IssueField.LIST_FIXED_VERSION, "Fix Versions", IssueField.LIST_FIXED_VERSION_IDS));
        this.assigneeField = (ColumnSpec) fieldBuilder.addItem(
            this.dataResolver.assigneeColumn(fieldBuilder));
        this.reporterField = (ColumnSpec) fieldBuilder.addItem(
            this.dataResolver.reporterColumn(fieldBuilder, this.context));

        this.watchingField = new UserListField(fieldBuilder, "watching", dataResolver,
            IssueField.LIST_WATCHERS, IssueField.WATCHERS_COUNT, IssueField.WATCHING, "Watchers",
            "Watching", "I Watch", true);
        this.votingField = new UserListField(fieldBuilder, "voting", dataResolver,
            IssueField.LIST_VOTERS, IssueField.VOTES, IssueField.VOTED, "Voters",
            "Votes", "I Voted", false);
        // Registering the two user lists adds them to the builder before plugins are taken; votes
        // and watchers later wrap these same objects.
        fieldBuilder.addItem(watchingField);
        fieldBuilder.addItem(votingField);

        // All six permission flags are boolean fields built with the same three flags, differing
        // only in their key and label.
        this.canEditWatchersField = (LinkedFieldDescriptor) fieldBuilder.addBooleanField(IssueField.CAN_EDIT_WATCHERS, "can edit watchers", true, false, true);
        this.canVoteField = (LinkedFieldDescriptor) fieldBuilder.addBooleanField(IssueField.CAN_VOTE, "can vote", true, false, true);
        this.canEditOwnCommentsField = (LinkedFieldDescriptor) fieldBuilder.addBooleanField(IssueField.CAN_EDIT_OWN_COMMENTS, "can edit own comments", true, false, true);
        this.canEditAllCommentsField = (LinkedFieldDescriptor) fieldBuilder.addBooleanField(IssueField.CAN_EDIT_ALL_COMMENTS, "can edit all comments", true, false, true);
        this.canDeleteOwnCommentsField = (LinkedFieldDescriptor) fieldBuilder.addBooleanField(IssueField.CAN_DELETE_OWN_COMMENTS, "can delete own comments", true, false, true);
        this.canDeleteAllCommentsField = (LinkedFieldDescriptor) fieldBuilder.addBooleanField(IssueField.CAN_DELETE_ALL_COMMENTS, "can delete all comments", true, false, true);

        // The comment source makes workflowField; its storage key2 is what comments() returns and
        // what getTextSearchFields maps to LIST_COMPONENTS' sibling LIST_COMMENTS, and the
        // comments column is this same object.
        this.workflowSource = commentSource;
        this.workflowField = (LinkField) fieldBuilder.addItem(this.workflowSource.createLinkField(fieldBuilder));
        this.historySource = historySource;
        // commentsField is made by historySource; updateSprint writes resolved links into its
        // storage using historySource's table, and the attachments column is this same field.
        this.commentsField = (LinkField) fieldBuilder.addItem(historySource.createAttachmentField(fieldBuilder));
        // attachmentsField comes from the link manager's cache for this builder; linkedIssues then
        // points at the very same object, so both names share one value.
        this.attachmentsField = (IssueLinkField) fieldBuilder.addItem(this.attachmentSource.getCache(fieldBuilder));
        this.linkedIssues = this.attachmentsField;
        this.idUriAliasKey = fieldBuilder.addBinaryField("idUriAlias", null, false);

        // Registered so the custom-field change handler is among the builder's fields when plugins
        // are taken.
        this.fieldRenderer = new CustomFieldsChange(this.context);
        fieldBuilder.addItem(fieldRenderer);

        this.project = fieldBuilder.getAttribute();

        // These three integer fields, with worklogsField and editHistoryField, are handed to
        // historyTracker below, so they must exist before it is built.
        this.remainingEstimateField = (LinkedFieldDescriptor) fieldBuilder.addIntegerField(IssueField.ESTIMATE_SECONDS, "Remaining Estimate", true, true);
        this.timeSpentField = (LinkedFieldDescriptor) fieldBuilder.addIntegerField(IssueField.TIMESPENT_SECONDS, "Time Spent", true, false);
        this.originalEstimateField = (LinkedFieldDescriptor) fieldBuilder.addIntegerField(IssueField.ORIGINAL_ESTIMATE_SECONDS, "Original Estimate", true, true);

        this.stateHolder = new ActionTarget();
        this.workflowActionsSource = workflowActionsSource;
        // Bound to the workflow source's project; updateWorkflowActions later replaces its stored
        // references from downloaded children.
        this.workflowActionsField = fieldBuilder.addBinding("WorkflowActions", this.workflowActionsSource.getProject(), true);
        this.worklogsField =
            fieldBuilder.addBinding("Worklogs", worklogSource.currentUser, true);
        this.worklogPermissionsField = fieldBuilder.addIntegerField(
            "worklogPermissions", "Worklog Permissions", true);
        // hasChanges treats any non-empty byte array stored in this field as a pending change,
        // before any processor is asked.
        this.editHistoryField = fieldBuilder.addBinaryField("editHistory", null, true);
        this.editHistory = new EditHistoryAction(editHistoryField);
        this.historyTracker = new EstimateWriter(editHistoryField, originalEstimateField, remainingEstimateField,
            timeSpentField, worklogsField, worklogSource);
        // Every field registered above is in place before this call, so the processor chain built
        // from the result can include them.
        this.plugins = fieldBuilder.getAllFields(new FieldChange[0]);
        fieldSet = new FieldProcessorChain(this.labelsField, plugins, project);
        // findByName uses this handler over descriptionField both to look up and to delete a
        // stored issue by its key string.
        templates = new StringFieldHandler(project, this.descriptionField);
        // Made after the plugins were taken: no processor handles it, only the migration that
        // clears its old values reads it.
        this.stateBinding = fieldBuilder.addBinaryField("state", null, false);
        // Each column source pairs a field or binding with project; reference and column fields
        // pass their binding through getBinding rather than the field object.
        this.key = new FieldColumnSource(idField, project);
        this.summary = new FieldColumnSource(summaryField, project);
        this.type = new FieldColumnSource(typeField.getBinding(), project);
        this.created = new FieldColumnSource(createdField, project);
        this.description = new FieldColumnSource(this.descriptionField, project);
        this.environment = new FieldColumnSource(environmentField, project);
        this.labels = new FieldColumnSource(this.labelsField, project);
        this.originalEstimate = new FieldColumnSource(originalEstimateField, project);
        this.remainingEstimate = new FieldColumnSource(remainingEstimateField, project);
        this.timeSpent = new FieldColumnSource(timeSpentField, project);
        this.securityLevel = new FieldColumnSource(securityLevelField.getBinding(), project);
        this.dueDate = new FieldColumnSource(dueDateField, project);
        this.priority = new FieldColumnSource(priorityField.getBinding(), project);
        this.status = new FieldColumnSource(statusField.getBinding(), project);
        this.resolution = new FieldColumnSource(resolutionField.getBinding(), project);
        this.assignee = new FieldColumnSource(assigneeField.getBinding(), project);
        this.components = new FieldColumnSource(this.componentsField.getBinding(), project);
        this.affectsVersions = new FieldColumnSource(affectsVersionsField.getBinding(), project);
        this.fixVersions = new FieldColumnSource(fixVersionsField.getBinding(), project);
        // TargetVersions is bound with a null artifact and kept only inside its column source, so
        // no other member reaches this binding.
        this.targetVersions = new FieldColumnSource(fieldBuilder.addBinding("TargetVersions", (Artifact) null, false), project);
        // customField is kept as a public binding as well as being wrapped in the customFields
        // column source.
        this.customField = fieldBuilder.addBinding("CustomFields", (Artifact) null, false);
        this.customFields = new FieldColumnSource(customField, project);
        this.customFieldConfig = CustomFieldAttributes.createFieldConfig();
        this.rank = new FieldColumnSource(fieldBuilder.addStringBinding("Rank", null, false), project);
        this.sprint = new FieldColumnSource(fieldBuilder.addStringBinding("Sprint", null, false), project);
        this.epic = new FieldColumnSource(fieldBuilder.addStringBinding("Epic", null, false), project);
        // From here the column names are aliases of fields already built: each name refers to the
        // same object as its source field, so nothing new is registered.
        this.updated = updatedField;
        this.resolved = resolvedField;
        this.reporter = reporterField.getBinding();
        this.lastViewed = fieldBuilder.addDateAttribute("LastViewed", false);
        this.transitions = workflowActionsField;
        this.worklogs = worklogsField;
        this.worklogTotals = timeSpentField;
        this.comments = workflowField;
        this.attachments = commentsField;
        this.votes = new UserListColumns(votingField, project);
        this.watchers = new UserListColumns(watchingField, project);
    }

    /**
     * Lazily fills the list on first call under its own lock; once six configs are in it, it is
     * never empty again, so later calls return the same list with no rebuild.
     */
    public Collection getDefaultFields() {
        synchronized (defaultFields) {
            if (defaultFields.isEmpty()) {
                defaultFields.add(typeField.getFieldConfig());
                defaultFields.add(projectField.getFieldConfig());
                defaultFields.add(componentsField.getFieldConfig());
                defaultFields.add(statusField.getFieldConfig());
                defaultFields.add(resolutionField.getFieldConfig());
                defaultFields.add(priorityField.getFieldConfig());
            }
            return defaultFields;
        }
    }

    /**
     * Synchronized on this, so the index is built once even when several threads ask first. Only
     * plugins that are LinkFields count; each of their required keys maps to the field. If two
     * LinkFields require the same key, the later one in plugins overwrites the earlier, and a key
     * no LinkField requires returns null.
     */
    public synchronized LinkField getFieldOwner(IssueField key) {
        if (fieldsByType == null) {
            fieldsByType = Collections15.hashMap();
            for (int i = 0; i < plugins.length; i++) {
                FieldChange field = plugins[i];
                if (field instanceof LinkField) {
                    LinkField linkField = (LinkField) field;
                    // The unchecked cast assumes getRequiredFieldKeys holds only IssueField
                    // values; any other element fails with ClassCastException here.
                    for (IssueField requiredKey : (Collection<IssueField>) linkField.getRequiredFieldKeys()) {
                        fieldsByType.put(requiredKey, linkField);
                    }
                }
            }
        }
        return (LinkField) fieldsByType.get(key);
    }

    /**
     * Returns null when the attribute is not one getFieldId knows. Each branch picks one filter
     * per field, and an empty selection is treated per field: project, status, type, priority and
     * resolution give no filter, while the list fields give the factory's empty-list, empty-keys
     * or empty-set filter.
     */
    public BaseMarker buildFieldValue(Artifact id, Collection values) {
        IssueField key = getFieldId(id);
        if (key == null) {
            return null;
        }

        if (key == IssueField.PROJECT) {
            return values.isEmpty()
                ? null
                : FilterFactory.createInFilter(projectField.convertAll(values));
        }
        if (key == IssueField.LIST_COMPONENTS) {
            return values.isEmpty() ? FilterFactory.createEmptyListValuesFilter() : FilterFactory
                .createListValuesFilter(componentsHandler.convertAll(values));
        }
        if (key == IssueField.LIST_FIXED_VERSION) {
            return values.isEmpty() ? FilterFactory.createEmptyKeysFilter() : FilterFactory
                .createKeysFilter(versionsHandler.convertAll(values));
        }
        if (key == IssueField.LIST_VERSIONS) {
            return values.isEmpty() ? FilterFactory.createEmptySetValuesFilter() : FilterFactory
                .createSetValuesFilter(versionsHandler.convertAll(values));
        }
        if (key == IssueField.STATUS) {
            // Copying first leaves the caller's collection untouched and makes it removable;
            // findFieldValue passes an immutable singleton, whose remove would throw
            // UnsupportedOperationException. Example: values {none} becomes empty after removal,
            // so the result is null.
            values = Collections15.arrayList(values);
            values.remove(this.statusField.getNoneValue());
            return values.isEmpty()
                ? null
                : FilterFactory.createParentIdsFilter(statusField.convertAll(values));
        }
        if (key == IssueField.TYPE) {
            return values.isEmpty()
                ? null
                : FilterFactory.createNotInFilter(typeField.convertAll(values));
        }
        if (key == IssueField.PRIORITY) {
            // Same copy as for status; dropping the priority none value means a selection of only
            // that value yields no filter.
            values = Collections15.arrayList(values);
            values.remove(priorityField.getNoneValue());
            return values.isEmpty()
                ? null
                : FilterFactory.createPriorityIdsFilter(priorityField.convertAll(values));
        }
        if (key == IssueField.RESOLUTION) {
            values = Collections15.arrayList(values);
            // The resolution none value cannot be converted like the others, so it is noted,
            // removed, then added back as a marker after conversion. Example: {none, r1} gives
            // others = [converted r1, -1]; {none} alone gives [-1], which still builds a filter.
            boolean include = false;
            if (values.contains(this.resolutionField.getNoneValue())) {
                include = true;
                values.remove(resolutionField.getNoneValue());
            }
            List others = Collections15.arrayList();
            // convertInto appends the converted ids to others instead of returning a new
            // collection.
            resolutionField.convertInto(values, others);
            // -1 stands for the "none" resolution
            if (include) {
                others.add(Integer.valueOf(-1));
            }
            return others.isEmpty()
                ? null
                : FilterFactory.createResolutionIdsFilter(others);
        }
        // The security field is known but builds no filter, so it returns null rather than
        // reaching the assertion.
        if (key == IssueField.SECURITY) {
            return null;
        }
        // Reached by keys getFieldId knows but this method has no branch for, such as CREATED;
        // with assertions on it fails naming the key, otherwise it returns null.
        assert false : key;
        return null;
    }

    public BaseMarker buildFieldChange(Artifact id, Artifact user) {
        // Handles the user fields: an unassigned user gives the factory's empty filter, any other
        // user a filter on its display name from dataResolver.
        IssueField key = getFieldId(id);
        if (key == null) {
            return null;
        }
        if (key == IssueField.REPORTER) {
            return dataResolver.isUnassigned(user)
                ? FilterFactory.createEmptyAssigneeFilter()
                : FilterFactory.createAssigneeUserFilter(dataResolver.toDisplayName(user));
        }
        if (key == IssueField.ASSIGNEE) {
            return dataResolver.isUnassigned(user)
                ? FilterFactory.createEmptyReporterFilter()
                : FilterFactory.createReporterUserFilter(dataResolver.toDisplayName(user));
        }
        // Security again yields no filter; any other known key trips the assertion or returns
        // null.
        if (key == IssueField.SECURITY) {
            return null;
        }
        assert false : key;
        return null;
    }

    /**
     * The filter for one value of a field: user fields and security go through buildFieldChange,
     * the other fields through buildFieldValue with the single value.
     */
    public BaseMarker findFieldValue(Artifact id, Object value) {
        // An unknown attribute gives a null key and falls through to buildFieldValue, which looks
        // it up again and returns null.
        IssueField key = getFieldId(id);
        if (key == IssueField.REPORTER || key == IssueField.ASSIGNEE || key == IssueField.SECURITY)
            return buildFieldChange(id, (Artifact) value);
        return buildFieldValue(id, Collections.singleton(value));
    }

    /**
     * The values of the issue's fields in the version.
     */
    public FieldState getValue(ArtifactValue issue) {
        // A new FieldState is made on every call, reading through this object.
        return new FieldState(this, issue);
    }

    /**
     * The built-in issue field stored under the attribute, or null for a custom field.
     */
    public IssueField getBuiltInField(Artifact attribute) {
        return getFieldId(attribute);
    }

    /**
     * The first call fills 23 entries under the map's lock; later calls only read. A null or
     * unmapped attribute returns null. If two fields shared a reference, the later put would win
     * and the earlier IssueField would be unreachable.
     */
    public IssueField getFieldId(Artifact id) {
        synchronized (keyToFieldId) {
            if (keyToFieldId.isEmpty()) {
                keyToFieldId.put(projectField.getRef(), IssueField.PROJECT);
                keyToFieldId.put(componentsField.getRef(), IssueField.LIST_COMPONENTS);
                keyToFieldId.put(fixVersionsField.getRef(), IssueField.LIST_FIXED_VERSION);
                keyToFieldId.put(affectsVersionsField.getRef(), IssueField.LIST_VERSIONS);
                keyToFieldId.put(typeField.getRef(), IssueField.TYPE);
                keyToFieldId.put(statusField.getRef(), IssueField.STATUS);
                keyToFieldId.put(priorityField.getRef(), IssueField.PRIORITY);
                keyToFieldId.put(securityLevelField.getRef(), IssueField.SECURITY);
                keyToFieldId.put(resolutionField.getRef(), IssueField.RESOLUTION);
                keyToFieldId.put(assigneeField.getRef(), IssueField.ASSIGNEE);
                keyToFieldId.put(reporterField.getRef(), IssueField.REPORTER);
                keyToFieldId.put(createdField.getRef(), IssueField.CREATED);
                keyToFieldId.put(resolvedField.getRef(), IssueField.RESOLVED);
                keyToFieldId.put(dueDateField.getRef(), IssueField.DUE);
                keyToFieldId.put(updatedField.getRef(), IssueField.UPDATED);
                keyToFieldId.put(idField.getRef(), IssueField.DESCRIPTION);
                keyToFieldId.put(environmentField.getRef(), IssueField.ENVIRONMENT);
                keyToFieldId.put(originalEstimateField.getRef(), IssueField.ORIGINAL_ESTIMATE_SECONDS);
                keyToFieldId.put(remainingEstimateField.getRef(), IssueField.ESTIMATE_SECONDS);
                keyToFieldId.put(timeSpentField.getRef(), IssueField.TIMESPENT_SECONDS);
                keyToFieldId.put(this.descriptionField.getRef(), IssueField.KEY);
                keyToFieldId.put(labelsField.getRef(), IssueField.KEY_ID);
                keyToFieldId.put(summaryField.getRef(), IssueField.SUMMARY);
            }
            return (IssueField) keyToFieldId.get(id);
        }
    }

    /**
     * The keys that the texts of text searches are stored under (see getTextSearchFields).
     */
    public Artifact summary() {
        // These accessors return the same key2 values that getTextSearchFields registers, so
        // callers can pick a text key without filling that map.
        return summaryField.getKey2();
    }

    public Artifact description() {
        return idField.getKey2();
    }

    public Artifact comments() {
        // The comments key is taken from workflowField's storage, not from the field itself,
        // matching the text search map.
        return workflowField.getFieldStorage().getKey2();
    }

    public Artifact environment() {
        return environmentField.getKey2();
    }

    /**
     * The keys of the fields that getFieldId knows.
     */
    public Collection getFieldKeys() {
        // The null lookup only forces the lazy fill; the keys are then copied under the lock, so
        // later map changes do not affect the returned list.
        getFieldId(null);
        synchronized (keyToFieldId) {
            return Collections15.arrayList(keyToFieldId.keySet());
        }
    }

    /**
     * Returns the keys of the fields that can be searched by text.
     */
    public Collection getTextSearchFields() {
        // Fills four text storage keys on first call under the lock and returns a copy of the
        // keys; this call is what makes buildTextFilter and getFieldIdValues see any entries.
        synchronized (fieldIdsByKey) {
            if (fieldIdsByKey.isEmpty()) {
                fieldIdsByKey.put(summaryField.getKey2(), IssueField.SUMMARY);
                fieldIdsByKey.put(idField.getKey2(), IssueField.DESCRIPTION);
                fieldIdsByKey.put(environmentField.getKey2(), IssueField.ENVIRONMENT);
                fieldIdsByKey.put(workflowField.getFieldStorage().getKey2(), IssueField.LIST_COMMENTS);
            }
            return Collections15.arrayList(fieldIdsByKey.keySet());
        }
    }

    public BaseMarker buildTextFilter(Set keys, List words, boolean strict) {
        // Keys that are not text search keys are dropped silently. Example: {summary key, unknown
        // key} gives [SUMMARY]; if none match, an empty field list still goes to the factory.
        List fields = Collections15.arrayList(keys.size());
        for (Artifact fieldKey : (Set<Artifact>) keys) {
            IssueField field = (IssueField) fieldIdsByKey.get(fieldKey);
            if (field != null) {
                fields.add(field);
            }
        }
        return FilterFactory.createTextFilterFromList(words, strict, fields);
    }

    /**
     * Returns null for an unknown attribute. A date filter is chosen per date field, and from
     * selects the after or before variant.
     */
    public BaseMarker buildDateValue(Artifact id, Date value, boolean from) {
        IssueField key = getFieldId(id);
        if (key == null) {
            return null;
        }
        // An upper bound is moved one day later, so a bound given as midnight of the 5th becomes
        // midnight of the 6th and takes in the whole day. Calendar uses the default time zone and
        // carries over month and year ends, so 31 December becomes 1 January. value must not be
        // null here, since setTime reads it.
        if (!from) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(value);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            value = calendar.getTime();
        }
        if (key == IssueField.CREATED) {
            return from
                ? FilterFactory.createUpdatedAfterFilter(value)
                : FilterFactory.createUpdatedBeforeFilter(value);
        }
        if (key == IssueField.UPDATED) {
            return from
                ? FilterFactory.createDueAfterFilter(value)
                : FilterFactory.createDueBeforeFilter(value);
        }
        if (key == IssueField.DUE) {
            return from
                ? FilterFactory.createResolvedAfterFilter(value)
                : FilterFactory.createResolvedBeforeFilter(value);
        }
        if (key == IssueField.RESOLVED) {
            return from
                ? FilterFactory.createCreatedAfterFilter(value)
                : FilterFactory.createCreatedBeforeFilter(value);
        }
        // Keys getFieldId knows but that are not date fields fail the assertion, or return null
        // without assertions.
        assert false : id + " " + key;
        return null;
    }

    public Collection getFieldIdValues() {
        // A live view of the text search map's values, empty until getTextSearchFields has run.
        return fieldIdsByKey.values();
    }

    public Artifact getIssueKey(ArtifactValue item) {
        // Reads the project field's binding from the item and casts the stored value to Artifact.
        return (Artifact) projectField.getBinding().get(item);
    }

    /**
     * The issue's key.
     */
    public String keyOf(ArtifactValue issue) {
        return (String) descriptionField.getValue(issue);
    }

    /**
     * Null value or map means no change. Pending edit history counts first; otherwise the first
     * processor that matches ends the search. Example: an empty history array with no matching
     * processor returns false.
     */
    public boolean hasChanges(FieldValue value, Map values) {
        if (values == null || value == null) {
            return false;
        }
        // The values map is keyed by a field's key2, so the history entry is found under
        // editHistoryField's key2.
        Bindings historyState = (Bindings) values.get(editHistoryField.getKey2());
        if (historyState != null) {
            byte[] textData = (byte[]) editHistoryField.readValue(historyState);
            if (textData != null && textData.length > 0)
                return true;
        }
        List changes = fieldSet.getProcessors();
        for (int i = 0; i < changes.size(); i++) {
            FieldChange change = (FieldChange) changes.get(i);
            if (change.matches(value, values))
                return true;
        }
        return false;
    }

    public void fillIssueUpdate(FieldValue original, ChangeTracker tracker) {
        // The token comes from the base version, while the timestamp is the updated date of the
        // current item; the two are read from different versions on purpose of comparison with the
        // server's copy.
        ArtifactValue resource = original.getVersion(Flags.BASE);
        tracker.setToken(getStringValue(resource));
        ArtifactValue item = original.getArtifactValue();
        Date timestamp = (Date) updatedField.getValue(item);
        tracker.setTimestamp(timestamp);
        Map changes = FieldUtils.getChanges(item);
        Artifact projectKey = projectField.getRef();
        // A project or type change whose value equals the base value is removed, so a value
        // changed and changed back is not sent. Example: project A to B to A leaves A in changes,
        // equal to base, so it is dropped.
        if (changes.containsKey(projectKey)) {
            if (Util.equals(changes.get(projectKey), resource.get(projectKey)))
                changes.remove(projectKey);
        }
        Artifact typeKey = typeField.getRef();
        if (changes.containsKey(typeKey)) {
            if (Util.equals(changes.get(typeKey), resource.get(typeKey)))
                changes.remove(typeKey);
        }
        applyFields(tracker.getChangeSet(), changes, item);
    }

    public String getStringValue(Artifact type) {
        String value = (String) descriptionField.getValue(type);
        // With assertions on, a null value is accepted only for items whose project attribute
        // equals this object's project.
        assert value != null || Util.equals(project,
            (Artifact) type.getFieldValue().getArtifactValue().get(IssueAttributes.PROJECT)) : type + " "
            + ((Artifact) type.getFieldValue().getArtifactValue().get(IssueAttributes.PROJECT)).getFieldValue().getDisplayName();
        return value;
    }

    public boolean hasFlag(Artifact item) {
        Integer value = (Integer) FieldBinding.toIssue(item).get(IssueAttributes.FLAG);
        // Only a stored value of exactly 1 counts as flagged; null or any other number gives
        // false.
        return value != null && value.intValue() == 1;
    }

    public IssueRequestParams applyFields(IssueRequestParams param, Map changes, ArtifactValue original) {
        // Each processor writes its part of the changes into param in chain order; the same param
        // is returned so callers can chain.
        List processors = fieldSet.getProcessors();
        for (int i = 0; i < processors.size(); i++) {
            FieldChange field = (FieldChange) processors.get(i);
            field.writeTo(param, changes, original);
        }
        return param;
    }

    boolean updateSprint(ArtifactSink issue, IssueQueryResult data, IssueProvider info) {
        // Null links mean the download carried none, so nothing is written and false is returned;
        // an empty collection still reaches updateFieldValues and stores an empty array.
        Collection sprints = data.getLinks();
        return sprints != null
            && updateFieldValues(issue, info, this.commentsField.getFieldStorage(), historySource
                .getTable(), sprints);
    }

    boolean updateWorkflowActions(ArtifactSink t, IssueQueryResult data, IssueProvider provider) {
        // Children may be null, in which case updateFieldValues stores null for the workflow
        // actions.
        return updateFieldValues(t, provider, workflowActionsField, workflowActionsSource.getHelper(),
            data.getChildren());
    }

    boolean updateWorklogs(ArtifactSink t, IssueQueryResult data, IssueProvider provider) {
        // The current worklogs are read from the base version and wrapped, so resolving downloaded
        // entries can match them.
        Artifact[] worklogs = (Artifact[]) worklogsField.get(t.getBase());
        SearchOptions history = data.getHistory();
        if (history == null)
            return false;
        // Both updates run before their results are combined, so permissions are applied even when
        // the worklog references already changed.
        boolean updated = updateFieldValues(t, provider, worklogsField, worklogSource.wrapWorklogs(worklogs),
            history.getValues());
        boolean updatedPermissions = worklogSource.applyFlags(t, worklogPermissionsField, history);
        return updated || updatedPermissions;
    }

    /**
     * Replaces the references stored in the field with those resolved from the given values.
     * Returns whether the stored references changed.
     */
    private boolean updateFieldValues(ArtifactSink t, IssueProvider provider, FieldBinding resolver,
        IssueValueProvider binder, Collection values)
    {
        // Null values store null, while an empty collection stores EMPTY_ARRAY, so "absent" and
        // "empty" stay distinct. Values that findRef cannot resolve are dropped: three values with
        // one unresolved store two references.
        Artifact[] original = (Artifact[]) resolver.get(t.getBase());
        Artifact[] replacement;
        if (values == null) {
            replacement = null;
        } else if (values.size() == 0) {
            replacement = FieldValue.EMPTY_ARRAY;
        } else {
            List list = Collections15.arrayList();
            for (Iterator ii = values.iterator(); ii.hasNext();) {
                Object value = ii.next();
                ArtifactValue item = provider.findRef(value, binder);
                if (item != null)
                    list.add(item);
            }
            replacement = (Artifact[]) list.toArray(new Artifact[list.size()]);
        }
        // The field is written only when the resolved array differs from what is stored, and the
        // result reports that write.
        boolean changed = !Util.equals(replacement, original);
        if (changed) {
            resolver.setValue(t, replacement);
        }
        return changed;
    }

    public void renderFields(IssueStore store, IssueQueryResult data) {
        store.updateItem(data, viewHandler, listener);
    }

    public Pair createEditor(IssueStore store, IssueBuilder issue) {
        ((IssueLinkService) getComponent(IssueLinkService.LOG)).reloadIndex();
        return store.open(issue, fieldSet, listener);
    }

    Object getComponent(TypedKey key) {
        Object component = context.getComponent(key);
        // With assertions off a missing component comes back as null, and the caller's cast and
        // use then fail.
        assert component != null : context + " " + key;
        return component;
    }

    /**
     * The connection's prototype of new issues: the item under the path, made in the issue type
     * with the connection's own item as its context.
     */
    public Artifact registerPrototype(IssuePrototypeContext source, String path, Artifact provider) {
        return source.getConnection().getOrCreate(path, new ContextPopulator(this, provider));
    }

    /**
     * The named field of the item, read from the store; a name that is no field reads as null.
     */
    public ValueAdapter createAdapter(Artifact item, String name, Factory factory) {
        // A stored artifact with the item's id is preferred, falling back to the item itself.
        Artifact stored = factory.getArtifact(item.getId());
        FieldBinding field = null;
        // The loop stops at the first processor whose key equals name and is a FieldBinding or
        // LinkField; a match of another type leaves field null, so the search continues to later
        // processors. A LinkField contributes its storage binding.
        for (Iterator ii = fieldSet.getProcessors().iterator(); ii.hasNext() && field == null;) {
            FieldChange change = (FieldChange) ii.next();
            if (Util.equals(name, change.getKey()))
                field = change instanceof FieldBinding ? (FieldBinding) change
                    : change instanceof LinkField ? ((LinkField) change).getFieldStorage() : null;
        }
        return new ValueAdapter(stored != null ? stored : item, field);
    }

    /**
     * The stored issue of the key in the connection of the item, else an item of the key made in
     * the store.
     */
    public Artifact findOrCreateKey(Artifact item, String key, Factory context) {
        CommandFactory filters = context.getCommandFactory();
        // Matches stored issues by key and by connection equal to item; the first match wins, and
        // only when none is found is a new item made with this object and item as context.
        List found = context.getQuery().filter(filters.and(descriptionField.equalTo(key, filters),
            filters.equalTo(IssueAttributes.CONNECTION, item, true))).toList();
        if (!found.isEmpty())
            return (Artifact) found.get(0);
        return context.getOrCreate(key, new ContextPopulator(this, item));
    }

    public void validateFields(EditContext context, IssueEditor issue, IssueSession validation) {
        // Each processor validates in chain order against the same session, so all of them get to
        // report.
        List processors = fieldSet.getProcessors();
        for (int i = 0; i < processors.size(); i++) {
            FieldChange field = (FieldChange) processors.get(i);
            field.validate(context, issue, validation);
        }
    }

    public Notifier createUrlDescriptor(IssuePrototypeContext source) {
        // The workspace service is looked up globally and asserted present; the query runs at the
        // base version, filtered to this project and to items whose parent is the source's
        // provider.
        WorkspaceService system = (WorkspaceService) ServiceLocator.get(WorkspaceService.class);
        assert system != null;
        Notifier base = system.getFactory().getQuery().atVersion(Flags.BASE);
        CommandFactory commandFactory = system.getFactory().getCommandFactory();
        return base.filter(commandFactory.and(
            commandFactory.equalTo(IssueAttributes.PROJECT, project, true), commandFactory.equalTo(
                IssueAttributes.PARENT, source.thisProvider, true)));
    }

    public Artifact createSubtask(Artifact source, String name, Factory factory) {
        CommandFactory commandFactory = factory.getCommandFactory();
        // Restricts to children of source within this project, then findFirst picks the one whose
        // description key equals name.
        Expression filter =
            commandFactory.and(commandFactory.equalTo(IssueAttributes.PARENT, source, true),
                commandFactory.equalTo(IssueAttributes.PROJECT, project, true));
        return factory.getQuery().filter(
            filter).findFirst(
            commandFactory.equalTo(descriptionField.getKey(), name, false));
    }

    /**
     * Deletes the stored issue of the key, which a download found gone from the server; null when
     * no issue of the key is stored or the store could not delete it.
     */
    public UpdateResult findByName(IssueStore store, String source) {
        // The lookup happens before the delete so the removed issue's value can be returned; a
        // failed delete returns null even though the issue was found.
        FieldValue found = store.lookup(source, templates);
        if (found == null || store.deleteItem(source, templates) == null)
            return null;
        return new UpdateResult(Collections.singletonList(found));
    }

    private void copyFieldValues(Map sink, ColumnSpec... fields) {
        for (ColumnSpec field : fields) {
            // Maps each column field's reference to its owner reference in sink, overwriting any
            // earlier entry for the same reference.
            sink.put(field.getRef(), field.getOwnerRef());
        }
    }

    /**
     * Adds the attributes of the column fields as references.
     */
    public void addColumns(AttributeCollector target, ColumnSpec[] columns) {
        for (ColumnSpec column : columns)
            target.addReferences(column.getRef());
    }
}
