/*
 * Offers to create inbound links for newly uploaded issues. A full download for the issue's field
 * value starts at once. A background thread then shows a dialog in which the user picks a link
 * direction. On confirmation, the reversed direction and the running download task go to a
 * PostActionTask on a per-class executor, which takes over the task. If the dialog is cancelled,
 * or anything before the handoff throws, the task is released here.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.detach.DetachComposite;

public class InboundLinkAction {
  private final IssueFieldSet dialogs;
  /**
   * Shared default options passed with every download started here.
   */
  public static final DownloadOptions EMPTY_OPTIONS = new DownloadOptions();

  final IssueFieldContext links;

  public InboundLinkAction(IssueFieldContext links, IssueFieldSet dialogs) {
    this.links = links;
    this.dialogs = dialogs;
  }

  public void createInboundLinks(final ActionContext context, final CreateRequest issue, final List uploadedIssues) {
    LinkService linkService = (LinkService) context.getSourceObject(LinkService.ROLE);
    final FieldValue fieldValue = issue.getItem().getFieldValue();
    // The download starts before the dialog, so it runs while the user decides.
    final CancellableTask task = linkService.startDownload(fieldValue, EMPTY_OPTIONS, DownloadMode.FULL);
    BackgroundExecutor.EXECUTOR.execute(new Runnable() {
      public void run() {
        runDialog(context, issue, uploadedIssues, task, fieldValue);
      }
    });
  }

  final void runDialog(ActionContext context, CreateRequest issue, List uploadedIssues, CancellableTask task, FieldValue fieldValue) {
    // Records whether the task was handed off, so that exactly one side, either this method or the
    // upload task, releases it.
    boolean passTask = false;
    try {
      final LinkOptions options = new LinkOptions(true);
      LinkDirection prevType = promptLinks(context, issue, uploadedIssues, options);
      if (prevType == null) return;
      // The upload task receives the reverse of the direction chosen in the dialog.
      LinkDirection type = prevType.reverse();
      Factory uploadManager = (Factory) context.getSourceObject(Factory.ROLE);
      IssueSource source = (IssueSource) issue.getConnection();
      assert source != null;
      IssueStore store = IssueStore.from(source);
      // from here on the upload task owns the download task
      passTask = true;
      BackgroundExecutor.forClass(InboundLinkAction.class).execute(new PostActionTask(this, uploadManager, fieldValue, uploadedIssues, type, store, options, source, task));
    } finally {
      if (!passTask) task.release();
    }
  }

  private LinkDirection promptLinks(ActionContext context, CreateRequest issue, List uploadedIssues, LinkOptions options) {
    OptionDialog dialog = OptionDialog.create(context, "jira.createLinks.inbound");
    dialog.prepare();
    LinkSource settings = dialog.getConfig();
    DetachComposite lifespan = new DetachComposite();
    Connection source = issue.getConnection();
    Artifact parent = source == null ? null : source.getProjectKey();
    SelectionModel linkPanel = links.createLinkField(lifespan, settings, parent, false);
    dialog.addButton(Boolean.valueOf(true), new ConfigFieldAction(this, "OK", linkPanel));
    dialog.setCancelValue(Boolean.valueOf(false));

    dialog.addOption(OptionControls.create(settings, options));

    JComponent panel = LinkPanel.create(dialogs, linkPanel, IssueRef.of((Issue) issue), uploadedIssues);
    Boolean createLinks = (Boolean) dialog.showDialog(uploadedIssues.size() == 1 ? "Create Inbound Link" : "Create Inbound Links", panel);
    // The lifespan is detached as soon as the dialog returns, ending what the link field attached
    // to it, before the chosen value is read.
    lifespan.detach();
    LinkDirection restoreType = (LinkDirection) linkPanel.getValue();
    // A null dialog result, the false cancel value and an empty selection all count as cancel.
    // Only a confirmed choice is written to the settings and returned.
    if (createLinks == null || !createLinks || restoreType == null) return null;
    IssueFieldContext.setLinkType(settings, restoreType);
    return restoreType;
  }
}
