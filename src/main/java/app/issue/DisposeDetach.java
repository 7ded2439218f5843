package app.issue;

import org.almworks.util.detach.Detach;

/**
 * Disposes the details panel when detached.
 */
class DisposeDetach extends Detach {
  final DetailsScrollPanel panel;

  DisposeDetach(DetailsScrollPanel panel) {
    this.panel = panel;
  }

  protected void doDetach() {
    panel.dispose();
  }
}
