package app.issue;

import java.util.Collections;

import javax.swing.JComponent;

/**
 * What attachments chosen in a form go to: the editor that the form's panel was opened for, which
 * the panel keeps under EditorHost.ROLE.
 */
public class AttachmentTarget extends ActionContext {
  public AttachmentTarget(JComponent panel) {
    super(panel, "attach", Collections.singletonMap(EditorHost.ROLE, panel.getClientProperty(EditorHost.ROLE)));
  }
}
