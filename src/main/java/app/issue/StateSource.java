package app.issue;

/**
 * Gives the current state of something that loads in the background.
 */
interface StateSource {
  ModelState getState();
}
