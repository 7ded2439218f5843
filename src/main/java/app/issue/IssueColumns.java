/*
 * Declares the column keys read from issue records and link records and groups them into two key
 * lists. bindKeys walks every key in both lists and sets up those that are AbstractValueFieldKey
 * instances with the given field context. getIssueId reads a record's ARTIFACT value as a
 * FieldValue and returns its id.
 */
package app.issue;

import java.util.Iterator;

import org.almworks.util.TypedKey;

public class IssueColumns {
  public static final TypedKey ISSUE_KEY = new StringValueField("issueKey");
  public static final TypedKey ISSUE_SUMMARY = new ObjectValueField("issueSummary");
  public static final TypedKey CONNECTION = new ParentIssueField("connection");
  public static final ValueFieldKey ASSIGNEE = new QuerySpecSelector("assignedTo");
  public static final ValueFieldKey ISSUE_TYPE = new NotesSpecSelector("issueType");
  public static final ValueFieldKey STATUS = new OptionsSpecSelector("statusKey");
  public static final ValueFieldKey PRIORITY = new PropertiesSpecSelector("priorityKey");
  public static final ValueFieldKey RESOLUTION = new ResolutionKey("resolutionKey");
  public static final ValueFieldKey PROJECT = new ProjectFieldDescriptor("projectKey");
  public static final TypedKey ARTIFACT = new ObjectFieldHandler("artifact");
  /**
   * The two link keys differ only by direction flag: true for forward, false for backward.
   */
  public static final TypedKey LINKS_FORWARD = new LinkTypeField(true);
  public static final TypedKey LINKS_BACKWARD = new LinkTypeField(false);
  public static final TypedKey LINK_TYPE_ID = new IntegerFieldHandler("LinkType.ID");

  public static final KeyList ISSUE_COLUMNS = KeyList.of
    (ARTIFACT, CONNECTION, ISSUE_KEY, ISSUE_SUMMARY, STATUS, PRIORITY, RESOLUTION, PROJECT, ISSUE_TYPE, ASSIGNEE);

  public static final KeyList LINK_COLUMNS = KeyList.of
    (ARTIFACT, LINKS_FORWARD, LINKS_BACKWARD, LINK_TYPE_ID);

  /**
   * The lists bindKeys iterates; ARTIFACT is in both, so it is visited once per list.
   */
  private static final KeyList[] ALL_COLUMN_SETS = new KeyList[]{
    ISSUE_COLUMNS, LINK_COLUMNS
  };

  public static long getIssueId(IssueRecord issue) {
    return ((FieldValue)issue.getValue(ARTIFACT)).getId();
  }

  public static void bindKeys(IssueFieldContext source) {
    for (KeyList keySet : ALL_COLUMN_SETS)
      for (Iterator it = keySet.iterator(); it.hasNext();) {
        TypedKey key = (TypedKey) it.next();
        // Only keys that are AbstractValueFieldKey instances are set up; the rest need no context.
        if (key instanceof AbstractValueFieldKey)
          ((AbstractValueFieldKey) key).setup(source);
      }
  }

}
