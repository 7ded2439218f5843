package app.issue;

/**
 * Field models shared by every field of a kind.
 */
class FieldModels {
  /**
   * The model of group pickers: no group shows as None.
   */
  public static final FieldModel GROUP = TextModels.constant("None");
}
