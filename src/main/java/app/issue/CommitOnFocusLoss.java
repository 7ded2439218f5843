/*
 * Focus listener that asks a ValueCommitter to commit whenever its component loses focus. Once the
 * given lifespan has ended it does nothing.
 */
package app.issue;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import org.almworks.util.detach.Lifespan;

class CommitOnFocusLoss extends FocusAdapter {
  final Lifespan lifespan;
  final ValueCommitter callback;
  final LabelFieldType owner;

  CommitOnFocusLoss(LabelFieldType owner, Lifespan lifespan, ValueCommitter callback) {
    this.owner = owner;
    this.lifespan = lifespan;
    this.callback = callback;
  }

  public void focusLost(FocusEvent e) {
    // This check runs on every event, so a listener still attached after its lifespan ends stops
    // committing.
    if (lifespan.isEnded())
      return;
    callback.commit();
  }
}
