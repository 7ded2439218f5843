/*
 * Issue action that opens a merge editor for comments whose dates conflict. updateState compares
 * the single selected field with the new-comment operator of the issue's field set and checks its
 * values for date conflicts. execute takes the same operator's values, filters them by date order,
 * sorts them by number and hands them to CommentsMergeEditor with the edit context and selection.
 * getOperator supplies the operator for both paths.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EditResolutionAction extends BaseIssueAction {
  public EditResolutionAction() {
    super("&Edit\u2026", IssueIcons.EDIT);
    watchRole(FieldSelection.ROLE);
    setDefaultPresentation(ActionTextKey.ICON, IssueIconsKeys.EDIT);
    setDefaultPresentation(ActionTextKey.DESCRIPTION, "Open resolution editor");
  }

  /**
   * Only available when exactly one field is selected, that field is comments, and the comments
   * have date conflicts; either failed check hides it.
   */
  protected void updateState(PresentationContext state) {
    EditContext fieldContext = (EditContext) state.getSourceObject(EditContext.KEY);
    FilterOperator comments = getOperator(fieldContext);
    List contexts = state.getSourceCollection(FieldSelection.ROLE);
    if (contexts.size() != 1 || !comments.equals(((FieldSelection)contexts.get(0)).getField()))
      state.setEnabled(ValidationResult.INVISIBLE);
    if (!Revision.dateOrder.hasConflicts((Collection) comments.getValue(fieldContext.getValues())))
      state.setEnabled(ValidationResult.INVISIBLE);
  }

  protected void execute(ActionContext context) {
    EditContext fieldContext = (EditContext) context.getSourceObject(EditContext.KEY);
    FilterOperator comments = getOperator(fieldContext);
    List commentFields = (List) comments.getValue(fieldContext.getValues());
    // The field's list is replaced by the filtered list, which Collections.sort then reorders in
    // place, so filter must return a modifiable list.
    commentFields = Revision.dateOrder.filter(commentFields);
    Collections.sort(commentFields, Revision.numberOrder);
    // An empty list after filtering fails the action instead of opening an editor with nothing to
    // merge.
    if (commentFields.isEmpty())
      throw new ActionFailedException("No conflict in comments");
    // Here the selection is read as one object, where updateState read the same role as a
    // collection.
    FieldSelection selection = (FieldSelection) context.getSourceObject(FieldSelection.ROLE);
    new CommentsMergeEditor(commentFields, fieldContext, comments, selection).attach(context);
  }

  private static FilterOperator getOperator(EditContext fieldContext) {
    // The edit context's source must be an IssueSource whose field context has a field set.
    IssueSource entity = (IssueSource) ActionException.cast(IssueSource.class, fieldContext.getSource());
    IssueFieldSet authority = (IssueFieldSet) ActionException.notNull(entity.getFieldContext().getFieldSet());
    return authority.newComment;
  }
}
