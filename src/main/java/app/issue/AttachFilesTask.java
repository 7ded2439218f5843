/*
 * Attaches the files from a comment-visibility form to a target built from the form's panel, with
 * the form's comment and selection, then applies the attacher's state to that target.
 */
package app.issue;

import java.io.File;

import org.almworks.util.Log;

class AttachFilesTask extends AbstractTask {
  final CommentVisibilityForm attachmentSpec;
  final AttachmentFieldType attacher;

  AttachFilesTask(AttachmentFieldType attacher, String s, CommentVisibilityForm attachmentSpec) {
    super(s);
    this.attacher = attacher;
    this.attachmentSpec = attachmentSpec;
  }

  protected void perform(ActionContext context) {
    String newComment = attachmentSpec.getComment();
    File[] files = attachmentSpec.getFiles();
    AttachmentTarget target = new AttachmentTarget(attachmentSpec.getPanel());
    try {
      AttachmentFieldType.attachFiles(target, files, newComment, attachmentSpec.getSelection());
      AttachmentFieldType.apply(target, attacher.getState());
    } catch (ActionException e) {
      Log.warn("cannot attach " + files + " " + target);
    }
  }
}
