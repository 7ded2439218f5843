package app.issue;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * What an upload of one issue changes: the fields it changes and the fields it leaves untouched,
 * with the date and number fields marked, and the flags set on fields.
 */
public class IssueChange {
  private final Artifact artifact;
  private final Set changed = Collections15.hashSet();
  private final Set untouched = Collections15.hashSet();
  private final Set dateFields = Collections15.hashSet();
  private final Set numberFields = Collections15.hashSet();
  private final Map flags = Collections15.hashMap();

  private final ArtifactSink sink;
  private final Version base;
  private final ArtifactValue target;
  private final IssueProvider source;

  public IssueChange(Artifact artifact) {
    this(artifact, null, null, null, null);
  }

  /**
   * The change of an issue whose local version is in the sink, merged against the base version
   * that both sides started from and the server's target version; new items are found in source.
   */
  public IssueChange(Artifact artifact, ArtifactSink sink, ArtifactValue base, ArtifactValue target,
    IssueProvider source)
  {
    this.artifact = artifact;
    this.sink = sink;
    this.base = new Version(base);
    this.target = target;
    this.source = source;
  }

  /**
   * Whether the local version changed the attribute since the base.
   */
  public boolean hasLocal(Artifact attribute) {
    return sink != null && !FieldUtils.equal(sink.get(attribute), base.get(attribute));
  }

  /**
   * Whether the server changed the attribute since the base.
   */
  public boolean hasRemote(Artifact attribute) {
    return target != null && !FieldUtils.equal(target.get(attribute), base.get(attribute));
  }

  public void add(Artifact[] fields) {
    markChanged(fields);
  }

  public synchronized void remove(Artifact[] fields) {
    changed.removeAll(Arrays.asList(fields));
    markUntouched(fields);
  }

  /**
   * The local value of the attribute, or null when it is not of the class.
   */
  public Object get(Object attribute, Class valueClass) {
    Object value = sink == null ? null : sink.get(attribute);
    return valueClass.isInstance(value) ? value : null;
  }

  /**
   * Writes the merged value into the local version.
   */
  public void put(Object attribute, Object value) {
    sink.set(attribute, value);
  }

  public Version getBase() {
    return base;
  }

  public ArtifactValue getTarget() {
    return target;
  }

  public IssueChange getContext() {
    return this;
  }

  public IssueProvider getSource() {
    return source;
  }

  public Artifact getArtifact() {
    return artifact;
  }

  public synchronized void markChanged(Artifact[] fields) {
    changed.addAll(Arrays.asList(fields));
    untouched.removeAll(Arrays.asList(fields));
  }

  /**
   * A field already marked changed stays changed.
   */
  public synchronized void markUntouched(Artifact[] fields) {
    for (Artifact field : fields) {
      if (!changed.contains(field))
        untouched.add(field);
    }
  }

  public synchronized void markDateField(Artifact field) {
    dateFields.add(field);
  }

  public synchronized void markNumberField(Artifact field) {
    numberFields.add(field);
  }

  public synchronized void setFlag(boolean flag, Artifact field) {
    flags.put(field, Boolean.valueOf(flag));
  }

  /**
   * The base version as the merge sees it: values set here stand in for the stored ones.
   */
  public static class Version {
    private final ArtifactValue value;
    private final Map overrides = Collections15.hashMap();

    Version(ArtifactValue value) {
      this.value = value;
    }

    public synchronized Object get(Object attribute) {
      if (overrides.containsKey(attribute))
        return overrides.get(attribute);
      return value == null ? null : value.get(attribute);
    }

    public Object get(Object attribute, Class valueClass) {
      Object result = get(attribute);
      return valueClass.isInstance(result) ? result : null;
    }

    /**
     * The reference flag tells that the value is an item; it is kept as it is either way.
     */
    public synchronized void set(Object attribute, Object value, boolean reference) {
      overrides.put(attribute, value);
    }
  }
}
