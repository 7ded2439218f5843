/*
 * Static helpers for a sub-task's parent issue. The parent is kept as a list of ItemDescriptors in
 * the parent operator of the IssueFieldSet, reached from a handle, a session or a create request.
 * Getters take the entry returned by firstValid and pick a value from it by TypedKey, and
 * storeParent puts a new entry in that entry's place. Other helpers walk an issue's attachment and
 * link artifacts through the LinkManager to collect parent keys or find the parent artifact, and
 * build the column and field descriptors for the parent key.
 */
package app.issue;

import org.almworks.util.Util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;

public class ParentTaskUtil {
  private static final TypedKey projectKey = TypedKey.create("project");
  static final TypedKey keyField = TypedKey.create("key");
  private static final TypedKey summaryKey = TypedKey.create("summary");
  private static final FieldSetSource parentSorter = new LabelProvider();

  /**
   * Id shared by the parent-key column and the parent-key field descriptor.
   */
  private static final String parentKeyMarker = "#parentTaskKey#";
  private static final String parentKeyTitle = "Parent Key";

  public static FieldValue2 getParentIssue(ObservableHandle ic, IssueFieldSet descriptor) {
    // projectKey is resolved by selectValue to the parent's tiny icon.
    return (FieldValue2) getValue(ic, projectKey, null);
  }

  private static Object getValue(ObservableHandle ic, TypedKey key, Object defaultValue) {
    IssueFieldSet descriptor = IssueFieldSet.forRequest(ic);
    // A handle without an IssueFieldSet yields null, not the default.
    if (descriptor == null)
      return null;
    FilterOperator operator = descriptor.parent;
    List selection = (List) operator.getValue(ic);
    return selectValue(selection, key, defaultValue);
  }

  private static Object getValue(SessionContext session, TypedKey key, Object defaultValue) {
    IssueFieldSet descriptor = IssueFieldSet.forSession(session);
    FilterOperator operator = descriptor.parent;
    List selection = (List) operator.getValue(session);
    return selectValue(selection, key, defaultValue);
  }

  static Object selectValue(List selection, TypedKey key, Object defaultValue) {
    ItemDescriptor parent = IssueLinkService.firstValid(selection);
    // When firstValid finds no entry, the result is null rather than the default. The default is
    // returned only for keys not handled below, which are also logged as errors.
    if (parent == null)
      return null;
    // keyField picks the parent's key, summaryKey its issue type, and projectKey its tiny icon;
    // each result is cast through its TypedKey.
    if (keyField.equals(key)) {
      return key.cast(parent.getKey());
    } else if (summaryKey.equals(key)) {
      return key.cast(parent.getIssueType());
    } else if (projectKey.equals(key)) {
      return key.cast(parent.getTinyIcon());
    }
    Log.error("Unknown parent values requested " + key);
    return defaultValue;
  }

  public static String getParentKey(ObservableHandle ic) {
    return (String) getValue(ic, keyField, "");
  }

  public static String getParentKey(SessionContext session) {
    return (String) getValue(session, keyField, "");
  }

  /**
   * Whether the issue type value is that of sub-tasks.
   */
  public static boolean isSubtask(Object issueType) {
    return SelectableItem.FACTORY.accepts(issueType);
  }

  public static boolean hasParent(ObservableHandle ic) {
    // False when no valid parent is found or its key is null, because keyField never falls back to
    // the "" default.
    return getParentKey(ic) != null;
  }

  public static boolean hasParent(SessionContext session) {
    return getParentKey(session) != null;
  }

  public static String getParentKey(CreateRequest newIssue) {
    return (String) getValue(newIssue, keyField, "");
  }

  public static Object getValue(CreateRequest newIssue, TypedKey key, Object defaultValue) {
    IssueFieldSet descriptor = IssueFieldSet.forContext(newIssue);
    FilterOperator operator = descriptor.parent;
    List selection = (List) newIssue.getValue(operator);
    return selectValue(selection, key, defaultValue);
  }

  public static IssueType getParentRecord(ObservableHandle ic) {
    return (IssueType) getValue(ic, summaryKey, null);
  }

  public static void setParent(ObservableHandle ic, CreateRequest newIssue) {
    IssueFields2 issueFields = (IssueFields2) ic.getValue(IssueFields2.KEY);
    // The parent descriptor is built from the new issue request together with the item held by the
    // handle's IssueFields2.
    ItemDescriptor parent = ItemDescriptor.fromContext(newIssue, issueFields.getItem());
    storeParent(ic, parent);
  }

  public static void setParent(ObservableHandle ic, String key) {
    IssueFields2 issueFields = (IssueFields2) ic.getValue(IssueFields2.KEY);
    // The parent descriptor is built from the given key together with the handle's IssueFields2.
    ItemDescriptor parent = ItemDescriptor.fromKey(key, issueFields);
    storeParent(ic, parent);
  }

  private static void storeParent(ObservableHandle ic, ItemDescriptor parent) {
    if (!(parent == null || parent.isPrivate()))
      return;
    IssueFieldSet descriptor = IssueFieldSet.forRequest(ic);
    if (descriptor == null)
      return;
    FilterOperator operator = descriptor.parent;
    // The current selection is loaded into a fresh session, edited there, and saved back into the
    // handle.
    SessionContext session = new SessionContext();
    operator.load(session, ic);
    List<ItemDescriptor> selection = (List<ItemDescriptor>) operator.getValue(session);
    List<ItemDescriptor> list;
    if (selection != null)
      list = Collections15.arrayList(selection);
    else
      list = Collections15.arrayList(1);
    // The new parent takes the old entry's position; for example, [a, p, b] with p as the entry
    // firstValid returns becomes [a, q, b]. With no such entry the new parent is appended, and a
    // null parent only removes the old entry.
    ItemDescriptor oldParent = IssueLinkService.firstValid(list);
    int index = oldParent != null ? list.indexOf(oldParent) : list.size();
    if (oldParent != null) {
      list.remove(oldParent);
    }
    if (parent != null)
      list.add(index, parent);
    operator.setValue(session, list);
    operator.save(ic, session);
  }

  /**
   * Collects the description-field value of the target of each subtask link among the issue's
   * attachment artifacts whose source is this issue. Null values are skipped, and no attachments
   * give an empty collection.
   */
  public static Collection getParentKeys(Artifact issue, IssueFieldContext configuration) {
    ArtifactValue value = FieldBinding.toIssue(issue);
    IssueFields nav = configuration.fieldBindings;
    Artifact[] attachments = (Artifact[]) value.get(nav.attachmentsField.getFieldStorage().getKey2(), Artifact[].class);
    if (attachments == null)
      return Collections15.emptyCollection();
    LinkManager lm = configuration.linkManager;
    List<String> keys = Collections15.arrayList();
    for (Artifact link : attachments) {
      if (lm.isSubtaskOf(link)) {
        Artifact linkedToIssue = lm.getSourceIssue(link);
        // The source is compared to the issue by field value, not by artifact reference.
        if (Util.equals(value.getFieldValue(), linkedToIssue.getFieldValue())) {
          Artifact parentIssue = lm.getTargetIssue(link);
          String parentKey = (String) nav.descriptionField.loadValue(parentIssue);
          if (parentKey != null)
            keys.add(parentKey);
        }
      }
    }
    return keys;
  }

  public static Artifact findParent(Artifact issue, IssueFieldContext configuration) {
    ArtifactValue value = FieldBinding.toIssue(issue);
    IssueFields nav = configuration.fieldBindings;
    Artifact[] attachments = (Artifact[]) value.get(nav.attachmentsField.getFieldStorage().getKey2(), Artifact[].class);
    // Attachment artifacts are tried first, then the link manager's links. Here the source of a
    // subtask link whose target is the issue is returned.
    Artifact linkedTo = matchParent(attachments, issue, configuration);
    if (linkedTo != null)
      return linkedTo;
    Artifact[] links = configuration.linkManager.linksArray(value);
    return matchParent(links, issue, configuration);
  }

  private static Artifact matchParent(Artifact[] links, Artifact linkedFrom, IssueFieldContext configuration) {
    if (links == null)
      return null;
    LinkManager lm = configuration.linkManager;
    for (Artifact link : links) {
      if (lm.isSubtaskOf(link) && Util.equals(lm.getTargetIssue(link), linkedFrom))
        return lm.getSourceIssue(link);
    }
    return null;
  }

  public static ColumnDescriptor createSorter(Comparator commitSorter) {
    // Parent-key column 15 characters wide, sorted by the given comparator, with values from the
    // shared LabelProvider.
    ColumnBuilder builder = new ColumnBuilder();
    builder.setRenderer(new KeyCellRenderer());
    builder.setComparator(commitSorter);
    builder.setSource(parentSorter);
    builder.setOrder(NameComparator.ORDER);
    builder.setId(parentKeyMarker);
    builder.setName(parentKeyTitle);
    builder.setVisible(true);
    builder.setWidth(ColumnWidths.chars(15));
    return builder.build();
  }

  /**
   * Returns the builder without building it, so callers can add more settings first.
   */
  public static FieldDescriptorBuilder createBuilder() {
    FieldDescriptorBuilder descriptorBuilder = FieldDescriptorBuilder.create();
    descriptorBuilder.setId(parentKeyMarker);
    descriptorBuilder.setName(parentKeyTitle);
    descriptorBuilder.setOrder(NameComparator.ORDER);
    descriptorBuilder.setFormat(OutputFormat.KEY);
    descriptorBuilder.setWriter(ValueWriters.keyWriter());
    descriptorBuilder.setTextHandler(new TextValueHandler());
    descriptorBuilder.setProperties(DisplayProperties.DEFAULT);
    descriptorBuilder.setPolicy(ColumnPolicy.DEFAULT);
    return descriptorBuilder;
  }

  public static boolean isParentSet(CreateRequest request) {
    IssueFieldSet fieldSet = IssueFieldSet.forContext(request);
    List value = (List) request.getValue(fieldSet.parent);
    if (value == null || value.isEmpty())
      return false; // no parents
    // Unlike hasParent, this checks isShared on every entry instead of using firstValid.
    for (Iterator iterator = value.iterator(); iterator.hasNext();) {
      ItemDescriptor parent = (ItemDescriptor) iterator.next();
      if (parent.isShared())
        return true; // have at least one shared
    }
    return false;
  }
}
