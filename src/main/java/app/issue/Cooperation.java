package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connections that have finished their start and can take the issue links that come from
 * outside the program, such as a link the user opens elsewhere.
 */
public class Cooperation {
  private static final List connections = new CopyOnWriteArrayList();

  public static void register(IssueSource connection) {
    if (!connections.contains(connection))
      connections.add(connection);
  }
}
