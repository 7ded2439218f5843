/*
 * A field binding whose value is a text link built from a single issue field. Reads give
 * LinkValue.EMPTY instead of null. Applying stores the builder's text for the field as a
 * TextLinkValue. Writing sends the link text to the request params, but only when the filter is
 * enabled and the values map has an entry for this binding's artifact. applyTo puts back the
 * bindings from the last historical version.
 */
package app.issue;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Util;

public class ArtifactFilter extends FieldBinding implements LinkField {
  private final IssueField key;
  private final String title;
  private final String description;
  private final boolean enabled;
  private final Set keySet;

  public ArtifactFilter(Artifact artifact, IssueField key, String title, String description, boolean nullable, boolean enabled) {
    super(artifact, LinkValue.class, nullable);
    this.key = key;
    this.title = title;
    this.description = description;
    this.enabled = enabled;
    this.keySet = Collections.singleton(this.key);
  }

  /**
   * Maps a missing value to LinkValue.EMPTY, so callers never receive null.
   */
  public LinkValue readValue(Bindings values) {
    LinkValue e = (LinkValue) super.readValue(values);
    if (e == null)
      return LinkValue.EMPTY;
    return e;
  }

  public LinkValue loadValue(Artifact artifact) {
    LinkValue e = (LinkValue)super.loadValue(artifact);
    if (e == null)
      return LinkValue.EMPTY;
    return e;
  }

  public void apply(ArtifactSink sink, IssueBuilder builder, IssueProvider set) {
    applyDisplayValue(sink, builder, set);
  }

  public void applyDisplayValue(ArtifactSink sink, IssueBuilder builder, IssueProvider set) {
    String name = (String) builder.get(key);
    // A builder with no value for the field still gets a non-null link text.
    name = Util.NN(name);
    setValue(sink, new TextLinkValue(name));
  }

  public String getLinkName() {
    return title;
  }

  /**
   * Returns the description given to the constructor.
   */
  public String getKey() {
    return description;
  }

  public ArtifactFilter getFieldStorage() {
    return this;
  }

  /**
   * The issue field that the filter's values are read from.
   */
  public IssueField getDescriptor() {
    return key;
  }

  public Set getRequiredFieldKeys() {
    return keySet;
  }

  public String readKey(IssueBuilder builder) {
    return (String) builder.get(key);
  }

  /**
   * Always false when disabled; otherwise LinkedFieldDescriptor decides whether the value changed
   * against oldValues.
   */
  public boolean matches(FieldValue forValue, Map oldValues) {
    return enabled && LinkedFieldDescriptor.isChanged(this, forValue, oldValues);
  }

  /**
   * Restores this artifact's bindings from the LAST version in the sink's history, or removes them
   * from the sink when that version has none.
   */
  public void applyTo(SyncState values, ArtifactSink sink, IssueSession set) {
    ArtifactValue lastVersion = sink.getHistory().getVersion(Flags.LAST);
    Artifact artifact = getKey2();
    Bindings oldBinding = lastVersion.getBindings(artifact);
    if (oldBinding != null)
      sink.set(artifact, oldBinding);
    else
      sink.remove(artifact);
  }

  /**
   * Both checks must pass before the value is read and written into the params.
   */
  public void writeTo(IssueRequestParams params, Map values, ArtifactValue lastVersion) {
    if (!values.containsKey(getKey2()))
      return;
    if (!enabled)
      return;
    Bindings linkValues = (Bindings) values.get(getKey2());
    LinkValue filter = readValue(linkValues);
    params.setValue(key, filter == null ? null : filter.getText());
  }

  public String toString() {
    return "DL[" + title + ":" + getValueType() + "]";
  }
}
