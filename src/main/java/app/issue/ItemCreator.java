package app.issue;

/**
 * Writes one new item of a type to the local store: the values set here reach the store on
 * commit.
 */
public class ItemCreator {
  private final IssueSession session;
  private final ArtifactSink sink;

  ItemCreator(Factory store, Artifact type) {
    session = store.openSession();
    sink = session.createSink();
    sink.set(IssueAttributes.SOURCE, type);
  }

  /**
   * Sets the value; with replace false a value already set stays.
   */
  public void setValue(Artifact attribute, Object value, boolean replace) {
    if (replace || !sink.contains(attribute))
      sink.set(attribute, value);
  }

  /**
   * Writes the item; null when the store wrote nothing.
   */
  public ArtifactValue commit() {
    Artifact item = sink.build();
    session.commit();
    return session.getResult() == null ? null : item.getFieldValue().getArtifactValue();
  }
}
