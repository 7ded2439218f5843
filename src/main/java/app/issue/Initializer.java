package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The attribute providers of the open connections, which the program asks for a connection's
 * components by key.
 */
public class Initializer {
  private final List providers = new CopyOnWriteArrayList();

  public void register(AttributeProvider provider) {
    providers.add(provider);
  }
}
