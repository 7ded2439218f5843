/*
 * A Detach whose doDetach disposes the SectionHolder it was built with, so that holder is cleaned
 * up when detached.
 */
package app.issue;

import org.almworks.util.detach.Detach;

class ClosableDetach extends Detach
{
  final SectionHolder target;
  final CustomFieldsPanel panel;

  ClosableDetach(CustomFieldsPanel panel, SectionHolder target)
  {
    this.panel = panel;
    this.target = target;
  }

  protected void doDetach()
  {
    target.dispose();
  }
}
