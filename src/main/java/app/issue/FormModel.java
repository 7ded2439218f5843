package app.issue;

/**
 * A form whose parts report their changes to it.
 */
public interface FormModel {
  /**
   * A value of the form changed; the form checks itself again.
   */
  void updateState();

  /**
   * A choice of the form changed.
   */
  void notifyChanged();
}
