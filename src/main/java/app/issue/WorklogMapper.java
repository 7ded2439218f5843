/*
 * Maps worklog key/value records to stored artifacts and back. storeFields turns each incoming
 * entry, including id, authors, comment, visibility group, dates and time spent, into field writes
 * on a sink, unsetting fields whose input is missing; readValue recovers only the id. findExisting
 * locates the stored worklog for an incoming record, first by id and then by author, duration and
 * start date among candidates without an id. resolve decides whether differing versions need a
 * metadata load, and the Object-typed methods cast to WorklogKeys and delegate.
 */
package app.issue;

import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class WorklogMapper implements ReferenceResolver, ChangeApplier, IssueValueProvider {
    /**
     * Artifacts searched by findExisting; null makes it find nothing.
     */
    private final List issueIds;
    final WorklogManager fields;

    public WorklogMapper(WorklogManager fields, List issueIds) {
        this.fields = fields;
        this.issueIds = issueIds;
    }

    public WorklogKeys normalize(WorklogKeys worklogKeys) {
        return worklogKeys;
    }

    public void store(ArtifactSink artifactSink, WorklogKeys worklogKeys, IssueProvider issueProvider) {
        storeFields(artifactSink, worklogKeys, issueProvider);
    }

    public boolean storeFields(ArtifactSink artifactSink, WorklogKeys worklogKeys, IssueProvider context) {
        String idString = (String) worklogKeys.get(WorklogKeys.WORKLOG_ID);
        // A missing or non-numeric id parses to -1 and unsets the id field.
        int id = Util.toInt(idString, -1);
        fields.idField.setOrUnsetValue(artifactSink, id == -1 ? null : Integer.valueOf(id));
        String author = (String) worklogKeys.get(WorklogKeys.WORKLOG_AUTHOR);
        // A missing author name unsets the author field instead of resolving a user.
        FieldValue authorVal = author == null ? null : fields.userConverter.findUser(author, context);
        fields.authorField.setOrUnsetValue(artifactSink, authorVal);
        String updatedAuthor = (String) worklogKeys.get(WorklogKeys.WORKLOG_UPDATE_AUTHOR);
        FieldValue updateAuthorVal = updatedAuthor == null ? null : fields.userConverter.findUser(updatedAuthor, context);
        fields.updateAuthorField.setOrUnsetValue(artifactSink, updateAuthorVal);
        String comment = (String) worklogKeys.get(WorklogKeys.WORKLOG_COMMENT);
        fields.commentField.setOrUnsetValue(artifactSink, comment == null ? null : TextValue.create(comment));
        String group = (String) worklogKeys.get(WorklogKeys.WORKLOG_GROUP_LEVEL);
        // An empty group level counts as missing; then the role level id is used only if numeric:
        // level "" with role id "10" looks up group "10", while role id "x" unsets the field.
        if (group != null && group.length() == 0)
            group = null;
        if (group == null) {
            group = (String) worklogKeys.get(WorklogKeys.WORKLOG_ROLE_LEVEL_ID);
            if (group != null) {
                int groupId = Util.toInt(group, -1);
                if (groupId == -1) {
                    group = null;
                }
            }
        }
        FieldValue groupValue = group == null ? null : fields.groupConverter.findGroupById(group, context);
        fields.securityGroupField.setOrUnsetValue(artifactSink, groupValue);
        fields.createdField.setOrUnsetValue(artifactSink, worklogKeys.get(WorklogKeys.WORKLOG_CREATED));
        fields.updatedField.setOrUnsetValue(artifactSink, worklogKeys.get(WorklogKeys.WORKLOG_UPDATED));
        fields.startDateField.setOrUnsetValue(artifactSink, worklogKeys.get(WorklogKeys.START_DATE));
        Long timeSpentMilliseconds = (Long) worklogKeys.get(WorklogKeys.TIME_SPENT_MILLISECONDS);
        // Milliseconds truncate to whole seconds: 90500 gives 90.
        Integer timeSpentSeconds = timeSpentMilliseconds == null ? null : Integer.valueOf((int) (timeSpentMilliseconds.longValue() / 1000L));
        fields.timeSpentSecondsField.setOrUnsetValue(artifactSink, timeSpentSeconds);
        // Reports whether the sink holds anything after these writes.
        return !artifactSink.isEmpty();
    }

    @Override
    public WorklogKeys readValue(ArtifactValue value) {
        // Only the id is read back, as text; other keys stay absent.
        WorklogKeys result = new WorklogKeys();
        Integer id = (Integer) fields.idField.getValue(value);
        if (id != null)
            result.put(WorklogKeys.WORKLOG_ID, id.toString());
        return result;
    }

    public ArtifactValue findExisting(WorklogKeys worklog, ContextHolder context) {
        if (issueIds == null)
            return null;
        if (worklog == null)
            return null;
        int worklogId = Util.toInt((String) worklog.get(WorklogKeys.WORKLOG_ID), -1);
        // Without a usable id no match is attempted, not even by the fallback below.
        if (worklogId < 0)
            return null;
        List deferred = null;
        for (Object o : issueIds) {
            Artifact issue = (Artifact) o;
            Integer id = (Integer) fields.idField.getStoredValue(issue);
            if (id != null && id.intValue() == worklogId)
                return FieldUtils.toValue(issue);
            // Artifacts with no stored id are kept for the fallback match; an artifact whose id
            // differs is skipped.
            if (id == null) {
                if (deferred == null)
                    deferred = Collections15.arrayList();
                deferred.add(FieldUtils.toValue(issue));
            }
        }
        if (deferred == null)
            return null;
        // Fallback: a deferred candidate matches when author, whole seconds spent and start date
        // all equal the incoming record's; same author, 3600 s and the same start picks the first
        // such candidate.
        String authorKey = (String) worklog.get(WorklogKeys.WORKLOG_AUTHOR);
        ArtifactValue author = fields.userConverter.toArtifactValue(authorKey, context);
        if (author == null)
            return null;
        Long timeSpentMs = (Long) worklog.get(WorklogKeys.TIME_SPENT_MILLISECONDS);
        Date started = (Date) worklog.get(WorklogKeys.START_DATE);
        if (timeSpentMs == null || started == null)
            return null;
        // Truncated as in storeFields so stored and incoming seconds compare equal.
        Integer seconds = (int) (timeSpentMs.longValue() / 1000L);
        for (Object o : deferred) {
            ArtifactValue candidate = (ArtifactValue) o;
            Artifact candidateAuthor = (Artifact) fields.authorField.getValue(candidate);
            if (FieldUtils.equal(author, candidateAuthor) && (
                    seconds.equals(fields.timeSpentSecondsField.getValue(candidate)) &&
                    started.equals(fields.startDateField.getValue(candidate))))
                return candidate;
        }
        return null;
    }

    @Override
    public void applyTo(AttributeCollector creator) {
        // Registers the id, author, created, owner, update author and updated attributes.
        creator.add(new Artifact[] {fields.idField.getKey2(), fields.authorField.getKey2(), fields.createdField.getKey2()});
        creator.add(IssueAttributes.OWNER);
        creator.add(fields.updateAuthorField.getKey2());
        creator.add(fields.updatedField.getKey2());
    }

    @Override
    public Wcn resolve(FieldValue value, Factory loader) {
        ArtifactValue valueA = value.getVersion(Flags.BASE);
        ArtifactValue valueB = value.getVersion(Flags.LATEST);
        // Identical base and latest versions need nothing, and differing time spent, start date,
        // group or comment also return null; only distinct versions equal on those four fields
        // trigger a metadata load, run through runWithRetries with 5.
        if (valueA == valueB)
            return null;
        if (differs(valueB, valueA))
            return null;
        MetadataLoadTask task = new MetadataLoadTask(this, loader, value);
        FieldUtils.runWithRetries(5, task, null);
        return task.getResult();
    }

    /**
     * Compares time spent, start date, security group and comment; id, authors and created or
     * updated dates are not compared.
     */
    private boolean differs(ArtifactValue a, ArtifactValue b) {
        if (!Util.equals(fields.timeSpentSecondsField.getValue(a), fields.timeSpentSecondsField.getValue(b)))
            return true;
        if (!Util.equals(fields.startDateField.getValue(a), fields.startDateField.getValue(b)))
            return true;
        if (!Util.equals(fields.securityGroupField.getValue(a), fields.securityGroupField.getValue(b)))
            return true;
        if (!Util.equals(fields.commentField.getValue(a), fields.commentField.getValue(b)))
            return true;
        return false;
    }

    @Override
    public Artifact getSource() {
        return fields.currentUser;
    }

    @Override
    public void writeValue(ArtifactSink sink, Object value, IssueProvider context) {
        // The Object-typed adapter methods cast to WorklogKeys, so any other value fails with
        // ClassCastException.
        store(sink, (WorklogKeys) value, context);
    }

    @Override
    public Object normalizeObject(Object object) {
        return normalize((WorklogKeys) object);
    }

    @Override
    public ArtifactValue createBinding(Object object, ContextHolder context) {
        return findExisting((WorklogKeys) object, context);
    }

    @Override
    public boolean storeFieldsObject(ArtifactSink sink, Object value, IssueProvider context) {
        return storeFields(sink, (WorklogKeys) value, context);
    }
}
