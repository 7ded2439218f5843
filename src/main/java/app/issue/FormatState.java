package app.issue;

import org.almworks.util.TypedKey;

/**
 * What a TagHandler remembers during one walk, such as the current list prefix.
 */
public interface FormatState {
  Object get(TypedKey key);

  void put(TypedKey key, Object value);

  void remove(TypedKey key);
}
