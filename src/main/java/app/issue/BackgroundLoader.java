package app.issue;

import java.util.Iterator;

import org.almworks.util.detach.Lifespan;

/**
 * Runs a loader on a background thread and keeps the last value that it loaded; null until the
 * first load ends.
 */
class BackgroundLoader {
  private final LinkTypesLoader loader;
  private final String name;
  private volatile Object value;
  private boolean watched;
  private Lifespan watchedLife;

  BackgroundLoader(LinkTypesLoader loader, String name) {
    this.loader = loader;
    this.name = name;
  }

  /**
   * A load whose lifespan has ended by the time it runs does nothing. Until then, the value is
   * loaded again whenever the store gets an item whose source is the key, such as a link type
   * that a download learns.
   */
  public void load(final Lifespan life, final Artifact key, final Object param) {
    final Runnable run = new Runnable() {
      public void run() {
        // one load at a time: the last to publish has read the store last
        synchronized (BackgroundLoader.this) {
          if (!life.isEnded())
            value = loader.load(key, param);
        }
      }
    };
    BackgroundExecutor.forOwner(this).execute(run);
    WorkspaceService workspace = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    if (workspace == null || (watched && !watchedLife.isEnded()))
      return;
    watched = true;
    watchedLife = life;
    workspace.getFactory().addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        for (Iterator ii = session.getItems().iterator(); ii.hasNext();) {
          if (FieldUtils.equal(key, ((Artifact) ii.next()).getFieldValue().get(IssueAttributes.SOURCE))) {
            BackgroundExecutor.forOwner(BackgroundLoader.this).execute(run);
            return;
          }
        }
      }
    });
  }

  public Object getValue() {
    return value;
  }

  public String toString() {
    return name;
  }
}
