package app.issue;

public class IssueRefField extends FieldBinding {
  private final Artifact defaultValue;

  public IssueRefField(Artifact holder, Artifact defaultValue, boolean readonly) {
    // The flag passed to the base is true only when there is no default.
    super(holder, Artifact.class, defaultValue == null, readonly);
    this.defaultValue = defaultValue;
  }

  @Override
  public void unset(ArtifactSink sink) {
    // With a default, unset writes the default back instead of clearing the value.
    if (defaultValue != null)
      writeValue(sink, defaultValue);
    else
      unsetValue(sink);
  }

  public Artifact getKey() {
    return defaultValue;
  }
}
