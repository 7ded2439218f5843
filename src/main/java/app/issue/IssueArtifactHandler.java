/*
 * Turns issue records held as FieldValues into artifacts for the generic ArtifactReader. The id
 * comes from the record's secondary key string. Fields are copied through a map from typed keys to
 * field bindings. Ids known to the optional special-artifact lookup are served from that lookup
 * when read and are never created. The untyped overrides at the end cast their arguments and
 * delegate to the typed methods, so other argument types throw ClassCastException.
 */
package app.issue;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

public class IssueArtifactHandler extends ArtifactReader {
  /**
   * Raw map from TypedKey to FieldBinding; copyFields casts both key and value, so other entry
   * types fail at copy time.
   */
  private final Map fieldSetters;
  /**
   * May be null, in which case every id goes through the normal superclass path.
   */
  private final ArtifactLookup specialArtifacts;

  public IssueArtifactHandler(Artifact rootArtifact, LinkedFieldDescriptor idField,
    Map fieldSetters, ArtifactLookup specialArtifacts)
  {
    super(rootArtifact, idField);
    this.fieldSetters = fieldSetters;
    this.specialArtifacts = specialArtifacts;
  }

  public Integer readId(FieldValues value) {
    return parseIdFromItem(value);
  }

  /**
   * A non-numeric or null key is logged and gives -1, e.g. "abc" yields -1, because
   * Integer.parseInt throws NumberFormatException for both.
   */
  private int parseIdFromItem(FieldValues value) {
    String key = (String) value.get(DefaultFilterSettings.secondaryKey);
    try {
      return Integer.parseInt(key);
    } catch (NumberFormatException e) {
      Log.error("cannot parse id " + key + " from " + value);
      return -1;
    }
  }

  public ArtifactValue readValue(Integer id, ContextHolder context) {
    // A special artifact short-circuits the read and returns its own value instead of the
    // superclass binding.
    if (specialArtifacts != null) {
      Artifact artifact = specialArtifacts.findArtifact(id);
      if (artifact != null)
        return artifact.getFieldValue().getArtifactValue();
    }
    return super.readValue(id, context);
  }

  public void createArtifact(ArtifactSink sink, FieldValues value, IssueProvider issueProvider) {
    int id = parseIdFromItem(value);
    if (specialArtifacts != null) {
      Artifact artifact = specialArtifacts.findArtifact(id);
      // Special ids are not expected in incoming records; the method asserts, logs and returns
      // without writing the id or any field.
      if (artifact != null) {
        assert false : id + " " + artifact + " " + value;
        Log.warn("special artifact: " + id + " " + artifact + " " + value);
        return;
      }
    }
    // The id is written first, then the remaining fields.
    getIdField().setValue(sink, Integer.valueOf(id));
    loadFields(sink, value, issueProvider);
  }

  public boolean loadFields(ArtifactSink newArtifact, FieldValues value, IssueProvider issueProvider) {
    copyFields(value, newArtifact, fieldSetters);
    // Always reports success; copyFields has no failure result.
    return true;
  }

  public static void copyFields(FieldValues value, ArtifactSink sink, Map fieldSetters) {
    // Iteration is over the setters, so record values without a setter are ignored and null values
    // leave the sink's field untouched.
    for (Iterator ii1 = fieldSetters.entrySet().iterator(); ii1.hasNext();) {
      Map.Entry entry = (Map.Entry) ii1.next();
      TypedKey key = (TypedKey) entry.getKey();
      Object fieldValue = value.get(key);
      if (fieldValue != null) {
        FieldBinding binding = (FieldBinding) entry.getValue();
        binding.setValue(sink, fieldValue);
      }
    }
  }

  @Override
  public Object getKey(Object value) {
    return readId((FieldValues) value);
  }

  @Override
  public boolean applyChanges(ArtifactSink newArtifact, Object value, IssueProvider issueProvider) {
    return loadFields(newArtifact, (FieldValues) value, issueProvider);
  }

  @Override
  public void initialize(ArtifactSink sink, Object value, IssueProvider issueProvider) {
    createArtifact(sink, (FieldValues) value, issueProvider);
  }

  @Override
  public ArtifactValue createBinding(Object artifactKey, ContextHolder context) {
    return readValue((Integer) artifactKey, context);
  }
}
