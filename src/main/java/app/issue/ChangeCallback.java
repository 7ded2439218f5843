package app.issue;

import java.util.Collection;

/**
 * Told which issues gained or lost links, so their views can be refreshed.
 */
public interface ChangeCallback {
  void onChanged(Collection issues);
}
