/*
 * Points at an issue by numeric id, by key, or both, and resolves it to a stored artifact. resolve
 * tries the id first through lookupRecord, then the key among artifacts already resolved in the
 * context, then a storage query by key. The error constructor only logs a warning.
 */
package app.issue;

import org.almworks.util.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Log;

public class IssuePointer {
  public final FieldValueSetter issueType;
  public final String key;
  public final Integer issueId;

  final AbstractMappedEntityProvider owner;

  IssuePointer(AbstractMappedEntityProvider owner, FieldValueSetter issueType, String key, Integer issueId) {
    this.owner = owner;
    assert key != null || issueId != null;
    this.issueType = issueType;
    this.key = key;
    this.issueId = issueId;
  }

  public IssuePointer(AbstractMappedEntityProvider owner, String key, int issueId) {
    this(owner, null, key, Integer.valueOf(issueId));
  }

  public IssuePointer(AbstractMappedEntityProvider owner, int issueId) {
    this(owner, null, null, Integer.valueOf(issueId));
  }

  public IssuePointer(AbstractMappedEntityProvider owner, String error) {
    this(owner, null, null, null);
    Log.warn(owner + ": invalid pointer (" + error + ")");
  }

  private ArtifactValue lookupRecord(ContextHolder context) {
    assert issueId != null;
    // A loaded mapped entry is returned. When the map exists but has no entry, null is returned
    // without the later lookups. Only an unloaded mapped entry falls through to the version lookup
    // and then to a storage query on the id field.
    Map artifacts = (Map) context.getAttribute(AbstractMappedEntityProvider.mappedEntitiesKey, null);
    if (artifacts != null) {
      ArtifactValue mapped = (ArtifactValue) artifacts.get(issueId);
      if (mapped == null || mapped.getFieldValue().isLoaded())
        return mapped;
    }

    ArtifactValue value = ArtifactResolver.findCompatibleVersion(context, issueId.toString(), owner.rootLevel);
    if (value != null)
      return value;
    ItemQuery storage = ItemQuery.create(context.getWriter()).under(owner.rootLevel, true);
    return storage.loadOne(storage.getCommandFactory().equalTo(owner.idField.getKey2(), issueId, false));
  }

  public ArtifactValue resolve(FieldValue issueTypeTag, ContextHolder context) {
    assert issueTypeTag != null;

    if (issueId != null) {
      ArtifactValue found = lookupRecord(context);
      if (found != null)
        return found;
    }

    if (key == null)
      return null;

    Collection cached = ArtifactResolver.getResolvedArtifacts(context, owner.rootLevel);
    Artifact mostPopular = owner.getDefaultValue();

    for (Iterator ii = cached.iterator(); ii.hasNext();) {
      ColumnValue attribute = (ColumnValue) ii.next();
      FieldValue fieldValue = attribute.getFieldValue();
      // Skips the owner's default value and accepts only value attributes whose type tag and key
      // both match. When this pointer has an id, only an artifact with no id stored is accepted.
      if ((mostPopular == null || !Util.equals(mostPopular, fieldValue)) && attribute instanceof ValueAttribute) {
        ValueAttribute valueAttribute = (ValueAttribute) attribute;
        boolean typeMatches = Util.equals(valueAttribute.value, issueTypeTag);
        boolean keyMatches = key.equals(valueAttribute.getKey());
        if (typeMatches && keyMatches) {
          ArtifactValue aval = fieldValue.getArtifactValue();
          boolean valid = issueId == null || aval.get(owner.idField.getKey2()) == null;
          if (valid)
            return aval;
        }
      }
    }

    // Falls back to storage under the root level, filtered by the type tag and by a name equal to
    // the key. With an id, items that already carry an id field are excluded, as in the loop
    // above.
    ItemQuery storage = ItemQuery.create(context.getWriter()).under(owner.rootLevel, true);
    owner.hierarchyField.storeValue(storage, issueTypeTag);
    CommandFactory factory = storage.getCommandFactory();
    Expression expression = factory.equalTo(owner.nameField.getKey2(), key, false);
    if (issueId != null) {
      expression = factory.and(expression, factory.negate(factory.createFieldTerm(owner.idField.getKey2(), false)));
    }
    return storage.loadOne(expression);
  }
}
