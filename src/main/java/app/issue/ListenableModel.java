package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A model that tells of its changes two ways: of each new value, and of each change of its
 * state; both listeners are dropped when their lifespan ends.
 */
public interface ListenableModel {
  void addListener(Lifespan life, Refreshable listener);

  void addChangeListener(Lifespan life, Refreshable listener);
}
