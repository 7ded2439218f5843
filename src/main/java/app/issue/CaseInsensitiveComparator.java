/*
 * Orders workflow transition handlers by their labels with ellipsis, ignoring case. compare casts
 * both arguments, so any other type throws ClassCastException.
 */
package app.issue;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {
  public int compareCaseInsensitive(WorkflowTransitionHandler a, WorkflowTransitionHandler b) {
    return String.CASE_INSENSITIVE_ORDER.compare(a.getLabelWithEllipsis(), b.getLabelWithEllipsis());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareCaseInsensitive((WorkflowTransitionHandler) o1, (WorkflowTransitionHandler) o2);
  }
}
