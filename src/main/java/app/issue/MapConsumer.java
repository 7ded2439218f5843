/*
 * A one-method callback that receives a map of properties.
 */
package app.issue;

import java.util.Map;

public interface MapConsumer {
  void accept(Map properties);
}
