/*
 * Holds one static hash map, CACHE, shared across the package.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

public class RegistryHolder {
  static final Map CACHE = Collections15.hashMap();
}
