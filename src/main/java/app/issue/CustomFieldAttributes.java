/*
 * Defines the attributes stored on custom-field items and the operations that read or change them.
 * The constructor registers each binding and helper field under a child of the given alias node.
 * The other methods load these bindings from a field's artifact, fill a key map for a new field,
 * or open a session, write and commit. The factory, workspace config and field context are fetched
 * from the component context on each call rather than kept. getDisplayName, getFolderName and the
 * connection lookup all call Threads.checkThread first.
 */
package app.issue;

import java.util.Comparator;
import java.util.Map;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class CustomFieldAttributes {
  private final IssueKeyRef flagAttribute;
  private final FieldBinding keyAttribute;
  private final FieldBinding idAttribute;
  private final FieldBinding descriptionAttribute;
  private final FieldBinding typeAttribute;
  public final SelectTypeField selectType;
  public final OrderedTextField orderedText;
  public final LabelField labels;
  final FieldBinding subAttribute;
  private final ComponentContext context;
  /**
   * The groups that group picker fields take their values from.
   */
  private final UserGroupField groups;

  public CustomFieldAttributes(ArtifactStore model, NameNode aliases, ComponentContext context) {
    this.context = context;
    flagAttribute = IssueKeyRef.create(model, aliases.child("attributeFlag"), "customFieldFlag");
    keyAttribute = FieldBinding.create(model, aliases.child("attributeKey"), "customFieldKey", ValueTypes.INTEGER, Integer.class, false);
    idAttribute = FieldBinding.create(model, aliases.child("attributeId"), "customFieldId", ValueTypes.STRING, String.class, false);
    descriptionAttribute = FieldBinding.create(model, aliases.child("attributeDescription"), "customFieldDescription", ValueTypes.STRING, String.class, true);
    selectType = SelectTypeField.create(model, aliases.child("selectType"), context);
    orderedText = OrderedTextField.create(model, aliases.child("orderedText"), context);
    typeAttribute = FieldBinding.create(model, aliases.child("customFields"), "strType", ValueTypes.STRING, String.class, true);
    labels = LabelField.create(model, aliases.child("labels"), context);
    subAttribute = FieldBinding.create(model, aliases.child("subAttribute"), "subAttribute", ValueTypes.REFERENCE, FieldValue.class, true);
    groups = UserGroupField.forGroups(model, aliases.child("groups"));
  }

  /**
   * The users and the groups that person fields take their values from; the users are those that
   * issues are assigned to.
   */
  public PersonFields getPersonFields() {
    // Pairs the field context's assignee group with the groups field built in the constructor.
    return new PersonFields(getFieldManager().assigneeGroup, groups);
  }

  public String getCustomFieldId(Artifact field) {
    String result = (String) idAttribute.loadValueOrFail(field);
    assert result != null;
    return result;
  }

  public String getDisplayName(Artifact field) {
    Threads.checkThread();
    Connection connection = getLinkedField(field);
    // With a connection, the name is its id, an underscore and the custom field id: connection "7"
    // and field "x" give "7_x". Without a connection it is the field id alone.
    return connection != null ? connection.getId() + "_" + getCustomFieldId(field) : getCustomFieldId(field);
  }

  public Expression getTypedValue(ItemRef value, CommandFactory viewpoint) {
    return typeAttribute.createCommand(value.getKey(), viewpoint);
  }

  public void fillMap(Map keyMap, String customFieldId, FieldType2 jiraType, String strType) {
    // A missing type is stored as -1, which getFieldDescriptor reads back as no type.
    keyAttribute.putInto(keyMap, jiraType != null ? jiraType.getId() : -1);
    flagAttribute.storeKey(keyMap);
    idAttribute.putInto(keyMap, customFieldId);
    // A null string type leaves that attribute out of the map.
    if(strType != null)
      typeAttribute.putInto(keyMap, strType);
  }

  public Expression getFlagValue(CommandFactory viewpoint) {
    return flagAttribute.lookup(viewpoint);
  }

  public boolean isFlagged(Artifact field) {
    return flagAttribute.hasKey(field.getHistory().getCurrent());
  }

  public CustomFieldHandler getFieldDescriptor(Artifact field) {
    FieldType2 jiraType = null;
    String strType = null;
    if(field != null) {
      Integer key = keyAttribute.<Integer>loadValue(field);
      // A key of -1 and a missing key both mean no known type. A null field leaves both arguments
      // to findEditor null.
      if(key != null && key.intValue() != -1) {
        jiraType = JiraFieldTypes.typeForId(key.intValue());
      }
      strType = typeAttribute.loadValue(field);
    }
    return FieldEditors.findEditor(jiraType, strType);
  }

  public String getStringType(Artifact field) {
    return typeAttribute.loadValue(field);
  }

  public void storeValue(final Artifact field, String id, String description, CommitCallback upload) {
    assert id != null;
    Factory factory = (Factory) context.getComponent(Factory.ROLE);
    assert factory != null : context;
    IssueSession collector = factory.openSession();
    ArtifactSink values = collector.getSink(field);
    // The id goes under the shared IssueAttributes.ID key, and the description goes through
    // setOrUnsetValue.
    values.set(IssueAttributes.ID, id);
    descriptionAttribute.setOrUnsetValue(values, description);
    collector.commit();
    // The callback gets the session only after it has been committed.
    upload.committed(collector);
  }

  public WorkspaceService getConfig() {
    WorkspaceService jiraWorkspaceConfig = (WorkspaceService) context.getComponent(WorkspaceService.ROLE);
    assert jiraWorkspaceConfig != null : context;
    return jiraWorkspaceConfig;
  }

  public ComponentContext getContext() {
    return context;
  }

  public IssueFieldContext getFieldManager() {
    IssueFieldContext fields = (IssueFieldContext) context.getComponent(IssueFieldContext.ROLE);
    assert fields != null : context;
    return fields;
  }

  public IssueFieldSet getSettings() {
    return getFieldManager().getLinkContext();
  }

  public static FieldConfig createFieldConfig() {
    FieldConfig protoConfig = FieldConfig.create();
    protoConfig.setTitle("Custom Fields");
    protoConfig.add(FieldCategory.CUSTOM);
    protoConfig.setKey("customFields");
    protoConfig.add(new IssueSelectionHandler());
    return protoConfig;
  }

  public Comparator getComparator() {
    return getFieldManager().getLinkContext().getComparator();
  }

  public String getFolderName(Artifact field) {
    Threads.checkThread();
    Connection jiraWorkspace = getLinkedField(field);
    // A connection that is not an IssueSource gives an empty name, and so does a
    // ConfigurationException. Both fail assertions when assertions are enabled.
    if(!(jiraWorkspace instanceof IssueSource)) {
      assert false : jiraWorkspace + " " + field;
      return "";
    }
    SourceDescriptor sorter;
    try {
      sorter = (SourceDescriptor) ((JiraContext)((IssueSource)jiraWorkspace).getCoreContext()).getSorter().getValue();
    } catch(ConfigurationException e) {
      assert false;
      return "";
    }
    String sourceName = sorter.getName();
    // Backslash, slash and colon become underscores, so "A:B/C" turns into "A_B_C" before
    // Util.lower.
    sourceName = sourceName.replace('\\', '_');
    sourceName = sourceName.replace('/', '_');
    sourceName = sourceName.replace(':', '_');
    return Util.lower(sourceName);
  }

  private Connection getLinkedField(Artifact field) {
    Threads.checkThread();
    ArtifactValue values = field.getHistory().getCurrent();
    FieldValue connectionItem = (FieldValue) values.get(IssueAttributes.CONNECTION);
    try {
      // An interrupt while finding the connection is rethrown unchecked as a
      // RuntimeInterruptedException.
      return getConfig().getConnectionManager().findConnection(connectionItem, true);
    } catch(InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  public void setStringValue(Artifact field, String value) {
    IssueSession c = getConfig().getFactory().openSession();
    ArtifactSink values = c.getSink(field);
    typeAttribute.setValue(values, value);
    c.commit();
  }

  public String getRawStringType(Artifact field) {
    return typeAttribute.loadValue(field.getHistory().getCurrent());
  }

  /**
   * Synchronized on this instance, so concurrent calls here cannot both pass the existence check
   * and both start creating.
   */
  public synchronized FieldValue getOrCreateSubAttribute(FieldValue owner, final String id, TypedKey attribute, Object value, final CommitCallback upload) {
    ArtifactValue values = owner.getArtifactValue();
    FieldValue existing = subAttribute.loadValue(values);
    // An existing sub-attribute is returned without any write.
    if(existing != null)
      return existing;
    String fieldId = (String) values.get(IssueAttributes.ID, String.class);
    // The new id is the owner's id, a dot and the given id: owner "f" with id "a" gives "f.a".
    String subId = fieldId + "." + id;
    Factory factory = (Factory) context.getComponent(Factory.ROLE);
    final FieldValue[] result = new FieldValue[1];
    // The task runs through runWithRetries with a count of 5 and fills result[0]. A failure or an
    // empty result is only logged, so callers can receive null.
    if(FieldUtils.runWithRetries(5, new IssueCreateTask(this, factory, values, subId, attribute, value, owner, result, upload), null)) {
      if(result[0] == null)
        Log.warn("cannot create subattribute " + id);
    } else
      Log.warn("cannot create subattribute " + id);
    return result[0];
  }
}
