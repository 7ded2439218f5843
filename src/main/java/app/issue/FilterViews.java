package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Lists of the values that a field offers for a selection of issues.
 */
class FilterViews {
  /**
   * The values of the field that match the selection. A read-only list keeps the values read now;
   * any other list follows the stored values while the lifespan lasts.
   */
  public static FieldListModel create(Lifespan life, final IssueSelection selection, final IssueValues2 values,
    boolean readonly)
  {
    final FieldListModel model = new FieldListModel();
    model.setValues(values.select(selection));
    if (!readonly) {
      values.subscribe(life, selection).addListener(new RangeListenerBase() {
        public void onRangeChanged(int offset, int length) {
          model.setValues(values.select(selection));
        }
      });
    }
    return model;
  }
}
