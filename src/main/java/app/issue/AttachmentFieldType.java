package app.issue;

import java.io.File;
import java.util.Arrays;

public class AttachmentFieldType extends FileAttachmentType {

  public static final FileAttachmentType INSTANCE = new AttachmentFieldType();
  /**
   * 50 * 1000 * 1000 = 50,000,000, in decimal millions rather than powers of 1024.
   */
  public static final int MAX_ATTACHMENT_SIZE = 50 * 1000 * 1000;

  /**
   * Private, so INSTANCE is the only instance.
   */
  private AttachmentFieldType() {
    super(true, MAX_ATTACHMENT_SIZE);
  }

  protected Form createAttachment(LinkSource linkSource, File[] files, Issue issue) {
    return new CommentVisibilityForm(linkSource, files, issue);
  }

  protected AbstractTask createAttachmentAction(Form form, ObservableHandle ready) {
    return new AttachFilesTask(this, "&Attach", (CommentVisibilityForm) form);
  }

  /**
   * The role under which the action finds the editor whose values it changes.
   */
  public Object getState() {
    return EditorHost.ROLE;
  }

  /**
   * Tells the editor found under the role that its values changed, so its views show the attached
   * files. Without such an editor there is nothing to tell, and ActionException is thrown.
   */
  static void apply(ActionContext context, Object role) {
    EditorHost host = (EditorHost) context.getSourceObject(role);
    if (host == null)
      throw new ActionException();
    host.getHandle().notifyChanged(role);
  }

  static void attachFiles(ActionContext context, File[] files, final String comment, ColumnValue fv) {
    attachToIssue(files, comment, (EditorHost) context.getSourceObject(EditorHost.ROLE), fv);
  }

  /**
   * Throws ActionException unless the host's connection is an IssueSource; a null connection also
   * throws. The files are attached before the comment revision is created.
   */
  public static void attachToIssue(File[] files, final String comment, EditorHost host, ColumnValue fieldValue) {
    final Connection controller = host.getConnection();
    if (controller == null || !(controller instanceof IssueSource)) {
      throw new ActionException();
    }
    IssueSource source = (IssueSource) controller;

    final ObservableHandle ready = host.getHandle();
    final IssueFieldSet fields = source.getFieldContext().getFieldSet();
    FilterOperator attachmentsField = fields.newAttachments;
    FilterOperator commentField = fields.newComment;

    Attachment2.attachFiles(ready, attachmentsField, Arrays.asList(files));
    Revision.createRevision(ready, commentField, comment, fieldValue);
  }

}
