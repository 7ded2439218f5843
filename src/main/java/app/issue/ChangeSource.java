package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Tells its listeners when what it stands for changes, for as long as their lifespan lasts.
 */
public interface ChangeSource {
  void addListener(Lifespan life, Refreshable listener);
}
