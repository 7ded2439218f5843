/*
 * Gathers issue data under IssueField keys, with list fields grown by the add methods, and build
 * turns it into a new IssueValues. Plain fields are copied as they are, and the mapped ids become
 * strings. Votes become a Long. The version, component, custom-field and attachment lists become
 * arrays of field holders. The builder itself is left unchanged by build.
 */
package app.issue;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class IssueBuilder extends FieldValues {
  public IssueBuilder() {
  }

  public IssueBuilder(FieldValues fieldValues) {
    putAll(fieldValues);
  }

  public Object getValue(IssueField field) {
    return super.get(field);
  }

  public void setValue(IssueField field, Object value) {
    super.put(field, value);
  }

  public void addComment(Integer pos, String user, Date timeCreated, 
    String level, String role, String body,
    String ownerName, String ownerId, Date ownerDate, int editPermissions)
  {
    // Comments are appended in call order; pos goes through Util.NN with -1 as its default.
    getList(IssueField.LIST_COMMENTS)
      .add(new ChangeAuthorInfo(Util.NN(pos, -1), user, timeCreated,
        level, role, body,
        ownerName, ownerId, ownerDate, editPermissions));
  }

  public void addCustomFieldValues(String id, String plain, String issueOnly, List selectedValues) {
    getList(IssueField.LIST_CUSTOM_FIELD_VALUES)
      .add(new CustomFieldEntry(id, plain, issueOnly, selectedValues));
  }

  public void addIssueLink(int linkId, String type, LinkDirection2 direction, String name, Integer id,
    String status)
  {
    getList(IssueField.LIST_LINKS)
      .add(new LinkDescriptor(linkId, type, direction, name, id.intValue(), status));
  }

  public void addSubTask(String issueKey, int id) {
    getList(IssueField.LIST_SUBTASKS).add(new NamedCount(issueKey, id));
  }

  /**
   * Copies every key of the other builder into this one, overwriting entries under the same key;
   * keys found only here are kept.
   */
  public void copyFrom(IssueBuilder builder) {
    for (Iterator fi = builder.keys().iterator(); fi.hasNext();) {
      TypedKey field = (TypedKey) fi.next();
      put(field, builder.get(field));
    }
  }

  public void addAttachment(int id, String fileName, String size, String author, String createdTime, String mimeType,
    String description)
  {
    getList(IssueField.LIST_ATTACHMENTS).add(new Attachment(id, fileName, size, author, createdTime, mimeType, description));
  }

  public IssueValues build() {
    IssueValues values = new IssueValues();
    // Only non-null values are copied, so an unset field stays absent from the result instead of
    // holding null.
    for (int i = 0; i < IssueValues.allFields.length; i++) {
      IssueField field = IssueValues.allFields[i];
      Object value = getValue(field);
      if (value != null)
        values.put(field, value);
    }

    // allKeys maps the registered IssueFields to string keys, and each Integer id is stored as its
    // decimal string, e.g. a type id of 3 becomes "3". A value of another type set under one of
    // these fields makes the cast throw.
    Map keyMapping = IssueValues.allKeys();
    for (Iterator it = keyMapping.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      IssueField field = (IssueField) entry.getKey();
      Integer value = (Integer) getValue(field);
      if (value != null) {
        TypedKey key = (TypedKey) entry.getValue();
        values.put(key, String.valueOf(value));
      }
    }

    // The issue's own id goes under the default id key, in the same string form.
    Integer keyId = (Integer) getValue(IssueField.KEY_ID);
    if (keyId != null)
      values.put(IssueValues.defaultKey, String.valueOf(keyId));

    // Widened to Long because votesKey is declared with Long.class, e.g. 7 becomes 7L.
    Integer votes = (Integer) getValue(IssueField.VOTES);
    if (votes != null)
      values.put(IssueValues.votesKey, Long.valueOf(votes.intValue()));

    putVersions(values, IssueField.LIST_VERSIONS, IssueValues.affectsVersionsKey);
    putVersions(values, IssueField.LIST_FIXED_VERSION, IssueValues.fixVersionsKey);

    putComponents(values);

    putCustomFields(values);

    putAttachmentNames(values);

    return values;
  }

  private void putAttachmentNames(IssueValues values) {
    // Names follow list order; an empty list gives an empty array, and a missing list puts
    // nothing.
    List attachments = (List) getValue(IssueField.LIST_ATTACHMENTS);
    if (attachments != null) {
      String[] names = new String[attachments.size()];
      for (int j = 0; j < attachments.size(); j++) {
        Attachment attachment = (Attachment) attachments.get(j);
        names[j] = attachment.fileName;
      }
      values.put(IssueValues.attachmentNamesKey, names);
    }
  }

  private void putCustomFields(IssueValues values) {
    List cfv = (List) getValue(IssueField.LIST_CUSTOM_FIELD_VALUES);
    if (cfv != null) {
      // One CustomFieldKeys per entry, holding its id and plain value; the selected values' texts
      // are added as a String[] only when the entry has a selected-values list.
      CustomFieldKeys[] custom = new CustomFieldKeys[cfv.size()];
      for (int j = 0; j < cfv.size(); j++) {
        CustomFieldEntry entry = (CustomFieldEntry) cfv.get(j);
        custom[j] = new CustomFieldKeys();
        custom[j].put(CustomFieldKeys.customFieldIdKey, entry.getId());
        custom[j].put(CustomFieldKeys.customFieldValueKey, entry.getPlain());
        List list = entry.getSelectedValues();
        if (list != null) {
          String [] s = new String[list.size()];
          for (int k = 0; k < list.size(); k++) {
            CustomFieldValue row = (CustomFieldValue) list.get(k);
            s[k] = row.getText();
          }
          custom[j].put(CustomFieldKeys.customFieldValuesKey, s);
        }
      }

      values.put(IssueValues.customFieldValuesKey, custom);
    }
  }

  /**
   * Each element, a version name, is wrapped in its own VersionFields under NAME, in list order.
   * putComponents does the same with DefaultLinkView.
   */
  private void putVersions(IssueValues values, IssueField field, RegisteredKey typedKey) {
    List versions = (List) getValue(field);
    if (versions != null) {
      VersionFields[] av = new VersionFields[versions.size()];
      for (int j = 0; j < versions.size(); j++) {
        av[j] = new VersionFields();

        Object vf = versions.get(j);
        av[j].put(VersionFields.NAME, vf);
      }
      // typedKey decides whether the array lands under affects versions or fix versions.
      values.put(typedKey, av);
    }
  }

  private void putComponents(IssueValues values) {
    List comp = (List) getValue(IssueField.LIST_COMPONENTS);
    if (comp != null) {
      DefaultLinkView[] components = new DefaultLinkView[comp.size()];
      for (int j = 0; j < comp.size(); j++) {
        components[j] = new DefaultLinkView();

        Object cl = comp.get(j);
        components[j].put(DefaultLinkView.NAME, cl);
      }
      values.put(IssueValues.componentsKey, components);
    }
  }

}
