package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Something registered for a value, such as the loaded link types, for as long as a lifespan
 * lasts.
 */
interface Registration {
  void attach(Lifespan life, Object value);
}
