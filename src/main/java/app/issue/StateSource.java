package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Gives the current state of something that loads in the background.
 */
interface StateSource {
  ModelState getState();

  /**
   * Lets go of what the state follows until the lifespan ends: the state keeps the items it has.
   */
  void release(Lifespan life);
}
