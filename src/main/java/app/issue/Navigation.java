package app.issue;

import java.util.List;

/**
 * Finds the parent task of an issue, and opens tree branches. The host program's navigation area,
 * where a branch is shown, is not rebuilt here: open attaches the branch to a new node of its own,
 * which then loads what the branch shows.
 */
public class Navigation {
  /**
   * The request's parent task; with orSelf, the issue itself when it has no parent. Null when there
   * is none.
   */
  public static ItemDescriptor findTask(CreateRequest request, boolean orSelf) {
    if (request == null)
      return null;
    IssueFieldSet fields = IssueFieldSet.forContext(request);
    ItemDescriptor parent = fields == null ? null : IssueLinkService.firstValid((List) request.getValue(fields.parent));
    if (parent == null && orSelf)
      parent = ItemDescriptor.fromContext(request, request.getItem());
    return parent;
  }

  /**
   * A new node under the title with the branch attached.
   */
  public static TreeNode open(ActionContext context, String title, Connection connection, TreeBranch branch) {
    TreeNode node = new TreeNode(title);
    branch.onAttach(node);
    return node;
  }
}
