/*
 * Callback for a load: interruption, authentication error, a result, loaded items and an issue
 * context.
 */
package app.issue;

import java.util.Date;
import java.util.List;

public interface LoadCallback2 {
  void onInterrupted(InterruptedException e);

  void onError(AuthException exception);

  void onResult(boolean b, Date d, int i, String message);

  void onItems(UpdateResult all, List items);

  void onContext(IssueBuilder handler);
}
