package app.issue;

/**
 * The changes of one metadata update, and the item they belong to: labels found by the update
 * are queued once that item is in the store.
 */
public class UpdateContext extends ChangeSet2 {
  private final Artifact owner;

  public UpdateContext(Artifact owner) {
    this.owner = owner;
  }

  public Artifact getArtifact() {
    return owner;
  }
}
