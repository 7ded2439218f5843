package app.issue;

import java.util.List;

/**
 * Removes the links selected in an issue's links tree from that issue. The issue is locked while a
 * background task takes the links off it; the removal waits as a local change of the issue until
 * the upload sends it.
 */
class RemoveLinksAction extends BaseIssueAction implements UpdateCoordinator {
  RemoveLinksAction() {
    super("Remove Link");
    watchRole(ItemDescriptor.LOG);
    watchRole(LinkService.ROLE);
  }

  protected void execute(ActionContext context) {
    List links = context.getSourceCollection(ItemDescriptor.LOG);
    ItemDescriptor link = (ItemDescriptor) links.get(0);
    Artifact issue = link.getOwner();
    LinkService service = (LinkService) context.getSourceObject(LinkService.ROLE);
    CancellableTask lock;
    try {
      lock = service.acquireLock(issue.getFieldValue(), new TaskContext(), LockMode.EXCLUSIVE);
    } catch (ItemLockedException e) {
      throw new ActionException(e.getMessage());
    }
    Factory factory = (Factory) context.getSourceObject(Factory.ROLE);
    BackgroundExecutor.execute(this, new IssueSetUpdateTask(this, links, factory, link.getProject().getFieldContext(),
      issue, new UpdateOptions(true), link, lock));
  }
}
