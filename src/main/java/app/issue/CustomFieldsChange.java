/*
 * Maps an issue's custom fields between server summaries, local edit beans, queries and upload
 * requests. Every path first resolves the issue's connection through findFieldSet, then works on
 * that connection's custom field manager and its configured fields. apply fills the fields named
 * in a summary and clears the rest; matches tests query values; applyTo resets flagged attributes
 * to the stored issue; writeTo and refreshFieldValues hand requests to the manager or its fields.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;

public class CustomFieldsChange implements FieldChange {
  private final ComponentContainer services;
  /**
   * Holds the names already logged, so each attribute name is logged at most once for the life of
   * this object, across all apply calls.
   */
  private final Set loggedAttributeNames = Collections15.hashSet(); // {String 'attr'}

  public CustomFieldsChange(ComponentContainer services) {
    this.services = services;
  }

  @Override
  public void apply(ArtifactSink bean, IssueBuilder summary, IssueProvider provider) {
    IssueSource fieldSet = findFieldSet(bean);
    if (fieldSet == null) {
      assert false : bean;
      return;
    }

    // go through all summary custom values
	  //noinspection unchecked
	  List<CustomFieldEntry> values = (List<CustomFieldEntry>) summary.get(IssueField.LIST_CUSTOM_FIELD_VALUES);
    // A summary with no custom value list leaves the bean as it is, and no field is cleared.
    if (values == null) return;

    CustomFieldManager manager = fieldSet.getCacheContext();

    // first attach all the fields
    Collection copy = manager.getFieldCollection();
    for (CustomFieldEntry entry : values) {
      String name = entry.getName();
      ConfiguredField field = manager.createField(entry.getId(), entry.getPlain(), name);
      if (!loggedAttributeNames.contains(name)) {
        loggedAttributeNames.add(name);
        Log.debug("[CA][DTF] " + name + " => " + field);
      }
      // A field the manager could not create is skipped, so its known counterpart stays in copy
      // and is unset below.
      if (field == null) {
        String message = name + " " + entry.getId() + " " + entry.getPlain();
        assert false : message;
        Log.warn("null attr: " + message);
        continue;
      }
      field.fillFrom(bean, entry.getSelectedValues(), provider);

      // remove the attached field from the list of known fields
      for (Iterator ii = copy.iterator(); ii.hasNext();) {
        ConfiguredField knownField = (ConfiguredField) ii.next();
        String configId = knownField.getId();
		    if (configId != null && configId.equals(field.getId()) && FieldUtils.sameAttributes(field.getArtifact(), knownField.getArtifact())) {
            ii.remove();
            break;
        }
	    }
    }

    // go through list of all known fields
    // everywhere where we find a field that is not included in the summary
    // we remove associated manipulators
    for (Iterator ii = copy.iterator(); ii.hasNext();) {
      ConfiguredField knownField = (ConfiguredField) ii.next();
      knownField.unset(bean);
    }

  }

  /**
   * The attributes of the custom fields that the issue's connection knows; each may be edited.
   */
  public void collect(AttributeCollector target) {
    Object[] attributes = listAttributeValues(target.getArtifacts()).toArray();
    target.add(attributes);
    target.markEditable(attributes);
  }

  /**
   * Returns one artifact per configured field of the connection, in the order of the manager's
   * field collection.
   */
  public Collection listAttributeValues(Artifact revision) {
    IssueSource source = findFieldSet(revision);
    CustomFieldManager manager = source.getCacheContext();
    Collection fields = manager.getFieldCollection();
    Collection values = Collections15.arrayList(fields.size());
    for (Iterator ii = fields.iterator(); ii.hasNext();) {
        ConfiguredField field = (ConfiguredField) ii.next();
      //noinspection unchecked
      values.add(field.getArtifact());
    }
    return values;
  }

  /**
   * Returns null when the artifact has no CONNECTION entry and assertions are off.
   */
  private IssueSource findFieldSet(Artifact revision) {
    ArtifactValue issue = FieldBinding.toIssue(revision);
    FieldValue fieldValue = (FieldValue) issue.get(IssueAttributes.CONNECTION);
    if (fieldValue == null) {
      assert false : issue + " " + issue.get(IssueAttributes.LABEL);
      return null;
    }
    WorkspaceService workspaces = (WorkspaceService) services.get(WorkspaceService.ROLE);
    assert workspaces != null : services;

	IssueSource issueSource;
    try {
      issueSource = (IssueSource) workspaces.getConnectionManager().findConnection(fieldValue, true);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
    assert issueSource != null : fieldValue;
    return issueSource;
  }

  @Override
  public String getKey() {
    return "Custom Fields";
  }

  @Override
  public boolean matches(FieldValue fieldValue, Map queryValues) {
    IssueSource fieldSet = findFieldSet(fieldValue);
    CustomFieldManager fields = fieldSet.getCacheContext();
    CustomFieldAttributes customFieldAttributes = fields.getFieldManager();
	// One match is enough: the first flagged attribute whose configured field accepts its bindings
	// returns true. Attributes that are not flagged or have no field are ignored, and an empty
	// query map gives false.
	for (Artifact filterAttribute : (Set<Artifact>) queryValues.keySet()) {
        if (customFieldAttributes.isFlagged(filterAttribute)) {
            ConfiguredField field = (ConfiguredField) fields.getField(filterAttribute);
            if (field != null) {
                if (field.isValid(fieldValue, (Bindings) queryValues.get(filterAttribute)))
                    return true;
            }
        }
    }
    return false;
  }

  @Override
  public void applyTo(SyncState services, ArtifactSink bean, IssueSession session) {
    // copy the values of all flagged custom attributes from the issue, clearing the missing ones
    FieldValue fieldValue = bean.getFieldValue();
    ArtifactValue issue = fieldValue.getVersion(Flags.ARTIFACT);
    CustomFieldAttributes customFieldAttributes = findFieldSet(issue).getCacheContext().getFieldManager();

	  // Only attributes present in the edited FIELDS version are visited; each flagged one gets
	  // its binding from the stored ARTIFACT version, or is removed from the bean when that
	  // version has none.
	  Collection existingAttributes = FieldUtils.asMap(fieldValue.getVersion(Flags.FIELDS)).keySet();
    for (Iterator ii = existingAttributes.iterator(); ii.hasNext();) {
      //noinspection SuspiciousMethodCalls
        Artifact attribute = (Artifact) ii.next();
        if (customFieldAttributes.isFlagged(attribute)) {
            Bindings oldValue = issue.getBindings(attribute);
            if (oldValue != null) {
                bean.set(attribute, oldValue);
            } else {
                bean.remove(attribute);
            }
        }
    }
  } 

  @Override
  public void writeTo(IssueRequestParams params, Map attributeValues, ArtifactValue revision) {
    findFieldSet(revision).getCacheContext().updateValues(params, attributeValues, revision);
  }

  public void refreshFieldValues(IssueChange request) {
    IssueSource fieldSet = findFieldSet(request.getArtifact());
    CustomFieldManager manager = fieldSet.getCacheContext();
    Collection fields = manager.getFieldCollection();
    for (Iterator ii = fields.iterator(); ii.hasNext();) {
      // Every configured field of the connection is attached to the request, whether or not the
      // issue sets it.
      ConfiguredField field = (ConfiguredField) ii.next();
      field.attach(request);
    }
  }
}
