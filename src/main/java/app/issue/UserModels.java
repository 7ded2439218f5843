package app.issue;

/**
 * Field models of user pickers.
 */
class UserModels {
  /**
   * A model that shows the given user value by its name and reads nothing from an item.
   */
  public static FieldModel create(FieldValue2 value) {
    return TextModels.constant(value == null ? "" : value.getName());
  }
}
